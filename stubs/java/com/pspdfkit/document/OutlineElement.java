package com.pspdfkit.document;

import com.pspdfkit.annotations.actions.Action;

import java.util.List;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class OutlineElement {
    private final String title;
    private final Action action;
    private final String pageLabel;
    private final int color;
    private final int style;
    private final List<OutlineElement> children;

    public OutlineElement(String title, Action action, String pageLabel, int color, int style, List<OutlineElement> children) {
        this.title = title;
        this.action = action;
        this.pageLabel = pageLabel;
        this.color = color;
        this.style = style;
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public Action getAction() {
        return action;
    }

    public String getPageLabel() {
        return pageLabel;
    }

    public int getColor() {
        return color;
    }

    /** A Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public int getStyle() {
        return style;
    }

    public List<OutlineElement> getChildren() {
        return children;
    }
}
