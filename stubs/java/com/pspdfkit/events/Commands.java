package com.pspdfkit.events;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.actions.Action;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class Commands {
    private Commands() {
    }

    public static final class ExecuteAction {
        public final Action action;

        public ExecuteAction(Action action) {
            this.action = action;
        }
    }

    public static final class ShowPage {
        public final int page;

        public ShowPage(int page) {
            this.page = page;
        }
    }

    public static final class ShowAnnotationEditor {
        public final Annotation annotation;
        public final boolean isNew;
        public final boolean readOnly;

        public ShowAnnotationEditor(Annotation annotation, boolean isNew) {
            this(annotation, isNew, false);
        }

        public ShowAnnotationEditor(Annotation annotation, boolean isNew, boolean readOnly) {
            this.annotation = annotation;
            this.isNew = isNew;
            this.readOnly = readOnly;
        }
    }

    public static final class ToggleSystemBars {
        public final int mode;

        public ToggleSystemBars(int mode) {
            this.mode = mode;
        }
    }
}
