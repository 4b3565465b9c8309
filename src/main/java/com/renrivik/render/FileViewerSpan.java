/*
 * Makes a piece of text clickable so that a tap opens a viewer for an attached file, and draws it
 * without an underline. If the file has no URL yet, a tap asks the injected resolver for a signed
 * URL on an IO thread. The viewer then opens on the main thread, or the error is shown there. The
 * pending request is kept so that unsubscribeCallback can cancel it.
 */
package com.renrivik.render;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.extensions.FileExtension;
import com.renrivik.http.model.SignedFileResponse;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.util.IntentUtils;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FileViewerSpan extends ClickableSpan {

    private final static String TAG = FileViewerSpan.class.getSimpleName();
    /**
     * The file this span opens; whether its url is null decides if a signed URL must be fetched
     * first.
     */
    private final FileExtension file;

    @Inject
    FileUrlResolver urlResolver;
    private Subscription linkSub;

    public FileViewerSpan(Context c, FileExtension file) {
        this.file = file;
        // Fills urlResolver through the application's component; onClick depends on it being set
        // here.
        RenriVikApplication.getComponent(c).inject(this);
    }

    @Override
    public void onClick(View view) {
        final Context context = view.getContext();

        // A null url means the server must sign the link first. Each tap's request replaces the
        // earlier linkSub, so only the latest one can be cancelled.
        if (file.url == null) {
            linkSub = urlResolver.getSignedFileUrl(context, file.getId(), false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SignedFileResponse>() {
                @Override
                public void call(SignedFileResponse response) {
                    // A server error is logged and shown as a toast, and nothing is opened.
                    if (response.error != null) {
                        Sawyer.e(TAG, "error fetching signed file URL: %s", response.error);
                        Toast.makeText(context, response.error, Toast.LENGTH_SHORT).show();
                    } else {
                        IntentUtils.openFileViewer(context, response.tempUrl, response.externalUrl);
                    }
                }
            });
        } else {
            IntentUtils.openFileViewer(context, file.url);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Keeps the link styling from the base class but removes the underline.
        ds.setUnderlineText(false);
    }

    public void unsubscribeCallback() {
        if (linkSub != null) {
            linkSub.unsubscribe();
            linkSub = null;
        }
    }

}
