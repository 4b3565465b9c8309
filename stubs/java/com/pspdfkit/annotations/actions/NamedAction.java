package com.pspdfkit.annotations.actions;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class NamedAction extends Action {
    public enum NamedActionType {
        NEXTPAGE, PREVIOUSPAGE, FIRSTPAGE, LASTPAGE, GOBACK, GOFORWARD, GOTOPAGE, UNKNOWN
    }

    private final NamedActionType namedActionType;
    private final String actionString;

    public NamedAction(NamedActionType namedActionType, String actionString) {
        this.namedActionType = namedActionType;
        this.actionString = actionString;
    }

    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }

    public NamedActionType getNamedActionType() {
        return namedActionType;
    }

    public String getActionString() {
        return actionString;
    }
}
