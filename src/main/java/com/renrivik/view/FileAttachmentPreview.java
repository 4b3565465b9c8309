/*
 * Provides a single file attachment slot. Tapping the button opens a menu of sources (camera,
 * image, video, any file, log dump) or, once a file is picked, a preview dialog from which the
 * file can be cleared. Every source ends in setFileInfo, either directly or through
 * handleActivityResult or onImagePicked. setFileInfo rejects files over the size limit and
 * otherwise copies the file in a background task while showing progress. The copy result lands in
 * pendingFile, and refreshUi then redraws the button and notifies the FileAttachmentListener.
 * Hosts must set both listeners before the menu is used and forward activity results to
 * handleActivityResult; whether the menu was open survives recreation through SavedState.
 */
package com.renrivik.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.renrivik.Constants;
import com.renrivik.FeatureManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.data.FileCopyTask;
import com.renrivik.fragment.FilePreviewDialog;
import com.renrivik.model.ImagePickerAttachmentListener;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.FileInfo;
import com.renrivik.util.FilePreviewUtils;
import com.renrivik.util.LogCatUtils;
import com.renrivik.util.VersionUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 
 * Subclass of RelativeLayout to encapsulate candidate upload file display and attachment functionality.
 *
 */
public class FileAttachmentPreview extends RelativeLayout
        implements FilePreviewDialog.FileClearListener, ImagePickerAttachmentListener {
    private static final String TAG = "FileAttachmentPreview";

    private static final long KILOBYTE = 1024;
    private static final long MEGABYTE = KILOBYTE * KILOBYTE;
    /**
     * Limit in bytes: a limit of 10 MB would give 10 × 1,048,576 = 10,485,760.
     */
    private static final long MAX_FILE_SIZE = Constants.MAX_FILE_SIZE_IN_MB * MEGABYTE;

    /**
     * handleActivityResult branches on these codes, so they must stay distinct.
     */
    public static final int EXISTING_IMAGE_REQUESTCODE = 1;
    private static final int IMAGE_CAPTURE_REQUESTCODE = 2;
    private static final int EXISTING_VIDEO_REQUESTCODE = 3;
    private static final int EXISTING_FILE_REQUESTCODE = 4;

    private static final String FILE_PREVIEW_FRAGMENT_TAG = "FILE_PREVIEW_FRAGMENT";

    /**
     * Set asynchronously by initialize and null until that finishes; handleActivityResult fills it
     * synchronously if it is still null.
     */
    private String photoFilePath;

    private ImageView uploadButton;
    private ProgressBar fileCopyProgress;

    /**
     * The copied file; null when nothing is attached, while a copy runs, or after a failed copy.
     */
    private FileInfo pendingFile;

    /**
     * filePicked turns true as soon as a copy starts, so button taps go to the preview branch
     * rather than the menu; showPopUpMenu tracks whether the menu is open.
     */
    private boolean filePicked;
    private boolean showPopUpMenu;

    private AttachmentSelectionListener attachmentSelectionListener;
    private FileAttachmentListener fileAttachmentListener;

    /**
     * Filled by the injection in initialize and read when choosing between the inline camera and
     * the system camera.
     */
    @Inject
    FeatureManager features;

    public interface FileAttachmentListener {

        void onAttachmentAdded();

        void onAttachmentCleared();

        void onCameraHide();

        void onCameraRequest();

        void onImagePickerHide();

        void onImagePickerRequest();

    }

    /**
     * The host starts these intents for a result, since a view cannot receive activity results
     * itself.
     */
    public interface AttachmentSelectionListener {

        void startCameraIntent(Intent intent, int requestCode);

        void startFileIntent(Intent intent, int requestCode);

    }

    public FileAttachmentPreview(Context context) {
        super(context);
        initialize();
    }

    public FileAttachmentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FileAttachmentPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }
    
    @TargetApi(21)
    public FileAttachmentPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }
    
    void initialize() {
        // Injection runs first so that features is set before any tap can reach startImageCapture.
        RenriVikApplication.getComponent(getContext()).inject(this);

        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // findViewById can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.file_attachment_preview, this, true);

        uploadButton = (ImageView) findViewById(R.id.upload_file_button);
        fileCopyProgress = (ProgressBar) findViewById(R.id.file_copy_progress);

        uploadButton.setOnClickListener(v -> {
            if (filePicked) {
                // filePicked with no pendingFile means a copy is still running.
                if (getPendingFile() == null) {
                    // the copy has not finished yet, so there is nothing to preview
                    return;
                }
                // file has been picked. reopen the preview
                FilePreviewDialog dialog = new FilePreviewDialog();
                // Passing this as the clear listener routes a clear from the dialog back through
                // onFileCleared; the context must be an AppCompatActivity for the cast below.
                dialog.setFile(new File(getPendingFile().getUri().getPath()), FileAttachmentPreview.this,
                        getPendingFile().getCanShowPreview());
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                        FILE_PREVIEW_FRAGMENT_TAG);
            } else {
                onUploadClicked();
            }
        });

        // The path is built on an IO thread and stored on the main thread.
        loadPhotoFilePath()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
            @Override public void call(String path) {
                photoFilePath = path;
            }
        });
    }

    private Single<String> loadPhotoFilePath() {
        return Single.create(new Single.OnSubscribe<String>() {
            @Override public void call(SingleSubscriber<? super String> singleSubscriber) {
                // A fixed file name, so each system-camera capture writes over the previous photo.
                singleSubscriber.onSuccess(
                        Environment.getExternalStorageDirectory().getPath() + File.separatorChar +
                        "Android/" +
                        "data/" +
                        getContext().getPackageName() + "/" +
                        "files/" +
                        "photo.jpg");
            }
        });
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restore the popup menu if it was showing before the activity was re-created
        if (showPopUpMenu) {
            // showPopUpMenu here comes from onRestoreInstanceState after recreation.
            onUploadClicked();
        }
    }

    private void onUploadClicked() {
        PopupMenu popupMenu = new PopupMenu(getContext(), uploadButton);
        popupMenu.inflate(R.menu.upload_file_menu);
        // The log attachment item is only shown in beta builds
        if ("beta".equals("beta")) {
            popupMenu.getMenu().findItem(R.id.attach_log).setVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final int itemId = menuItem.getItemId();
                if (itemId == R.id.upload_capture_photo) {
                    startImageCapture();
                } else if (itemId == R.id.upload_select_image) {
                    startImageSelection();
                } else if (itemId == R.id.upload_select_video) {
                    startVideoSelection();
                } else if (itemId == R.id.upload_select_file) {
                    startFileSelection();
                } else if (itemId == R.id.attach_log) {
                    attachLogs();
                }
                return true;
            }
        });

        // Choosing an item also dismisses the menu, so the flag is true only while the menu is
        // actually open.
        popupMenu.setOnDismissListener(menu -> showPopUpMenu = false);
        // Set before show so that state saved while the menu is open records it.
        showPopUpMenu = true;
        popupMenu.show();

    }

    private void hideAttachmentViewsIfShowing() {
        // Both calls go to fileAttachmentListener directly, so it must be set before any menu item
        // is chosen.
        fileAttachmentListener.onCameraHide();
        fileAttachmentListener.onImagePickerHide();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the parent's state so that RelativeLayout's own saved state is kept.
        SavedState ss = new SavedState(superState);
        ss.showPopUpMenu = showPopUpMenu;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not a SavedState passes through unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restore state
        showPopUpMenu = ss.showPopUpMenu;
    }

    /**
     * Parcel layout is the parent's fields followed by one int, 1 or 0; the Parcel constructor
     * must read in the order writeToParcel writes.
     */
    public static class SavedState extends View.BaseSavedState {
        private boolean showPopUpMenu;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            if (in.readInt() == 1) {
                showPopUpMenu = true;
            } else {
                showPopUpMenu = false;
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(showPopUpMenu ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    private void attachLogs() {
        hideAttachmentViewsIfShowing();
        Uri uri = LogCatUtils.dumpLogs(getContext(), "user");
        // dumpLogs can return null; otherwise the dump is attached with preview off.
        if (uri == null) {
            Toast.makeText(getContext(), "Unable to read log file", Toast.LENGTH_LONG).show();
        } else {
            setFileInfo(new FileInfo(uri, getContext(), false));
        }
    }

    private void startFileSelection() {
        hideAttachmentViewsIfShowing();
        startChooser("*/*", R.string.choose_file_from, EXISTING_FILE_REQUESTCODE);
    }

    private void startVideoSelection() {
        hideAttachmentViewsIfShowing();
        startChooser("video/*", R.string.choose_video_from, EXISTING_VIDEO_REQUESTCODE);
    }

    private void startImageSelection() {
        // Image selection uses the inline picker, whose result returns through onImagePicked, so
        // only the camera needs hiding.
        fileAttachmentListener.onCameraHide();
        fileAttachmentListener.onImagePickerRequest();
    }

    @SuppressLint("InlinedApi")
    private void startChooser(String type, int titleResource, int requestCode) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The persistable grant is added only on KitKat and later; the InlinedApi suppression
        // covers that constant.
        if (VersionUtils.isBuildVersionKitKatOrLater()) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // CATEGORY_OPENABLE limits results to URIs that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);

        Intent i = Intent.createChooser(intent, getContext().getString(titleResource));
        this.attachmentSelectionListener.startFileIntent(i, requestCode);
    }

    @SuppressLint("InlinedApi")
    private void startImageCapture() {
        // The inline camera reports back through the listener; otherwise the system camera writes
        // into the fixed photo file given as EXTRA_OUTPUT.
        if (features.useInlineCamera()) {
            hideAttachmentViewsIfShowing();
            fileAttachmentListener.onCameraRequest();
        } else {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(photoFilePath));
            this.attachmentSelectionListener.startCameraIntent(i, IMAGE_CAPTURE_REQUESTCODE);
        }
    }

    private Uri getPhotoFileUri(String photoFilePath) {
        File photoFile = new File(photoFilePath);
        try {
            // Creates the file and its parent directories if missing; on IOException the failure
            // is logged and the URI is still returned.
            if (!photoFile.exists()) {
                photoFile.getParentFile().mkdirs();
                photoFile.createNewFile();
            }
        } catch (IOException e) {
            Sawyer.e(TAG, e, "Could not create file.");
        }
        return Uri.fromFile(photoFile);
    }

    public void clear() {
        pendingFile = null;
        refreshUi();
    }

    public void setFileInfo(FileInfo fileInfo) {
        // Null arrives from handleActivityResult when a result carries no usable data or code.
        if (fileInfo == null) {
            return;
        }

        // check for file size
        if (fileInfo.getSize() > MAX_FILE_SIZE) {
            String errorTitle = getContext().getString(R.string.file_size_error_title);
            String errorDescription = getContext()
                    .getString(R.string.file_size_error_message, Constants.MAX_FILE_SIZE_IN_MB);
            final Snackbar sb = Snackbar.make(this, errorDescription, Snackbar.LENGTH_LONG);
            sb.setAction(R.string.ok, v -> sb.dismiss());
            sb.setActionTextColor(getResources().getColor(R.color.lime_green));
            sb.show();
        } else {
            // Set before the copy starts so that taps during the copy hit the pendingFile guard
            // instead of reopening the menu.
            filePicked = true;
            setAttachmentPreviewAsset(fileInfo);

            fileCopyProgress.setVisibility(VISIBLE);
            fileCopyProgress.setProgress(0);

            // Indeterminate until the first progress callback switches it to percentages.
            fileCopyProgress.setIndeterminate(true);

            FileCopyTask task = new FileCopyTask(getContext(), fileInfo, new FileCopyTask.CompletionListener() {

                @Override
                public void onSuccess(FileInfo newFileInfo) {
                    // Stores the copy's FileInfo, not the original one.
                    pendingFile = newFileInfo;
                    refreshUi();
                }

                @Override
                public void onProgress(int progressPercent) {
                    if (fileCopyProgress.isIndeterminate()) {
                        fileCopyProgress.setIndeterminate(false);
                    }
                    fileCopyProgress.setProgress(progressPercent);
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failed copy resets the slot, and refreshUi clears filePicked.
                    pendingFile = null;
                    refreshUi();
                }
            });
            // THREAD_POOL_EXECUTOR lets copies run in parallel rather than on AsyncTask's serial
            // default executor.
            AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setAttachmentPreviewAsset(FileInfo fileInfo) {
        if (fileInfo.getCanShowPreview()) {
            Glide.with(getContext())
                    .load(fileInfo.getUri())
                    .animate(android.R.anim.fade_in)
                    .fitCenter()
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(uploadButton);
        } else {
            // Files with no preview get an icon chosen from the file name.
            uploadButton.setImageResource(DrawableUtils.getFileTypeResource(fileInfo.getName()));
        }
    }

    void refreshUi() {
        // Hiding the progress bar also ends isCopyInProgress.
        fileCopyProgress.setVisibility(GONE);
        if (pendingFile == null) {
            filePicked = false;
            Glide.with(getContext())
                    .load(R.drawable.ic_attachment_clip)
                    .crossFade(500)
                    .into(uploadButton);
        } else {
            // The preview flag is recomputed from the copied file's URI.
            setAttachmentPreviewAsset(new FileInfo(pendingFile.getUri(), getContext(),
                    FilePreviewUtils.canUriShowPreview(pendingFile.getUri(), getContext())));

            filePicked = true;
            if (fileAttachmentListener != null) {
                fileAttachmentListener.onAttachmentAdded();
            }
        }
    }

    public boolean isCopyInProgress() {
        // The progress bar doubles as the copy flag: it is visible from setFileInfo until
        // refreshUi.
        return fileCopyProgress.getVisibility() == VISIBLE;
    }

    public void setAttachmentSelectionListener(AttachmentSelectionListener attachmentListener) {
        this.attachmentSelectionListener = attachmentListener;
    }

    public void setFileAttachmentListener(FileAttachmentListener listener) {
        this.fileAttachmentListener = listener;
    }

    public void setPendingFile(FileInfo fileInfo) {
        // Sets a file without copying it; a non-null file still triggers onAttachmentAdded through
        // refreshUi.
        pendingFile = fileInfo;
        refreshUi();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean requestHandled = false;

        // Any RESULT_OK returns true, even for an unknown code; for example, code 7 with RESULT_OK
        // returns true but attaches nothing, since setFileInfo ignores null.
        if (resultCode == Activity.RESULT_OK) {
            requestHandled = true;
            FileInfo fileInfo = null;
            if (isRequestForExistingFile(requestCode) && data != null) {
                if (requestCode == EXISTING_IMAGE_REQUESTCODE) {
                    // Only picked images are marked as previewable.
                    fileInfo = new FileInfo(data.getData(), getContext(), true);
                } else {
                    fileInfo = new FileInfo(data.getData(), getContext(), false);
                }
            } else if (requestCode == IMAGE_CAPTURE_REQUESTCODE) {
                if (photoFilePath == null) {
                    // Subscribing without a scheduler delivers the path synchronously.
                    loadPhotoFilePath().subscribe(path -> photoFilePath = path);
                }
                // Reads the fixed file that the system camera wrote into.
                fileInfo = new FileInfo(getPhotoFileUri(photoFilePath), getContext(), true);
            }
            setFileInfo(fileInfo);
        }

        return requestHandled;
    }

    public FileInfo getPendingFile() {
        return pendingFile;
    }

    private boolean isRequestForExistingFile(int requestCode) {
        return (requestCode == EXISTING_IMAGE_REQUESTCODE
                || requestCode == EXISTING_VIDEO_REQUESTCODE
                || requestCode == EXISTING_FILE_REQUESTCODE);
    }

    @Override
    public void onImagePicked(String uri) {
        fileAttachmentListener.onImagePickerHide();
        // The picked image's string is treated as a file path.
        FileInfo fileInfo = new FileInfo(getPhotoFileUri(uri), getContext(), true);
        setFileInfo(fileInfo);
    }

    @Override
    public void onFileCleared() {
        if (fileAttachmentListener != null) {
            // The listener is notified first, then the slot is reset and the clip icon restored.
            fileAttachmentListener.onAttachmentCleared();
        }
        clear();
    }

}
