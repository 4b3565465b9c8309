package com.renrivik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrivik.beta.R;

import java.io.File;

/**
 * Shows the file picked for sending, with a picture of it when it can be previewed, and lets the
 * user remove it.
 */
public class FilePreviewDialog extends DialogFragment {
    private File file;
    private FileClearListener listener;
    private boolean canPreview;

    public interface FileClearListener {
        void onFileCleared();
    }

    public void setFile(File file, FileClearListener listener, boolean canPreview) {
        this.file = file;
        this.listener = listener;
        this.canPreview = canPreview;
    }

    /**
     * The file and its listener are held only in fields, so a dialog recreated without them closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (file == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(file.getName())
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.remove_file, (dialog, which) -> listener.onFileCleared());
        if (canPreview) {
            ImageView preview = new ImageView(getActivity());
            preview.setAdjustViewBounds(true);
            Glide.with(this).load(file).into(preview);
            builder.setView(preview);
        }
        return builder.create();
    }
}
