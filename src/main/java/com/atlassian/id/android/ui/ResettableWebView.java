package com.atlassian.id.android.ui;

/**
 * A web view whose session (cache, history and cookies) can be cleared.
 */
public interface ResettableWebView {

    /**
     * @param resetCallBack Called on the main thread once the reset has finished.
     */
    void reset(AIDWebView.ResetCallBack resetCallBack);
}
