/*
 * Lets the user search people and rooms, and carries a pending share into that search. onCreate
 * injects dependencies and sets up the toolbar with an up arrow. It then gives the search view the
 * app state, avatars and the observed room, user and auto-join data with presence, and reads any
 * share from the launching intent. onNewIntent reads a share again from each later intent.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.model.PendingShare;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.view.RenrivikSearchView;

import javax.inject.Inject;

/**
 * Searches all people and rooms; picking one opens that chat, and completes a share when one is
 * pending.
 */
public class SearchActivity extends BaseSignedInActivity {
    /**
     * Extra keys written by the share variant of createIntent and read back in readPendingShare.
     */
    private static final String EXTRA_SHARE_STREAM = "shareStream";
    private static final String EXTRA_SHARE_TEXT = "shareText";
    private static final String EXTRA_SHARE_SUBJECT = "shareSubject";

    @Inject RoomRepository roomRepository;
    @Inject UserRepository userRepository;
    @Inject AutoJoinRepository autoJoinRepository;
    @Inject AvatarProvider avatarProvider;
    @Inject AppStateManager appState;
    @Inject PresenceTracker presenceTracker;

    private RenrivikSearchView searchView;

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    /**
     * Opens the search for choosing where a share goes.
     */
    public static Intent createIntent(Context context, PendingShare share) {
        // With FLAG_ACTIVITY_SINGLE_TOP, a share sent while this search is already on top reaches
        // onNewIntent instead of opening a second search screen.
        return createIntent(context)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_SHARE_STREAM, share.getStreamUri())
                .putExtra(EXTRA_SHARE_TEXT, share.getText())
                .putExtra(EXTRA_SHARE_SUBJECT, share.getSubject());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.search_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (RenrivikSearchView) findViewById(R.id.search_view);
        searchView.setAppStateManager(appState);
        searchView.setAvatarProvider(avatarProvider);
        readPendingShare(getIntent());
        searchView.setData(roomRepository.observe(), userRepository.observe(),
                autoJoinRepository.observe(), presenceTracker);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readPendingShare(intent);
    }

    private void readPendingShare(Intent intent) {
        // A share needs text or a stream, and a subject alone is ignored. An intent with neither,
        // such as one from the plain createIntent, leaves the view's share untouched.
        if (intent.hasExtra(EXTRA_SHARE_TEXT) || intent.hasExtra(EXTRA_SHARE_STREAM)) {
            // The fourth PendingShare argument is always null here, since these extras carry only
            // the stream, text and subject.
            searchView.setPendingShare(new PendingShare((Uri) intent.getParcelableExtra(EXTRA_SHARE_STREAM),
                    intent.getStringExtra(EXTRA_SHARE_TEXT), intent.getStringExtra(EXTRA_SHARE_SUBJECT), null));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
