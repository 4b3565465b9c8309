/*
 * Handles content shared in from other apps. A signed-out user is sent to the signed-out screen
 * and the activity ends. Otherwise a target-selection dialog is shown, holding a PendingShare
 * built from the incoming intent. The activity is on the event bus between onCreate and onDestroy:
 * a search request opens the search screen with the pending share, and a dismiss event finishes
 * the activity.
 */
package com.renrivik.activities;

import android.content.Intent;
import android.os.Bundle;

import com.renrivik.RenriVikApplication;
import com.renrivik.events.DismissShareDialogEvent;
import com.renrivik.events.Event;
import com.renrivik.events.PendingShareSearchRequestedEvent;
import com.renrivik.fragment.ShareTargetSelectionDialog;
import com.renrivik.model.PendingShare;
import com.renrivik.pref.RenriVikPrefs;

import javax.inject.Inject;

/**
 * Receives content shared from other apps and asks which chat it goes to.
 */
public class ShareMediaActivity extends BaseSignedInActivity {
    private static final String DIALOG_TAG = "shareTargetSelection";

    @Inject RenriVikPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        // The signed-out path returns before the activity registers on the bus, so no events reach
        // it.
        if (!app.isSignedIn()) {
            startActivity(SignedOutActivity.createIntent(this));
            finish();
            return;
        }
        Event.eventBus.register(this);
        // On recreation the fragment manager restores the dialog under DIALOG_TAG, so a new one is
        // shown only on first creation, which keeps two dialogs from stacking.
        if (savedInstanceState == null) {
            ShareTargetSelectionDialog dialog = new ShareTargetSelectionDialog();
            dialog.setPendingShare(new PendingShare(getIntent()));
            dialog.show(getSupportFragmentManager(), DIALOG_TAG);
        }
    }

    @Override
    protected void onDestroy() {
        Event.eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * The search screen is where the share goes on; it gets the share with its intent.
     */
    public void onEventMainThread(PendingShareSearchRequestedEvent event) {
        // A request without a pending share is ignored, and the activity stays open.
        if (event.getPendingShare() != null) {
            startActivity(SearchActivity.createIntent(this, event.getPendingShare()));
        }
    }

    public void onEventMainThread(DismissShareDialogEvent event) {
        finish();
    }
}
