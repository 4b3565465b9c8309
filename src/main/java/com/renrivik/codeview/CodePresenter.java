/*
 * Loads one message by cache id and prepares its body for display and sharing in a CodeView.
 * onCodeViewReady runs a chain that takes the message body, strips a leading "/code " prefix,
 * stores that text for sharing, and sends it to the view on the main scheduler. onShareRequest
 * shares the stored text, or shows an error if it has not arrived yet. onCodeViewDestroyed cancels
 * the pending load.
 */
package com.renrivik.codeview;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.AppComponent;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.repositories.MessageRepository;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class CodePresenter {
    private static final String TAG = CodePresenter.class.getSimpleName();

    /**
     * Package-private so the generated members injector can set them. They are filled in the
     * constructor through appComponent.inject.
     */
    Scheduler ioScheduler;
    Scheduler mainScheduler;

    MessageRepository msgRepo;
    private CodeView view;
    private String msgCacheId;
    /**
     * Stays null until the load chain has delivered a body. onShareRequest treats null as not
     * ready.
     */
    private String shareableText;
    private Subscription codeSubscription;

    private final Func1<RenriVikMessage, String> MESSAGE_TO_BODY = new Func1<RenriVikMessage, String>() {
        @Override
        public String call(RenriVikMessage renriVikMessage) {
            Sawyer.d(TAG, "Message is: %s", renriVikMessage.messageBody);

            return renriVikMessage.messageBody;
        }
    };

    private final Func1<String, String> STRIP_CODE_PREFIX = new Func1<String, String>() {
        @Override
        public String call(String rawMessageBody) {
            String rawCode = rawMessageBody;

            // The prefix is removed only when the body starts with it. For example, "/code x = 1"
            // becomes "x = 1", while "a /code b" and a null body pass through unchanged.
            if ((rawMessageBody != null) && (rawMessageBody.indexOf("/code ") == 0)) {
                rawCode = rawMessageBody.substring("/code ".length());
            }

            return rawCode;
        }
    };

    /**
     * Runs after prefix stripping and before SANITIZE_CODE, so shared text is the stripped body,
     * not the display form.
     */
    private final Action1<String> SAVE_SHAREABLE_TEXT = new Action1<String>() {
        @Override
        public void call(String string) {
            shareableText = string;
        }
    };

    private final Func1<String, String> SANITIZE_CODE = new Func1<String, String>() {
        @Override
        public String call(String s) {
            return s;
        }
    };

    final Action1<String> ON_SUCCESSFUL_TRANSFORM = new Action1<String>() {
        @Override
        public void call(String renderReadyCodeMessage) {
            view.renderCode(renderReadyCodeMessage);
        }
    };

    final Action1<Throwable> ON_FAILED_TRANSFORM = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Sawyer.wtf(TAG, throwable, "Failed to fetch and transform a message code body");
        }
    };

    /**
     * Injection happens here, so the repository and schedulers are set before onCodeViewReady can
     * use them.
     */
    public CodePresenter(CodeView codeView, String messageCacheId, AppComponent appComponent) {
        this.view = codeView;
        this.msgCacheId = messageCacheId;
        appComponent.inject(this);
    }

    public void init() {
        // Posts a view-created analytics event.
        new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CODE_VIEW_CREATE).post();
    }

    public void onCodeViewReady() {
        // The repository read and the transformations run on the IO scheduler. renderCode is
        // called on the main scheduler because it touches the WebView.
        codeSubscription = msgRepo.getByCacheId(msgCacheId)
                .map(MESSAGE_TO_BODY)
                .map(STRIP_CODE_PREFIX)
                .doOnNext(SAVE_SHAREABLE_TEXT)
                .map(SANITIZE_CODE)
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(ON_SUCCESSFUL_TRANSFORM, ON_FAILED_TRANSFORM);
    }

    /**
     * Drops a load still running when the code view goes; a new view loads again once ready.
     */
    public void onCodeViewDestroyed() {
        if (codeSubscription != null) {
            codeSubscription.unsubscribe();
        }
    }

    /**
     * Sharing before the body has loaded shows an error. The share analytics event is posted only
     * when text is actually shared.
     */
    public void onShareRequest() {
        if (shareableText == null) {
            view.showSharingNotReadyError();
        } else {
            view.shareCode(shareableText);
            new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CODE_VIEW_SHARE_TAP).post();
        }
    }
}
