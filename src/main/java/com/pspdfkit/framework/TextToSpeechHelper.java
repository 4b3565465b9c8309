/*
 * Speaks a text through Android's TextToSpeech engine and shuts the engine down once the utterance
 * ends. A TextToSpeechSession creates the engine in its constructor; the engine's onInit callback
 * either shows a toast on failure or builds a Completable that registers a progress listener and
 * starts speaking, then subscribes to it on the computation scheduler. The completion action
 * unsubscribes, stops and shuts down the engine. The static activeSession field lets release end a
 * stored session early; the session never assigns that field itself.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import com.pspdfkit.R;

import rx.Completable;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public final class TextToSpeechHelper {

    /**
     * Calls the TTS API on a separate thread, uses RxJava.
     */
    public static final class TextToSpeechSession implements TextToSpeech.OnInitListener {

        String text;
        private Subscription subscription;
        TextToSpeech tts;
        private final Context appContext;

        public TextToSpeechSession(Context context, String text) {
            appContext = context.getApplicationContext();
            // Passing this as the init listener means speaking starts only in onInit, once the
            // engine reports its status.
            tts = new TextToSpeech(context, this);
            this.text = text;
        }

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.ERROR) {
                Toast.makeText(appContext, R.string.pspdf__tts_not_available, Toast.LENGTH_SHORT).show();
            } else {
                Completable completable = Completable.create(new Completable.OnSubscribe() {
                    @Override
                    public void call(final rx.CompletableSubscriber subscriber) {
                        // Complete the subscriber once the utterance is done.
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                            }

                            @Override
                            public void onDone(String utteranceId) {
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(String utteranceId) {
                                // An error completes the stream just like a finished utterance, so
                                // the engine is shut down in both cases.
                                subscriber.onCompleted();
                            }
                        });

                        // Use the newer speak() overload where it is available.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // QUEUE_FLUSH drops anything still queued on this engine, so only this
                            // text is spoken.
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                        } else {
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                });

                AnnotationSaver.ensureInitialized();
                subscription = completable
                        .subscribeOn(Schedulers.computation()) // Offload TTS to a background thread.
                        .subscribe(new Action0() {
                            @Override
                            public void call() {
                                // The subscription may already have been cleared by release or not
                                // yet assigned when completion arrives, hence the null check
                                // before unsubscribing.
                                if (subscription != null) {
                                    subscription.unsubscribe();
                                    subscription = null;
                                }
                                tts.stop();
                                tts.shutdown();
                            }
                        });
            }
        }
    }

    public static TextToSpeechSession activeSession;

    /**
     * This will release the internal static object holding onto TTS.
     */
    public static void release() {
        // Does nothing when no session is stored; otherwise it cancels the pending completion,
        // stops speech, shuts the engine down and clears the field so a later call has no effect.
        if (activeSession != null) {
            if (activeSession.subscription != null) {
                activeSession.subscription.unsubscribe();
                activeSession.subscription = null;
            }
            activeSession.tts.stop();
            activeSession.tts.shutdown();
            activeSession = null;
        }
    }

}
