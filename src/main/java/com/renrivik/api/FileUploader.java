/*
 * Uploads local files to a chat target one at a time on a single background thread, showing a
 * notification for each and passing an optional message along with the share. Each submitted
 * upload is stored in a map keyed by its notification id, and that id also serves as the upload id
 * for the retry and cancel notification actions. Paths with the file scheme are reference counted,
 * so a file shared by several uploads is deleted only when the last of them completes or is
 * cancelled. A failed upload stays in the map and keeps its reference, so a retry can requeue the
 * same object. Its state moves from NEW to ACTIVE, then to whatever the HTTP call returns.
 */
package com.renrivik.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsFileEvent;
import com.renrivik.beta.R;
import com.renrivik.model.ChatHost;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.NotificationRoutingService;
import com.renrivik.services.UploadRetryHandler;
import com.renrivik.util.FileInfo;
import com.renrivik.util.JIDUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class FileUploader {

//constants
    private static final String TAG = FileUploader.class.getSimpleName();
    /**
     * The first upload gets id 101, because lastNotifId is incremented before its first use.
     */
    private static final int BASE_NOTIF_ID = 100;

//deps
    private final NotificationManager notificationManager;
    private final RenriVikApplication app;
    private final RepositoryManager repoManager;
    private final HttpApi api;
    private final AppStateManager appState;

//attrs
    ExecutorService executor = Executors.newSingleThreadExecutor();//uploads run one at a time
    /**
     * Entries are removed only when an upload completes or is cancelled, so failed uploads stay
     * here and can be retried.
     */
    private Map<Integer, Upload> uploadMap = new ConcurrentHashMap<>(3);//key -> notificationId, value -> enqueued or uploading files
    /**
     * Only uris with the file scheme get an entry; content uris are never counted or deleted.
     */
    private Map<String, Integer> fileRefCountMap = new ConcurrentHashMap<>(3);//key -> filepath, value -> number of uploads referencing this file
    private final AtomicInteger lastNotifId = new AtomicInteger(BASE_NOTIF_ID);//for notification ids.  Incremented atomically, since uploads may be created from several threads
    /**
     * The accent color is read once in the constructor and applied to every upload notification.
     */
    private int hcBlue;


//construction
    @SuppressWarnings("unused")
    @Inject
    public FileUploader(NotificationManager notificationManager, RenriVikApplication app,
                        RepositoryManager repoManager, HttpApi api, AppStateManager appState) {
        this.notificationManager = notificationManager;
        this.app = app;
        this.repoManager = repoManager;
        this.api = api;
        this.appState = appState;
        hcBlue = app.getResources().getColor(R.color.launcher_icon_color);
    }

//api

    /**
     * asynchronously uploads the file to the server, and sends the message upon success.
     * @param targetRoomJid The jid the message will be sent to upon completion
     * @param message The message to send upon completion.  This can be null
     * @param fileInfo The file on this device to be uploaded
     * @return the id of the upload, which is also its notification id
     */
    public int submitUploadRequest(String targetRoomJid, String message, FileInfo fileInfo){
        // The overload builds and queues the upload. The toast comes only from this public entry
        // point, not from the package-level overload.
        int id = submitUploadRequest(new Upload(targetRoomJid, message, fileInfo));
        Toast.makeText(app, R.string.uploading, Toast.LENGTH_SHORT).show();
        return id;
    }

    /**
     * The notification is shown first so the user sees the waiting state. The upload is registered
     * in the map and its file counted before it reaches the executor, so even a very fast
     * completion finds both entries there to remove.
     */
    int submitUploadRequest(Upload upload){
        upload.showNotification();
        uploadMap.put(upload.notifId, upload);
        incrementReferenceCount(upload);
        executor.submit(upload);
        return upload.notifId;
    }

    /**
     * Returns false when the upload has already completed or been cancelled and left the map. The
     * showNotification call clears the failure notification's retry action and restores the
     * waiting title and the cancel action.
     */
    public boolean retryUpload(int uploadId) {
        boolean success;
        Upload upload = uploadMap.get(uploadId);
        if (upload != null){
            // The failed upload still holds its file reference, so it is requeued without
            // counting the file again.
            upload.showNotification();
            executor.submit(upload);
            success = true;
        }else{
            Sawyer.e(TAG, "tried to retry upload %s which is no longer in progress", uploadId);
            success = false;
        }
        return success;
    }

    /**
     * If the upload is still queued, its later run sees CANCELLED, skips the transfer, and
     * releases the file reference in handleStateTransition. Returns false once the upload has left
     * the map.
     */
    public boolean cancelUpload(int uploadId) {
        boolean success;
        Upload upload = uploadMap.get(uploadId);
        if (upload != null){
            upload.cancel();
            success = true;
        }else{
            Sawyer.e(TAG, "tried to cancel upload %s which is no longer in progress", uploadId);
            success = false;
        }
        return success;
    }

//implementation

    private void incrementReferenceCount(Upload upload) {
        Uri uri = upload.fileInfo.getUri();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String key = uri.getPath();
            synchronized (fileRefCountMap) {
                Integer refCount = fileRefCountMap.get(key);
                if (refCount == null) {
                    refCount = 1;
                } else {
                    refCount++;
                }
                fileRefCountMap.put(key, refCount);
            }
        }
    }
