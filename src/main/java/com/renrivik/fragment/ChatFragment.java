/*
 * Builds the chat screen: a ViewPager of chat tabs under a collapsible header
 * (QuickReturnToolbars), with a ChatHostToolbar at the top. onCreate injects dependencies and
 * loads the ChatHost for jid, onViewCreated finds the views, onActivityCreated attaches the
 * adapter and tabs, and onResume reloads the host and rebuilds the toolbar menu. The header is
 * hidden while the keyboard is up on the Chat tab or while mention suggestions are shown. The
 * keyboard is detected by a global layout listener that is active between start and stop. The
 * header is shown again when another tab is selected while it is slid away.
 */
package com.renrivik.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.BindView;

import com.renrivik.RenriVikApplication;
import com.renrivik.activities.ChatActivity;
import com.renrivik.beta.R;
import com.renrivik.controls.MentionAutoCompleter;
import com.renrivik.model.ChatHost;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.ChatHostToolbar;
import com.renrivik.view.QuickReturnToolbars;
import com.renrivik.view.message.ChatViewAdapter;

import javax.inject.Inject;

/**
 * The rich Chat Screen. Contains the {@see MessageListFragment} and the other tabs of a chat.
 * <p>
 * Be careful if instantiating this fragment as it relies on a valid jid extra in the arguments Bundle.
 *
 * @see #newInstance(String)
 */
public class ChatFragment extends BaseChatFragment implements MentionAutoCompleter.MentionAutoCompleterListener {
    /**
     * This is the ratio of visible window height to screen height below which the layout listener
     * treats the keyboard as open. For example, 1100 visible of 1920 gives about 0.57, which hides
     * the header, while 1800 gives about 0.94, which leaves it alone.
     */
    private static final float MAX_CONTENT_SIZE_PERCENTAGE_WITH_TABS = 0.9f;
    /**
     * Pages within four positions of the current tab are kept alive instead of being destroyed
     * when the user switches tabs.
     */
    private static final int MAX_OFFSCREEN_VIEW_PAGER_LIMIT = 4;

    @Inject
    AppStateManager appStateManager;
    @Inject
    RepositoryManager repositoryManager;

    @BindView(R.id.chat_host_toolbar)
    public ChatHostToolbar chatHostToolbar;

    private QuickReturnToolbars quickReturnContent;
    private ChatViewAdapter adapter;
    private ViewPager viewPager;

    /**
     * Set and cleared by the MentionAutoCompleter callbacks, and read when the Chat tab is
     * selected again.
     */
    private boolean mentionAutoCompleterOnScreen;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Hide keyboard and show full-size header if 'Chat' tab isn't showing
            if (position != 0 && quickReturnContent.getTranslationY() != 0f) {
                hideKeyboard();
                // A non-zero translationY means the header has been slid away. Going back to tab 0
                // while suggestions are open hides it again, matching what
                // onMentionAutoCompleterShown did.
                quickReturnContent.animateVisible();
            } else if (position == 0 && mentionAutoCompleterOnScreen) {
                quickReturnContent.animateHidden();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // The visible display frame shrinks when the soft keyboard covers part of the window,
            // while getSize reports the whole display, so the ratio of the two shows how much
            // remains visible.
            getView().getWindowVisibleDisplayFrame(r);
            final float rootViewHeight = r.bottom - r.top;
            Point p = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(p);
            final float screenHeight = p.y;
            // If keyboard is shown
            if (rootViewHeight / screenHeight < MAX_CONTENT_SIZE_PERCENTAGE_WITH_TABS && isChatTabSelected()) {
                quickReturnContent.animateHidden();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first because the next line uses repositoryManager to load the
        // chat host for jid.
        RenriVikApplication.getComponent(getContext()).inject(this);
        chatHost = repositoryManager.getChatHost(jid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager        = (ViewPager) view.findViewById(R.id.view_pager);
        quickReturnContent = (QuickReturnToolbars) view.findViewById(R.id.quickReturnContent);
        chatHostToolbar = (ChatHostToolbar) view.findViewById(R.id.chat_host_toolbar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on chatHost from onCreate and on viewPager from onViewCreated, both of which run
        // earlier in the fragment lifecycle.
        adapter = new ChatViewAdapter(getChildFragmentManager(), jid, chatHost, this);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(MAX_OFFSCREEN_VIEW_PAGER_LIMIT);
        quickReturnContent.getSlidingTabs().setViewPager(viewPager);
        quickReturnContent.getSlidingTabs().setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar and menu are rebuilt on every resume so they reflect the current chat host,
        // looked up again as the base class's toolbar setup does.
        chatHost = getChatHostForJid(jid);
        setupChatHostToolbar(chatHost);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed only to the message list tab; if that fragment is not available, the
        // result goes nowhere here.
        MessageListFragment messageListFragment = adapter.getMessageListFragment();
        if (messageListFragment != null) {
            messageListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupChatHostToolbar(final ChatHost chatHostForJid) {
        chatHostToolbar.setChatHost(chatHostForJid);

        Menu menu = chatHostToolbar.getMenu();

        // The menu is cleared first because this runs on every resume, and inflating into a filled
        // menu would duplicate its items.
        menu.clear();
        getActivity().getMenuInflater().inflate(getMenuId(), menu);

        setupMenuOptionsState(menu);
        chatHostToolbar.setOnMenuItemClickListener(menuClickListener);
        // Tapping the host toolbar clears the remembered latest jid and then navigates up; the
        // cast requires the host activity to be a ChatActivity.
        chatHostToolbar.setChatHostToolbarClickListener(() -> {
            appStateManager.clearLatestJid();
            ((ChatActivity) getActivity()).onUpButtonPressed();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added on start and removed on stop, so the keyboard check runs only
        // while the fragment is started and does not pile up across restarts.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ViewUtils.removeOnGlobalLayoutListener(getView(), layoutListener);
    }

    public QuickReturnToolbars getQuickReturnContent() {
        return quickReturnContent;
    }

    private boolean isChatTabSelected() {
        // Tab 0 is the Chat tab; this returns false until onViewCreated has found the pager.
        return viewPager != null && viewPager.getCurrentItem() == 0;
    }

    /**
     * @return false
     */
    @Override
    protected boolean showsToolbar() {
        return false;
    }

    /**
     * @return false
     */
    @Override
    protected boolean showsNavigationIcon() {
        return false;
    }


    @Override
    protected boolean showsToolbarPresence() {
        return false;
    }

    @Override
    protected int getMenuId() {
        // This menu is inflated into chatHostToolbar by setupChatHostToolbar on every resume.
        return R.menu.chat_search_invite;
    }

    /**
     * Creates a new instance for the given jid.
     *
     * @param jid The JID this fragment should show
     * @return A new instance of {@see ChatFragment}
     */
    public static ChatFragment newInstance(final String jid) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        // The jid is stored in the arguments Bundle, which the framework keeps when it recreates
        // the fragment.
        bundle.putString("KEY_JID", jid);
        chatFragment.setArguments(bundle);

        return chatFragment;
    }

    @Override
    public void onMentionAutoCompleterShown() {
        mentionAutoCompleterOnScreen = true;
        // The header is hidden as soon as suggestions appear, and the flag lets onPageSelected
        // hide it again when the user returns to the Chat tab.
        quickReturnContent.animateHidden();
    }

    @Override
    public void onMentionAutoCompleterHidden() {
        // Only the flag is cleared here; the header is not shown again by this callback.
        mentionAutoCompleterOnScreen = false;
    }
}
