package com.pspdfkit.annotations.actions;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class GoToAction extends Action {
    private final int page;

    public GoToAction(int page) {
        this.page = page;
    }

    @Override
    public ActionType getType() {
        return ActionType.GOTO;
    }

    public int getPage() {
        return page;
    }
}
