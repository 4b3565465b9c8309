/*
 * Shows the device's images, newest first, in a horizontal strip inside a panel that slides up,
 * and offers a button that opens the system image chooser. A CursorLoader queries external
 * MediaStore files filtered to the image media type. Each finished load closes the old cursor,
 * keeps the new one and rebuilds the adapter from the file path column. Showing the panel first
 * asks for write storage permission, then reloads and animates translationY from the list's
 * measured height to zero; hiding just sets GONE. initImagePreviewPickerAdapter should be called
 * before a load completes so each item gets the listener, and setAttachmentSelectionListener
 * before the button is tapped, since onFabClick calls that listener.
 */
package com.renrivik.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.RenriVikApplication;
import com.renrivik.adapters.ImagePickerAdapter;
import com.renrivik.beta.R;
import com.renrivik.controls.SimpleAnimatorListener;
import com.renrivik.model.AttachmentThumbnailItem;
import com.renrivik.model.ImagePickerAttachmentListener;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ImagePickerView extends RelativeLayout {
    private static final String TAG = "ImagePickerView";
    /**
     * One interpolator instance is reused by every show animation.
     */
    private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    @BindView(R.id.image_preview_recycleview) RecyclerView fileAttachmentRecycleView;
    @BindView(R.id.fab_button_attach_image) FloatingActionButton attachFab;
    @BindView(R.id.no_files_textview) TextView noImagesTextView;

    private FileAttachmentPreview.AttachmentSelectionListener attachmentSelectionListener;

    /**
     * Kept so a new show can cancel a slide that is still running before starting its own.
     */
    private AnimatorSet activeAnimator;
    /**
     * Height of the list, captured on the first global layout and used as the slide's starting
     * offset; it stays 0 until that layout happens.
     */
    private float mHeight;

    private ImagePickerAttachmentListener imagePickerAttachmentListener;

    private Cursor cursor;
    /**
     * Column order matters: setImagePickerAdapter reads index 1, which is DATA (the file path).
     */
    private String[] projection = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.TITLE
    };
    private String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private Uri queryUri = MediaStore.Files.getContentUri("external");
    /**
     * Field initializers run after the superclass constructor, so getContext() is already valid
     * here; DATE_ADDED DESC puts the newest images first.
     */
    private CursorLoader cursorLoader = new CursorLoader(getContext(), queryUri, projection, selection, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");


    /**
     * At most one completion listener is registered on the loader at a time; it clears itself
     * after one delivery.
     */
    private Loader.OnLoadCompleteListener<Cursor> pendingLoadListener;

    @Inject PermissionRequestManager permissionRequestManager;

    /**
     * Only this code-only constructor starts a load at once; instances inflated from XML load on
     * their first animateImagePickerPreviewIn.
     */
    public ImagePickerView(Context context) {
        super(context);
        initialize(context, null);
        refreshCursor();
    }

    public ImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ImagePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver treeObserver = getViewTreeObserver();
        // initialize leaves the view VISIBLE so it gets measured; on the first layout the list
        // height is recorded, the listener removes itself so this runs once, and the panel is
        // hidden until shown.
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = fileAttachmentRecycleView.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Injection comes before inflation, and ButterKnife.bind must follow inflate because it looks
     * up the views just added to this layout.
     */
    void initialize(Context context, AttributeSet attrs) {
        RenriVikApplication.getComponent(context).inject(this);
        LayoutInflater.from(getContext()).inflate(R.layout.image_picker_layout, this, true);
        ButterKnife.bind(this);
        fileAttachmentRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setVisibility(View.VISIBLE);
    }

    public void initImagePreviewPickerAdapter(ImagePickerAttachmentListener imagePickerAttachmentListener) {
        this.imagePickerAttachmentListener = imagePickerAttachmentListener;
    }

    /**
     * Walks the cursor from its first row and wraps each path in a thumbnail item. With zero rows,
     * moveToFirst fails, isAfterLast is already true, the loop is skipped, and the empty-state
     * text is shown with an empty adapter.
     */
    private void setImagePickerAdapter(ImagePickerAttachmentListener imagePickerAttachmentListener) {
        List<AttachmentThumbnailItem> imagePaths = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            imagePaths.add(new AttachmentThumbnailItem(cursor.getString(1), imagePickerAttachmentListener));
            cursor.moveToNext();
        }
        if(imagePaths.isEmpty()){
            noImagesTextView.setVisibility(VISIBLE);
            fileAttachmentRecycleView.setAdapter(new ImagePickerAdapter(getContext(), imagePaths));

        }
        else{
            noImagesTextView.setVisibility(GONE);
            fileAttachmentRecycleView.setAdapter(new ImagePickerAdapter(getContext(), imagePaths));

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the loaded cursor when the view leaves the window.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * If permission is denied nothing happens and the panel stays hidden.
     */
    public void animateImagePickerPreviewIn() {
        permissionRequestManager.requestWriteStoragePermission(new PermissionRequestManager.PermissionCallback() {
            @Override
            public void onPermissionGranted() {

                refreshCursor();

                // Cancelling the previous set stops two animators from driving translationY at the
                // same time.
                if (activeAnimator != null) {
                    activeAnimator.cancel();
                }
                activeAnimator = new AnimatorSet();
                activeAnimator.setDuration(250);
                activeAnimator.setInterpolator(interpolator);

                ArrayList<Animator> animators = new ArrayList<>();
                ObjectAnimator animator1 = null;
                // For example, with mHeight 300 the panel starts 300 px below its resting place
                // and rises to 0 over 250 ms.
                animator1 = ObjectAnimator.ofFloat(ImagePickerView.this, "translationY", mHeight, 0);
                animators.add(animator1);
                //Run Animator
                activeAnimator.playTogether(animators);

                // The panel is GONE before this, so it is made visible as soon as the slide
                // starts.
                activeAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        setVisibility(View.VISIBLE);
                    }

                });
                activeAnimator.start();
            }

            @Override
            public void onPermissionDenied() {
               /* NO-OP */
            }
        });
    }


    private void refreshCursor() {

        /*
         Reload the cursor: forceLoad() when the cursor already exists,
         otherwise startLoading().
         */
        boolean forceLoad = (cursor != null);

        // Signals observers of the query URI that its content changed before the reload is
        // requested.
        getContext().getContentResolver().notifyChange(queryUri, null);
        // Loader accepts only one registered listener and throws IllegalStateException on a
        // second, so any listener from an earlier unfinished refresh is removed first.
        if (pendingLoadListener != null) {
            cursorLoader.unregisterListener(pendingLoadListener);
        }
        pendingLoadListener = new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor newCursor) {
                // If the loader hands back the cursor already held, it must not be closed, because
                // it is about to be read.
                if (cursor != newCursor) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = newCursor;
                }
                setImagePickerAdapter(imagePickerAttachmentListener);

                // Unregistering after delivery leaves the loader free for the next refresh to
                // register its own listener.
                cursorLoader.unregisterListener(this);
                pendingLoadListener = null;
            }
        };
        cursorLoader.registerListener(0, pendingLoadListener);

        if (forceLoad) {
            cursorLoader.forceLoad();
        } else {
            cursorLoader.startLoading();
        }
    }


    /**
     * Hides at once with no animation; the next show slides in again from mHeight.
     */
    public void animateImagePickerPreviewOut() {
        setVisibility(View.GONE);
    }

    @OnClick(R.id.fab_button_attach_image)
    public void onFabClick() {

        // Asks for any openable image content, granting read access and, from KitKat on,
        // persistable access. Request code 1 goes to the selection listener, and the panel closes
        // once the chooser is launched.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (VersionUtils.isBuildVersionKitKatOrLater()) {
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(intent, getContext().getString(R.string.choose_image_from));
        attachmentSelectionListener.startFileIntent(chooserIntent, 1);
        animateImagePickerPreviewOut();
    }

    public void setAttachmentSelectionListener(FileAttachmentPreview.AttachmentSelectionListener attachmentSelectionListener) {
        this.attachmentSelectionListener = attachmentSelectionListener;
    }

}
