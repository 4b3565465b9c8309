/*
 * Shows a small list dialog of actions for one file URL: copy it to the clipboard or share it as
 * plain text. Callers build it with newInstance, which stores the URL in the arguments bundle, and
 * onCreateDialog reads the URL back into fileUrl before the item handler uses it. onStart and
 * onStop report to ApplicationStateMonitor, so the fragment counts towards the app's started or
 * stopped state while the dialog is visible.
 */
package com.renrivik.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.ClipboardManager;

import com.renrivik.adapters.MenuOptionsAdapter;
import com.renrivik.beta.R;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class ChatMenuDialogFragment extends DialogFragment implements TraceFieldInterface {
    /**
     * Bundle key shared by newInstance, which writes the URL, and onCreateDialog, which reads it.
     */
    private static final String ARG_FILE_URL = "fileUrl";
    String fileUrl;

    public
    @Override
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments set by newInstance; on a fragment built any other way getArguments()
        // returns null and this line throws.
        fileUrl = getArguments().getString(ARG_FILE_URL);

        MenuOptionsAdapter adapter = new MenuOptionsAdapter(getActivity(),
                R.array.selected_link_options, R.array.selected_link_icons);

        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, (dialog, which) -> {
                    // The 'which' argument contains the index position
                    // of the selected item
                    switch (which) {
                        // The index follows the adapter's item order, so 0 is the first option and
                        // 1 the second; any other index falls to default and does nothing.
                        case 0:
                            // This is the older text-only android.text.ClipboardManager, so
                            // setText stores the URL as plain text.
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(fileUrl);
                            break;
                        case 1:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, fileUrl);
                            sendIntent.setType("text/plain");
                            // createChooser shows the system picker with the share_to title every
                            // time, instead of going straight to a remembered default app.
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));
                            break;
                        default:
                            break;
                    }
                }).create();
    }

    @Override
    public void onDestroyView() {
        // On a retained instance, clearing the dismiss message stops the dialog's teardown during
        // a configuration change from also dismissing the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    public static ChatMenuDialogFragment newInstance(String fileUrl) {
        ChatMenuDialogFragment fragment = new ChatMenuDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_FILE_URL, fileUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so each start is matched by a stop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
