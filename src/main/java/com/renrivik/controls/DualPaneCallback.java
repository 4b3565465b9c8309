package com.renrivik.controls;

/**
 * Told when a person was picked in a list that may be shown as a dual-pane dialog.
 */
public interface DualPaneCallback {
    void onPersonSelected();
}
