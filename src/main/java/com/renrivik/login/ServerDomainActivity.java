/*
 * Screen where the user enters a server domain and is then handed to the matching login screen.
 * onCreate injects, binds views and sets this activity as the listener of the ServerDomainView,
 * along with the navigator view. The domain view reports back through onLegacyServerDomain or
 * onSamlServerDomain, which start LoginActivity or LoginWebViewActivity with a forward transition.
 * Back, whether from the navigator's left button, a toolbar item or the system, closes the screen
 * with a back transition. Permiso is pointed at this activity in onCreate and onResume and
 * receives every permission result.
 */
package com.renrivik.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.greysonparrelli.permiso.Permiso;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.view.login.ServerDomainView;

import javax.inject.Inject;

public class ServerDomainActivity extends AppCompatActivity implements ServerDomainView.DomainEntryListener {

    @Inject AuthenticationManager authManager;

    @BindView(R.id.server_domain_view) ServerDomainView serverDomainView;
    @BindView(R.id.login_navigator_view) LoginNavigatorView loginNavigatorView;
    @BindView(R.id.webview_app_bar) Toolbar toolbar;

    /**
     * setSupportActionBar must come first so that getSupportActionBar returns the bound toolbar.
     * Up navigation is turned off, leaving the navigator's left button as the on-screen way back.
     */
    public void setToolBar(int textId) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(textId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Permiso.getInstance().setActivity(this);

        // Injection sets authManager through the application's component before the layout is
        // inflated and bound.
        RenriVikApplication.getComponent(this).inject(this);

        setContentView(R.layout.server_domain_entry);
        ButterKnife.bind(this);

        serverDomainView.setListener(this);
        serverDomainView.setNavigatorView(loginNavigatorView);

        setToolBar(R.string.server_login_title);
        loginNavigatorView.setRightButtonText(R.string.submit_button_title);
        loginNavigatorView.setLeftButtonVisibility(View.VISIBLE);
        loginNavigatorView.setLeftButtonListener(new View.OnClickListener(){
            public void onClick(View view){
                ServerDomainActivity.this.onBackPressed();
            }
        });
        loginNavigatorView.setLeftButtonText(R.string.back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on each resume so Permiso refers to this activity again after another activity
        // has set itself.
        Permiso.getInstance().setActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        finish();
        ViewUtils.setOverrideForActivityBackTransition(this);
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ServerDomainActivity.class);
        return intent;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The transition override is applied after super.onBackPressed, which finishes the
        // activity here, so the back animation is used for that close.
        ViewUtils.setOverrideForActivityBackTransition(this);
    }

    @Override
    public void onLegacyServerDomain(String serverDomain) {
        // serverDomain is not passed on, because LoginActivity.createServerIntent takes only the
        // context.
        startActivity(LoginActivity.createServerIntent(this));
        ViewUtils.setOverrideForActivityForwardTransition(this);
    }

    @Override
    public void onSamlServerDomain(String serverDomain, String serverBaseUrl) {
        // Both the domain and the base URL go to LoginWebViewActivity, which loads the SAML login
        // for that server.
        startActivity(LoginWebViewActivity.createServerIntent(serverDomain, serverBaseUrl, this));
        ViewUtils.setOverrideForActivityForwardTransition(this);
    }
}
