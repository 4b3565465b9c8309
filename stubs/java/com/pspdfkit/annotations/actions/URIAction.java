package com.pspdfkit.annotations.actions;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class URIAction extends Action {
    private final String uri;

    public URIAction(String uri) {
        this.uri = uri;
    }

    @Override
    public ActionType getType() {
        return ActionType.URI;
    }

    public String getUri() {
        return uri;
    }
}
