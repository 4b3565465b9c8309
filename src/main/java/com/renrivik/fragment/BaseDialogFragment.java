/*
 * Shared base for the app's dialog fragments. When shown as a dialog, it sizes the window to
 * resource fractions of the display and sizes it again on configuration changes. After the
 * activity is created, it sets up the layout's R.id.toolbar in one of three ways. The dialog's
 * back key goes first through the overridable onBackPressed, and the Rx subscriptions gathered in
 * subscriptions are released on destroy.
 */
package com.renrivik.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import rx.subscriptions.CompositeSubscription;

/**
 * Base class for dialog Fragments in the app.
 */
@Instrumented
public abstract class BaseDialogFragment extends DialogFragment implements TraceFieldInterface {
    /**
     * Subclasses add their subscriptions here, and all of them are unsubscribed together in
     * onDestroy.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    public BaseDialogFragment() {
        // The style is set in the constructor so it is in place before onCreateDialog builds the
        // Dialog with getTheme().
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RenrivikTheme_Dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a fragment shown as a dialog has a window to resize; when it is embedded in a
        // layout, getDialog() has no window to size.
        if (getShowsDialog()) {
            resetWindowSize();
        }
        setupToolbar((Toolbar) getView().findViewById(R.id.toolbar));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Display metrics change on rotation, so the window is sized again against the new values.
        if (getShowsDialog()) {
            resetWindowSize();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // If the fragment's hook returns true, the back key is consumed; only false lets
                // the dialog handle it as usual.
                if (!BaseDialogFragment.this.onBackPressed())
                    super.onBackPressed();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    private void resetWindowSize() {
        if (!getShowsDialog()) {
            return;
        }

        // With base and pbase both 1, getFraction returns the fraction itself, ready to use as a
        // multiplier.
        float widthPercentage = getResources().getFraction(R.fraction.dialog_fragment_width, 1, 1);
        float heightPercentage = getResources().getFraction(R.fraction.dialog_fragment_height, 1, 1);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float height = displayMetrics.heightPixels;
        float width = displayMetrics.widthPixels;

        width *= widthPercentage;
        height *= heightPercentage;

        // For example, a 1080x1920 display with fractions 0.9 and 0.8 gives a 972x1536 window, and
        // the int casts drop any fractional pixels.
        getDialog().getWindow().setLayout((int) width, (int) height);
    }

    protected void setupToolbar(Toolbar toolbar) {
        // The cast runs before any branch, so the host must be an AppCompatActivity even in dialog
        // mode.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (getParentFragment() instanceof ChatFragment) {
            // Nested in ChatFragment, the toolbar is INVISIBLE rather than GONE, so it still takes
            // up its layout space.
            toolbar.setVisibility(View.INVISIBLE);
        } else if (!getShowsDialog()) {
            // When embedded, the toolbar becomes the activity's action bar, with an up arrow and
            // the subclass title when one is given.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                if (getTitle() != null) {
                    actionBar.setTitle(getTitle());
                }
            }
        } else {
            int inset = (int) getResources().getDimension(R.dimen.tool_bar_inset_dialog);
            toolbar.setContentInsetsRelative(inset, 0);
            // A dialog has no action bar, so the options menu is inflated straight into the
            // toolbar and its item clicks are sent back to onOptionsItemSelected.
            onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });

            setToolbarTitle(toolbar);
        }
    }

    private void setToolbarTitle(Toolbar toolbar) {
        if (getTitle() != null) {
            toolbar.setTitle(getTitle());
        }
    }

    /**
     * Subclasses return true to consume the back key; the default false leaves it to the dialog.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected abstract String getTitle();

    protected RenriVikApplication getApplication() {
        return (RenriVikApplication) getActivity().getApplication();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported in pairs to the agent's ApplicationStateMonitor, following
        // the fragment's own lifecycle.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
