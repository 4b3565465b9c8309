/*
 * Shows one message's code in a WebView page and lets the user share it. onCreate checks the cache
 * id argument and creates the presenter. onCreateView loads a local HTML page that can call back
 * into a JavaScript bridge object. When the page finishes loading, the presenter fetches the code.
 * renderCode stores the code in the bridge and calls the page's renderCode function. Destroying
 * the view cancels the presenter's load before the view binding is released.
 */
package com.renrivik.codeview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.fragment.BaseDialogFragment;
import com.renrivik.util.IntentUtils;

public class CodeFragment extends BaseDialogFragment implements CodeView {
    private static final String TAG = CodeFragment.class.getSimpleName();
    private static final String PARAM_CACHE_ID = "cacheId";
    /**
     * Local asset page that renders the code and reads it back through the bridge object.
     */
    private static final String CODE_VIEW_FILEPATH = "file:///android_asset/prettify/view.html";

    @BindView(R.id.code_view) WebView codeView;

    /**
     * Shared between Java and the page: renderCode writes the code here and the page reads it
     * through getCode.
     */
    private CodeContentProvider codeContentProvider = new CodeContentProvider();
    private CodePresenter presenter;
    private Unbinder unbinder;


    public static CodeFragment newInstance(String messageCacheId) {
        CodeFragment fragment = new CodeFragment();

        Bundle args = new Bundle(1);
        args.putString(PARAM_CACHE_ID, messageCacheId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RenriVikApplication.getComponent(getContext()).inject(this);
        String cacheId = getArguments().getString(PARAM_CACHE_ID);

        // A missing or empty cache id fails fast, because the presenter cannot look up any message
        // without it.
        if (cacheId == null || cacheId.isEmpty()) {
            throw new IllegalArgumentException("Message id was not found!");
        }

        // The presenter takes this fragment as its view and the app component to inject its
        // repository and schedulers.
        presenter = new CodePresenter(this, cacheId, RenriVikApplication.getComponent(getContext()));
        presenter.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.code_fragment, container, false);
        // The Unbinder is kept so onDestroyView can release the bound WebView.
        unbinder = ButterKnife.bind(this, v);

        initializeCodeView();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_code_menu, menu);

        MenuItem item = menu.findItem(R.id.action_share);
        // The icon is wrapped so it can be tinted white through DrawableCompat on all supported
        // API levels.
        Drawable icon = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(icon, ContextCompat.getColor(getContext(), R.color.white));
        item.setIcon(icon);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button behaves like back, closing the viewer.
                getActivity().onBackPressed();
                value = true;
                break;
            case R.id.action_share:
                presenter.onShareRequest();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }

    @SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
    private void initializeCodeView() {
        WebSettings codeViewSettings = codeView.getSettings();
        codeViewSettings.setJavaScriptEnabled(true);
        codeViewSettings.setBuiltInZoomControls(true);
        codeViewSettings.setDisplayZoomControls(false);
        // The page is loaded without the cache on every load.
        codeViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The presenter waits for this callback, so renderCode is not called before the
                // page can accept it.
                presenter.onCodeViewReady();
            }
        };

        codeView.setWebViewClient(client);
        // Exposed to the page under the name "CodeContentProvider". Only methods annotated
        // @JavascriptInterface are callable from script.
        codeView.addJavascriptInterface(codeContentProvider, "CodeContentProvider");
        codeView.loadUrl(CODE_VIEW_FILEPATH);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The presenter's load is cancelled before unbinding, so no pending result reaches
        // renderCode after the WebView reference is released.
        presenter.onCodeViewDestroyed();
        unbinder.unbind();
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.full_screen_code_view_title);
    }

    @Override
    public void renderCode(String code) {
        codeContentProvider.setCode(code);
        // The code is handed over through the bridge object instead of being embedded in the
        // javascript: URL.
        codeView.loadUrl("javascript:renderCode();");
    }

    @Override
    public void shareCode(String message) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

        // Checked first because startActivity throws ActivityNotFoundException when no app can
        // handle the intent. In that case a toast is shown instead.
        if (IntentUtils.canIntentBeHandled(getActivity(), sharingIntent)) {
            startActivity(sharingIntent);
        } else {
            Toast.makeText(getContext(), R.string.no_app_share_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showSharingNotReadyError() {
        Toast.makeText(getContext(), "Sharing isn't ready ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Bridge object holding the latest code. Only getCode is visible to the page's script.
     */
    private class CodeContentProvider {
        String code;

        @JavascriptInterface
        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
