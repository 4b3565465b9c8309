/*
 * show keeps the message in a field and shows the fragment under a fixed tag. onCreate closes the
 * fragment when that field is empty. onCreateDialog injects, sets the sender's avatar, and
 * prefills the text with the cursor at the end. Save posts an edit event only when the text is
 * non-blank and different from the original.
 */
package com.renrivik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.events.MessageEditRequestedEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.util.AvatarProvider;

import javax.inject.Inject;

/**
 * Edits the text of one of the user's own messages. Saving a changed text posts
 * MessageEditRequestedEvent, which the message list hands to its chat listener.
 */
public class EditMessageDialogFragment extends DialogFragment {
    private static final String TAG = EditMessageDialogFragment.class.getSimpleName();

    @Inject AvatarProvider avatarProvider;

    /**
     * Held only in this field, so a dialog recreated without it closes (see onCreate).
     */
    private RenriVikMessage message;

    public static void show(FragmentManager fragmentManager, RenriVikMessage message) {
        EditMessageDialogFragment fragment = new EditMessageDialogFragment();
        // The message is set before show, so it is in place when onCreate and onCreateDialog run.
        fragment.message = message;
        fragment.show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (message == null) {
            // Turning dialog mode off before dismissing keeps onCreateDialog, which reads message,
            // from being run.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Injection happens here, before avatarProvider is used below.
        RenriVikApplication.getComponent(getActivity()).inject(this);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.edit_message_dialog, null);
        avatarProvider.setAvatarOnImageView(message.getFromJid(), (ImageView) v.findViewById(R.id.icon));
        final EditText input = (EditText) v.findViewById(R.id.edit_message_text);
        input.setText(message.messageBody);
        // Puts the cursor after the last character of the prefilled text.
        input.setSelection(input.length());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.edit_message_title)
                .setView(v)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    String newText = input.getText().toString();
                    // With a body of "hi", input "  " is blank and "hi" is unchanged, so neither
                    // posts; "hi!" or "hi " posts, since only the blank test trims.
                    if (!newText.trim().isEmpty() && !newText.equals(message.messageBody)) {
                        new MessageEditRequestedEvent(message, newText).post();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
