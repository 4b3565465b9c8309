package com.renrivik.codeview;

/**
 * The screen that CodePresenter drives: it shows a code snippet and shares it.
 */
public interface CodeView {
    void renderCode(String code);

    void shareCode(String code);

    void showSharingNotReadyError();
}
