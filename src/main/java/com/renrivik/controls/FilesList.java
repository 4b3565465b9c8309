/*
 * Lists the files shared in a chat, timing each fetch for analytics and opening a tapped file in a
 * viewer. Its scheduler and resolver fields are filled by dependency injection in the constructor.
 * createIq stamps the start time that onResultsObtained measures against, so the two must run in
 * that order for each fetch. Files without a direct URL get a signed URL fetched on the network
 * scheduler and handled on the UI scheduler, and that request is cancelled when the view leaves
 * its window.
 */
package com.renrivik.controls;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.events.FileAddedEvent;
import com.renrivik.extensions.AuthenticatedFilesIQ;
import com.renrivik.extensions.SharedItemsIQ;
import com.renrivik.http.model.SignedFileResponse;
import com.renrivik.model.FileItem;
import com.renrivik.model.SharedChatItem;
import com.renrivik.net.FileUrlResolver;
import com.renrivik.util.IntentUtils;

import java.util.List;
import java.util.Map;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

public class FilesList extends SharedChatItemList {

  private static final String TAG = FilesList.class.getSimpleName();

  /**
   * Set in createIq from nanoTime; the load duration posted in onResultsObtained is in
   * nanoseconds.
   */
  private long fetchStartTime;

  /**
   * Sent as the "first" extra, so only the first load after creation is flagged true.
   */
  private boolean isFirstTimeLoading = true;
  private Subscription signedUrlSubscription;

  /**
   * Package-visible so FilesList_MembersInjector can assign them; they are null until injection
   * runs in the constructor.
   */
  Scheduler networkScheduler;
  Scheduler uiScheduler;
  FileUrlResolver urlResolver;

  public FilesList(Context context, AttributeSet attrs) {
    super(context, attrs);
    RenriVikApplication.getComponent(getContext()).inject(this);
  }

  public void onEvent(FileAddedEvent e) {
    // Only additions to the chat this list shows mark new items pending; events for other jids are
    // ignored.
    if (e.getJid().equals(getChatHost().jid)) {
      setNewItemsPending(true);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Null until a file without a direct URL has been clicked.
    if (signedUrlSubscription != null) {
      signedUrlSubscription.unsubscribe();
    }
  }

  @Override
  public SharedItemsIQ<? extends SharedChatItem> createIq() {
    fetchStartTime = System.nanoTime();
    return new AuthenticatedFilesIQ();
  }

  @Override
  public void onResultsObtained(List<? extends SharedChatItem> results) {
    super.onResultsObtained(results);

    Map<String, Object> extras = new ArrayMap<>();
    extras.put("first", isFirstTimeLoading);

    new RenriVikAnalyticsPerformanceEvent(
      RenriVikAnalyticsEventType.PERF_ROOM_FILES_LOAD,
      System.nanoTime() - fetchStartTime,
      results.size(),
      extras
    ).post();

    if (isFirstTimeLoading) {
      isFirstTimeLoading = false;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    final FileItem item = (FileItem) getItemAtIndex(position);
    // A null item means nothing usable at that position, so the click does nothing.
    if (item == null) {
      return;
    }

    if (item.getUrl() != null) {
      IntentUtils.openFileViewer(getContext(), item.getUrl());
    } else {
      // Only the latest request's subscription is held, and that one is cancelled on detach; the
      // callback runs on uiScheduler so Toast and the viewer start on the UI thread.
      signedUrlSubscription = urlResolver.getSignedFileUrl(getContext(), item.getId(), false).subscribeOn(networkScheduler).observeOn(uiScheduler)
        .subscribe(new Action1<SignedFileResponse>() {
          @Override
          public void call(SignedFileResponse signedFileResponse) {
            if (signedFileResponse.error != null) {
              Toast.makeText(getContext(), signedFileResponse.error, Toast.LENGTH_SHORT).show();
              Sawyer.e(TAG, "error fetching authenticated file url");
            } else {
              IntentUtils.openFileViewer(getContext(), signedFileResponse.tempUrl, signedFileResponse.externalUrl);
            }
          }
        });
    }
  }
}
