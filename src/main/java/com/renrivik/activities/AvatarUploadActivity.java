/*
 * Lets the signed-in user pick an image once storage permission is granted, scales it to a square
 * preview and, on save, uploads it as Base64 PNG to the user's photo endpoint. Only after the
 * server accepts it does bitmapSerializer write the bitmap locally, and that Uri is returned as
 * result data with RESULT_OK.
 */
package com.renrivik.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.Glide;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.http.model.UserPhotoUpdateRequest;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.util.BitmapSerializer;
import com.renrivik.util.BitmapUtils;
import com.renrivik.xmpp.RenriVikXmppService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picks a new picture for the signed-in user, uploads it and returns its local copy as the result
 * data.
 */
public class AvatarUploadActivity extends BaseSignedInActivity {
    private static final String TAG = AvatarUploadActivity.class.getSimpleName();
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Both sides are forced to this size whatever the source shape, so a 1024x768 image shrinks by
     * 4 across and by 3 down.
     */
    private static final int AVATAR_SIZE = 256;

    @Inject HttpApi httpApi;
    @Inject BitmapSerializer bitmapSerializer;
    @Inject RenriVikXmppService api;
    @Inject BitmapUtils bitmapUtils;
    @Inject PermissionRequestManager permissionRequestManager;

    private ImageView avatar;
    private View saveButton;
    private Bitmap picked;
    private Subscription uploadSubscription;

    public static Intent createIntent(Context context) {
        return new Intent(context, AvatarUploadActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.avatar_upload_activity);
        avatar = (ImageView) findViewById(R.id.avatar);
        saveButton = findViewById(R.id.save_avatar);
        // An optional Uri in the launching intent shows the existing avatar, with the placeholder
        // drawable while Glide loads it.
        if (getIntent().getData() != null) {
            Glide.with(this).load(getIntent().getData()).placeholder(R.drawable.avatar_placehold).into(avatar);
        }
        findViewById(R.id.choose_avatar).setOnClickListener(v -> permissionRequestManager.requestWriteStoragePermission(
                new PermissionRequestManager.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        // CATEGORY_OPENABLE limits the choice to content that can be opened as a
                        // stream, which onActivityResult needs for openInputStream.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image_from)), REQUEST_PICK_IMAGE);
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                }));
        saveButton.setOnClickListener(v -> upload());
        saveButton.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a Uri is ignored, so an
        // earlier pick stays selected.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap full = BitmapFactory.decodeStream(in);
                // decodeStream gives null when the data is not a decodable image; then the preview
                // and the button stay as they were.
                if (full != null) {
                    picked = Bitmap.createScaledBitmap(full, AVATAR_SIZE, AVATAR_SIZE, true);
                    avatar.setImageBitmap(picked);
                    saveButton.setEnabled(true);
                }
            } catch (IOException e) {
                Sawyer.e(TAG, e, "Could not read the picked image");
            }
        }
    }

    private void upload() {
        // Disabled before the work starts so a second tap cannot start a second upload; only the
        // failure path enables it again.
        saveButton.setEnabled(false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value; the bytes are then Base64 encoded with
        // NO_WRAP so the request carries one unbroken line.
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        UserPhotoUpdateRequest request = new UserPhotoUpdateRequest(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        int userId = app.getCurrentSession().user.userId;
        // The local copy is written only after the server call succeeds; both run on the io
        // scheduler, the callbacks run on the main thread, and an error in either step reaches the
        // failure handler.
        uploadSubscription = httpApi.users().updatePhoto(userId, request)
                .flatMap(ignored -> bitmapSerializer.writeImage(picked))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    setResult(Activity.RESULT_OK, new Intent().setData(uri));
                    finish();
                }, throwable -> {
                    Sawyer.e(TAG, throwable, "Avatar upload failed");
                    Toast.makeText(this, R.string.avatar_upload_failed, Toast.LENGTH_LONG).show();
                    saveButton.setEnabled(true);
                });
    }

    @Override
    protected void onDestroy() {
        // Ending the subscription keeps the callbacks from calling setResult, finish or Toast on a
        // destroyed activity; it is null when save was never tapped.
        if (uploadSubscription != null) {
            uploadSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