//inner classes

    class Upload implements HttpApi.HttpProgressApiCallback, Runnable {

        NotificationCompat.Builder notifBuilder;
        private final String targetJid;
        private final String message;
        private final FileInfo fileInfo;
        private final ChatHost host;
        private final int notifId;
        private UploadState state;

        public Upload(String targetJid, String message, FileInfo fileInfo) {
            this.targetJid = targetJid;
            this.message = message;
            this.fileInfo = fileInfo;
            this.notifBuilder = new NotificationCompat.Builder(app);
            // The id is fixed at construction, so it stays the same across retries.
            this.notifId = lastNotifId.incrementAndGet();
            // The host is resolved once from the target jid. Its jid and name feed the
            // notification and the check for whether the user is looking at this chat.
            host = repoManager.getChatHost(targetJid);
            state = UploadState.NEW;
        }

        UploadState getState() {
            return state;
        }

        @Override
        public String toString() {
            // Prefers a non-empty message and falls back to the file name.
            String out = fileInfo.getName();
            if (!StringUtils.isEmpty(message)) {
                out = message;
            }
            return out;
        }

        /**
         * Resets the notification to the waiting state: clears old actions, adds a one-shot cancel
         * action and shows an indeterminate bar until onProgress supplies real values. Using
         * notifId as the request code keeps each upload's cancel intent distinct.
         */
        private void showNotification() {
            clearActions();
            PendingIntent cancelAction;
            {
                Intent intent = UploadRetryHandler.createCancelIntent(app, notifId);
                cancelAction = PendingIntent.getService(app, notifId, intent, PendingIntent.FLAG_ONE_SHOT);
            }
            Intent intent = NotificationRoutingService.createIntent(app, host.jid, notifId);
            PendingIntent contentIntent = PendingIntent.getService(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifBuilder.setContentTitle(app.getString(R.string.waiting_to_share_x, fileInfo.getName()))
                    .setContentText(host.name)
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setColor(hcBlue)
                    .setTicker(app.getString(R.string.waiting_to_share_x, fileInfo.getName()))
                    .setContentIntent(contentIntent)
                    .addAction(new NotificationCompat.Action(R.drawable.ic_action_close, app.getString(R.string.cancel), cancelAction))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setProgress(0, 0, true);
            notificationManager.notify(notifId, notifBuilder.build());
        }

        /**
         * Errors and runtime exceptions are logged and rethrown; since the task went through
         * submit, they end up in the Future that submit returns. In every case the finally block
         * updates the notification for whatever state the upload ended in.
         */
        @Override
        public void run() {
            try {
                upload();
            } catch (RuntimeException | Error e) {
                Sawyer.e(TAG, e, "RuntimeException while uploading %s", notifId);
                throw e;
            } catch (Throwable throwable) {
                Sawyer.e(TAG, throwable, "Continuing with next file");
            } finally {
                handleStateTransition();
            }
        }

        /**
         * The CANCELLED check lets a cancel made while the upload waits in the queue skip the
         * transfer. The final state is whatever shareFile returns. That call receives this upload
         * as its progress callback, and handleStateTransition then acts on the result.
         */
        void upload() {
            if (state != UploadState.CANCELLED) {
                state = UploadState.ACTIVE;
                notifBuilder.setContentTitle(app.getString(R.string.sharing_file_x, fileInfo.getName()))//no longer waiting, now we are sharing for real
                        .setTicker(app.getString(R.string.sharing_x, fileInfo.getName()));
                notificationManager.notify(notifId, notifBuilder.build());
                state = api.shareFile(app, notifId, host, message, fileInfo, this);
            }
        }

        private void cancel() {
            state = UploadState.CANCELLED;
            api.cancelCall(notifId);
            notificationManager.cancel(notifId);
        }

        /**
         * Every outcome first loses the progress bar, the ongoing flag and the old actions, and
         * gets its analytics event. FAILED neither releases the reference nor leaves the map,
         * which is what makes a retry possible. States other than the three listed change the
         * builder but post nothing.
         */
        private void handleStateTransition() {
            notifBuilder.setProgress(0, 0, false)//remove the progress bar
                    .setOngoing(false);
            notifBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
            clearActions();
            sendAnalyticsEvent();
            switch (state) {
                case COMPLETE:
                    decrementReferenceCount();
                    // For example, with the app in the background the completion is always shown.
                    // It is dropped only when the app is visible and focused on this host's jid.
                    if (!appState.isAppVisible() || !StringUtils.equals(appState.getFocusedJid(), host.jid)) {
                        notifBuilder.setContentTitle(app.getString(R.string.hc_upload_complete));
                        notificationManager.notify(notifId, notifBuilder.build());
                    } else {
                        //if the user is looking at the chat, don't show the complete
                        notificationManager.cancel(notifId);
                    }
                    break;
                case FAILED:
                    Intent i = UploadRetryHandler.createRetryIntent(app, notifId);
                    // The request code is notifId with FLAG_UPDATE_CURRENT, so repeated failures
                    // of one upload reuse and update a single retry intent.
                    PendingIntent retryAction = PendingIntent.getService(app, notifId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    notifBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_stat_retry, app.getString(R.string.retry), retryAction));
                    notifBuilder.setContentTitle(app.getString(R.string.hc_upload_failed));
                    notificationManager.notify(notifId, notifBuilder.build());
                    break;
                case CANCELLED:
                    decrementReferenceCount();
                    notificationManager.cancel(notifId);
                    break;
            }
        }

        /**
         * addAction appends to mActions. Without this clearing, each showNotification call or
         * state transition would stack duplicate buttons.
         */
        private void clearActions() {
            if (notifBuilder.mActions != null) {
                notifBuilder.mActions.clear();//the Builder keeps earlier actions, so they are wiped out by hand
            }
        }

        /**
         * Removes this upload and deletes the local file once no upload references it any more.
         */
        private void decrementReferenceCount() {
            uploadMap.remove(notifId);
            Uri uri = fileInfo.getUri();
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                String key = uri.getPath();
                synchronized (fileRefCountMap) {
                    Integer refCount = fileRefCountMap.get(key);
                    // A path with no count is left alone. With a count of 2 the new value 1 is
                    // stored. With a count of 1 the file is deleted and the entry removed, so a
                    // later upload of that path starts again from 1.
                    if (refCount != null) {
                        refCount--;
                        if (refCount == 0) {
                            File file = new File(key);
                            if (file.exists()) {
                                file.delete();
                            }
                            fileRefCountMap.remove(key);
                        } else {
                            fileRefCountMap.put(key, refCount);
                        }
                    }
                }
            }
        }

        private void sendAnalyticsEvent() {
            RenriVikAnalyticsEventType type;
            // Only COMPLETE and FAILED are reported. Completions are split into one-to-one and
            // room events by whether the target jid is a user jid.
            switch (state) {
                case COMPLETE:
                    type = JIDUtils.isUserJid(targetJid) ? RenriVikAnalyticsEventType.FILE_UPLOADED_OTO : RenriVikAnalyticsEventType.FILE_UPLOADED_ROOM;
                    break;
                case FAILED:
                    type = RenriVikAnalyticsEventType.FILE_UPLOAD_FAILED;
                    break;
                default:
                    Sawyer.d(TAG, "do not need to send an analytics event for %s", state);
                    return;
            }
            // The extension is the text after the last dot: "photo.jpg" gives "jpg",
            // "archive.tar.gz" gives "gz", "README" gives "none" and "file." gives an empty
            // extension.
            String extension = "none";
            int i = fileInfo.getName().lastIndexOf('.');
            if (i != -1) {
                extension = fileInfo.getName().substring(i + 1);
            }
            RenriVikAnalyticsFileEvent event = new RenriVikAnalyticsFileEvent(type, extension);
            event.post();
        }

        @Override
        public void onProgress(int progress) {
            // Progress runs from 0 to 100. Once the upload is cancelled, callbacks are ignored so
            // a late one cannot bring back the removed notification.
            if (state != UploadState.CANCELLED) {
                notifBuilder.setProgress(100, progress, false);
                notificationManager.notify(notifId, notifBuilder.build());
            }
        }

        /**
         * Compares the file, message and target jid but not notifId or state. Two submissions of
         * the same file with the same message to the same chat are therefore equal, and hashCode
         * uses the same three fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Upload upload = (Upload) o;

            if (fileInfo != null ? !fileInfo.equals(upload.fileInfo) : upload.fileInfo != null)
                return false;
            if (message != null ? !message.equals(upload.message) : upload.message != null)
                return false;
            if (targetJid != null ? !targetJid.equals(upload.targetJid) : upload.targetJid != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = fileInfo != null ? fileInfo.hashCode() : 0;
            result = 31 * result + (message != null ? message.hashCode() : 0);
            result = 31 * result + (targetJid != null ? targetJid.hashCode() : 0);
            return result;
        }
    }
}
