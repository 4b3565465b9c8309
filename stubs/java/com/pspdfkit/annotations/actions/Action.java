package com.pspdfkit.annotations.actions;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public abstract class Action {
    public abstract ActionType getType();
}
