/*
 * show stores the room as a Parcelable in the fragment arguments, so the room is still there if
 * the dialog is recreated. onCreateDialog injects, reads the room back and prefills its topic.
 * Save sends the text to the rooms API off the main thread; success is only logged, and failure is
 * logged and reported with a toast. Cancel sends nothing.
 */
package com.renrivik.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.http.model.RoomTopicChangeRequest;
import com.renrivik.model.Room;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Edits a room's topic and saves it through the REST API. The server then sends the new topic
 * to the room, which updates the room info.
 */
public class RoomTopicChangeDialogFragment extends DialogFragment {
    private static final String TAG = RoomTopicChangeDialogFragment.class.getSimpleName();
    private static final String ARG_ROOM = "room";

    @Inject HttpApi httpApi;
    /**
     * The result may arrive after the dialog is gone, so errors are shown with the app context.
     */
    @Inject Context appContext;

    public static void show(FragmentManager fragmentManager, Room room) {
        RoomTopicChangeDialogFragment fragment = new RoomTopicChangeDialogFragment();
        Bundle args = new Bundle();
        // The room goes into the arguments, not a field, so it survives recreation.
        args.putParcelable(ARG_ROOM, room);
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Injection is repeated on each dialog creation, before httpApi and appContext are used in
        // the Save handler.
        RenriVikApplication.getComponent(getActivity()).inject(this);
        final Room room = getArguments().getParcelable(ARG_ROOM);

        final EditText input = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.room_topic_change_dialog, null);
        // The field starts with the current topic, and a null topic leaves it empty.
        input.setText(room.topic);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_topic)
                .setView(input)
                .setPositiveButton(R.string.save, (dialog, which) ->
                        httpApi.rooms().setTopic(room.id, new RoomTopicChangeRequest(input.getText().toString()))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(response -> Sawyer.d(TAG, "Topic changed"), throwable -> {
                                    Sawyer.e(TAG, throwable, "Error changing topic");
                                    Toast.makeText(appContext, R.string.topic_change_failed, Toast.LENGTH_SHORT).show();
                                }))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
