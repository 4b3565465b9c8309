/*
 * Displays the links of one chat host in a list with an empty-state view, inside a dialog fragment
 * titled from a string resource. newInstance stores the host in the arguments bundle, and onCreate
 * injects dependencies and reads the host back. onCreateView inflates the layout, binds the views
 * and only then calls afterViews to configure the list. A long press on a link with a non-blank
 * URL opens a menu dialog for that URL, and the view bindings are released again in onDestroyView.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.beta.R;
import com.renrivik.controls.LinksList;
import com.renrivik.model.ChatHost;
import com.renrivik.model.LinkItem;
import com.renrivik.repositories.RepositoryManager;

import org.apache.commons.lang3.StringUtils;

public class LinksFragment extends BaseDialogFragment {

    private static final String ARG_CHAT_HOST = "chatHost";
    
    @BindView(R.id.linksView) LinksList list;
    @BindView(R.id.noLinksView) View noLinksView;

    ChatHost chatHost;

    public RepositoryManager repoManager;
    ClipboardManager clipboard;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(getContext()).inject(this);
        // Assumes the fragment was built through newInstance; without an arguments bundle
        // getArguments() returns null and this line throws.
        chatHost = getArguments().getParcelable(ARG_CHAT_HOST);
    }

    void afterViews() {
        list.setChatHost(chatHost);
        // While the list has no items, noLinksView is shown in its place.
        list.setEmptyView(noLinksView);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                LinksList list = (LinksList)adapterView;
                LinkItem item = (LinkItem)list.getItemAtPosition(position);

                // A null or blank URL returns false, leaving the long press unconsumed, so no menu
                // dialog opens.
                if (StringUtils.isNotBlank(item.getUrl())) {
                    ChatMenuDialogFragment.newInstance(item.getUrl()).show(getFragmentManager(), "baseChatDialog");
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.links_list_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Must run after bind, because afterViews reads list and noLinksView, which are null until
        // then.
        afterViews();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Posted every time the fragment becomes visible to the user, not just the first time.
        if (isVisibleToUser) {
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_LINKS_VIEWED).post();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.links);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public static LinksFragment newInstance(ChatHost host) {
        LinksFragment fragment = new LinksFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT_HOST, host);
        fragment.setArguments(args);
        return fragment;
    }
}
