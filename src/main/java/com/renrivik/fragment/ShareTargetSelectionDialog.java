package com.renrivik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renrivik.RenriVikApplication;
import com.renrivik.activities.BaseSignedInActivity;
import com.renrivik.activities.SearchActivity;
import com.renrivik.beta.R;
import com.renrivik.events.PendingShareHandledEvent;
import com.renrivik.events.PendingShareRequestedEvent;
import com.renrivik.events.PendingShareSearchRequestedEvent;
import com.renrivik.model.PendingShare;
import com.renrivik.services.AppStateManager;

import javax.inject.Inject;

/**
 * Sharing content into RenriVik will show this dialog.
 * When the user chooses a target room or OTO, this dialog will dismiss and then
 * try to handle the chosen pending share by starting the appropriate chat window
 * for the targetJid set on the PendingShare.
 */
public class ShareTargetSelectionDialog extends BaseDialogFragment {

    /**
     * May be null. It is set through setPendingShare or restored from the activity's retained data
     * in onStart.
     */
    private PendingShare pendingShare;

    private static final String PENDING_SHARE_KEY = "PENDING_SHARE_KEY";

    @Inject
    AppStateManager appState;

    RelativeLayout searchLayout;

    /**
     * The target jid must be set before startChatActivity, which reads it. The host activity is
     * finished whether or not a share was pending.
     */
    private final ChatListFragment.ChatClickListener chatClickListener =
            new ChatListFragment.ChatClickListener() {
                @Override
                public void onChatClick(String jid) {
                    // Save the target chosen and re-request that this share be handled.
                    if (pendingShare != null) {
                        clearStoredPendingShare();
                        pendingShare.setTargetJid(jid);

                        startChatActivity(pendingShare);

                        new PendingShareRequestedEvent(pendingShare).post();
                    }

                    dismiss();
                    getActivity().finish();
                }
            };

    /**
     * Set in the constructor so the style applies before the dialog is built.
     */
    public ShareTargetSelectionDialog() {
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_selection_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // appState is injected here, so it cannot be used before the view exists.
        RenriVikApplication.getComponent(getContext()).inject(this);

        searchLayout = (RelativeLayout) view.findViewById(R.id.search_footer);
        searchLayout.setOnClickListener(v -> {
            Intent i = SearchActivity.createIntent(getContext());
            startActivity(i);

            // pendingShare may still be null when the event is posted.
            new PendingShareSearchRequestedEvent(pendingShare).post();
        });

        // The list is a child fragment, and its chat clicks go to chatClickListener.
        ShareChatListFragment chatListFragment = ShareChatListFragment.newInstance();
        chatListFragment.setClickListener(chatClickListener);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.share_dialog_fragment, chatListFragment, ShareChatListFragment.class.getSimpleName())
                .commit();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restores a share stored in onPause, so it survives the dialog being stopped and started
        // again.
        retrieveStoredPendingShare();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        storePendingShare();
    }

    /**
     * Assumes the host is a BaseSignedInActivity. Any other host throws ClassCastException.
     */
    private void storePendingShare() {
        if ((getActivity() != null) && (pendingShare != null)) {
            ((BaseSignedInActivity) getActivity()).retainData(PENDING_SHARE_KEY, pendingShare);
        }
    }

    private void clearStoredPendingShare() {
        if (getActivity() != null) {
            ((BaseSignedInActivity) getActivity()).clearRetainedData(PENDING_SHARE_KEY);
        }
    }

    /**
     * Overwrites only when something is stored, so a share given through setPendingShare is not
     * replaced with null.
     */
    private void retrieveStoredPendingShare() {
        if ((getActivity() != null) && ((BaseSignedInActivity) getActivity()).getRetainedData(PENDING_SHARE_KEY) != null) {
            this.pendingShare = (PendingShare) ((BaseSignedInActivity) getActivity()).getRetainedData(PENDING_SHARE_KEY);
        }
    }

    /**
     * Cancelling finishes the host activity and still marks the share as handled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }

        // Mark the pending share as handled if the user dismisses this dialog.
        new PendingShareHandledEvent().post();
    }

    public void setPendingShare(PendingShare pendingShare) {
        this.pendingShare = pendingShare;
    }

    /**
     * Start the chat given the result of the pending share request.
     * This assumes that the pending share has had a targetJid set. Caller should verify
     * this.
     *
     * @param pendingShare pending share with a non-null jid
     */
    public void startChatActivity(PendingShare pendingShare) {
        // A null target jid is passed on unchanged.
        String targetJid = pendingShare.getTargetJid();

        appState.showChat(getContext(), targetJid);
    }
}
