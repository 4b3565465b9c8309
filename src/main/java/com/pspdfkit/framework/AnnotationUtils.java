/*
 * Maps annotation types to the icons, edit-menu titles, default colors and display strings the UI
 * shows, and reads or writes properties that only some types have, such as ink line width,
 * free-text size and free-text color. Each helper switches on the annotation's type and casts only
 * after the type matches, so callers can pass any annotation. Note icons are looked up by icon
 * name in a fixed table built once when the class loads. When an annotation is finished, the
 * completion helper saves that page's annotations on a background thread (notes skip the save) and
 * then reports the annotation as selected on the main thread.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.ui.PSPDFFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Completable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class AnnotationUtils {
    /**
     * Ten note colors; the compact palette below has nine and the dark palette ten, and some
     * entries differ between them, so the same index does not pick the same color in each.
     */
    public static final int[] noteColors = new int[]{Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(33, 150, 243), Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), Color.rgb(255, 255, 255), Color.rgb(224, 224, 224), Color.rgb(158, 158, 158), Color.rgb(66, 66, 66), Color.rgb(0, 0, 0)};
    public static final int[] compactNoteColors = new int[]{Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(30, 90, 255), Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), Color.rgb(224, 224, 224), Color.rgb(158, 158, 158), Color.rgb(66, 66, 66), Color.rgb(0, 0, 0)};
    public static final int[] darkNoteColors = new int[]{Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(33, 150, 243), Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), Color.rgb(250, 250, 250), Color.rgb(224, 224, 224), Color.rgb(158, 158, 158), Color.rgb(66, 66, 66), Color.rgb(33, 33, 33)};
    /**
     * Icon names in display order; each is also a key of the resource table built below, so every
     * listed name resolves to its own drawable.
     */
    public static final String[] noteIconNames = new String[]{"Comment", "RightPointer", "RightArrow", "Check", "Circle", "Cross", "Insert", "NewParagraph", "Note", "Paragraph", "Help", "Star"};
    /**
     * Read-only map from icon name to drawable resource, filled once in the static block and
     * wrapped so callers cannot change the shared lookup.
     */
    private static final Map<String, Integer> noteIconResIds;

    static {
        // Pair2 is used raw here, so key and value need casts when copied into the map; lookups
        // later are by exact, case-sensitive name.
        CollectionUtils.Pair2[] icons = {CollectionUtils.Pair2.of("Comment", Integer.valueOf(R.drawable.pspdf__note_icon_comment)),
                CollectionUtils.Pair2.of("RightPointer", Integer.valueOf(R.drawable.pspdf__note_icon_right_pointer)),
                CollectionUtils.Pair2.of("RightArrow", Integer.valueOf(R.drawable.pspdf__note_icon_right_arrow)),
                CollectionUtils.Pair2.of("Check", Integer.valueOf(R.drawable.pspdf__note_icon_check)),
                CollectionUtils.Pair2.of("Circle", Integer.valueOf(R.drawable.pspdf__note_icon_circle)),
                CollectionUtils.Pair2.of("Cross", Integer.valueOf(R.drawable.pspdf__note_icon_cross)),
                CollectionUtils.Pair2.of("Insert", Integer.valueOf(R.drawable.pspdf__note_icon_insert)),
                CollectionUtils.Pair2.of("NewParagraph", Integer.valueOf(R.drawable.pspdf__note_icon_new_paragraph)),
                CollectionUtils.Pair2.of("Note", Integer.valueOf(R.drawable.pspdf__note_icon_note)),
                CollectionUtils.Pair2.of("Paragraph", Integer.valueOf(R.drawable.pspdf__note_icon_paragraph)),
                CollectionUtils.Pair2.of("Help", Integer.valueOf(R.drawable.pspdf__note_icon_help)),
                CollectionUtils.Pair2.of("Star", Integer.valueOf(R.drawable.pspdf__note_icon_star))};
        Map<String, Integer> iconMap = new HashMap<>(12);
        for (CollectionUtils.Pair2 icon : icons) {
            iconMap.put((String) icon.key, (Integer) icon.value);
        }
        noteIconResIds = Collections.unmodifiableMap(iconMap);
    }

    /**
     * Unknown or null names fall back to the Note icon, so a valid resource id is always returned;
     * for example "Key" is not in the table and yields the same id as "Note".
     */
    public static int getNoteIconRes(String iconName) {
        Integer num = noteIconResIds.get(iconName);
        return num != null ? num.intValue() : noteIconResIds.get("Note").intValue();
    }

    /**
     * Returns null for any type without a case here, so callers must handle null. Notes use their
     * own icon name through getNoteIconRes, and rich media and screen annotations share one icon.
     */
    public static Integer getAnnotationIconRes(Annotation annotation) {
        switch (annotation.getType()) {
            case NOTE:
                return Integer.valueOf(getNoteIconRes(((NoteAnnotation) annotation).getIconName()));
            case HIGHLIGHT:
                return Integer.valueOf(R.drawable.pspdf__ic_highlight);
            case STRIKEOUT:
                return Integer.valueOf(R.drawable.pspdf__ic_strikeout);
            case UNDERLINE:
                return Integer.valueOf(R.drawable.pspdf__ic_underline);
            case FREETEXT:
                return Integer.valueOf(R.drawable.pspdf__ic_freetext);
            case SQUIGGLY:
                return Integer.valueOf(R.drawable.pspdf__ic_squiggly);
            case INK:
                return Integer.valueOf(R.drawable.pspdf__ic_stylus);
            case LINK:
                return Integer.valueOf(R.drawable.pspdf__ic_link);
            case CIRCLE:
                return Integer.valueOf(R.drawable.pspdf__ic_circle);
            case LINE:
                return Integer.valueOf(R.drawable.pspdf__ic_line);
            case STAMP:
                return Integer.valueOf(R.drawable.pspdf__ic_stamp);
            case CARET:
                return Integer.valueOf(R.drawable.pspdf__ic_caret);
            case RICHMEDIA:
            case SCREEN:
                return Integer.valueOf(R.drawable.pspdf__ic_richmedia);
            case WIDGET:
                return Integer.valueOf(R.drawable.pspdf__ic_widget);
            case FILE:
                return Integer.valueOf(R.drawable.pspdf__ic_file);
            case SQUARE:
                return Integer.valueOf(R.drawable.pspdf__ic_square);
            case SOUND:
                return Integer.valueOf(R.drawable.pspdf__ic_sound);
            case POLYGON:
                return Integer.valueOf(R.drawable.pspdf__ic_polygon);
            case POLYLINE:
                return Integer.valueOf(R.drawable.pspdf__ic_polyline);
            default:
                return null;
        }
    }

    /**
     * Six markup and drawing types get their own edit-menu title; every other type, notes
     * included, gets the generic annotations string.
     */
    public static int getEditMenuTitleRes(AnnotationType annotationType) {
        switch (annotationType) {
            case INK:
                return R.string.pspdf__edit_menu_ink;
            case FREETEXT:
                return R.string.pspdf__edit_menu_freetext;
            case HIGHLIGHT:
                return R.string.pspdf__edit_menu_highlight;
            case SQUIGGLY:
                return R.string.pspdf__edit_menu_squiggly;
            case STRIKEOUT:
                return R.string.pspdf__edit_menu_strikeout;
            case UNDERLINE:
                return R.string.pspdf__edit_menu_underline;
            default:
                return R.string.pspdf__annotations;
        }
    }

    /**
     * Picks a color resource per type and resolves it through the context; types without their own
     * default reuse the highlight color, so a NOTE gets the highlight default.
     */
    public static int getDefaultAnnotationColor(Context context, AnnotationType annotationType) {
        int i;
        switch (annotationType) {
            case INK:
                i = R.color.pspdf__color_default_ink;
                break;
            case FREETEXT:
                i = R.color.pspdf__color_default_freetext;
                break;
            case HIGHLIGHT:
                i = R.color.pspdf__color_default_highlight;
                break;
            case SQUIGGLY:
                i = R.color.pspdf__color_default_squiggle;
                break;
            case STRIKEOUT:
                i = R.color.pspdf__color_default_strikeout;
                break;
            case UNDERLINE:
                i = R.color.pspdf__color_default_underline;
                break;
            default:
                i = R.color.pspdf__color_default_highlight;
                break;
        }
        return ContextCompat.getColor(context, i);
    }

    /**
     * Notes and free text prefer their contents and links prefer their name, falling back to the
     * localized type name only when that value is null; an empty contents string is returned as
     * is. Types without a case return the name or, if that is null, an empty string, so the result
     * is never null.
     */
    public static String getAnnotationDisplayText(Context context, Annotation annotation) {
        switch (annotation.getType()) {
            case NOTE:
                return annotation.getContents() != null ? annotation.getContents() : context.getString(R.string.pspdf__annotation_type_note);
            case HIGHLIGHT:
                return context.getString(R.string.pspdf__annotation_type_highlight);
            case STRIKEOUT:
                return context.getString(R.string.pspdf__annotation_type_strikeout);
            case UNDERLINE:
                return context.getString(R.string.pspdf__annotation_type_underline);
            case FREETEXT:
                return annotation.getContents() != null ? annotation.getContents() : context.getString(R.string.pspdf__annotation_type_freetext);
            case INK:
                return context.getString(R.string.pspdf__annotation_type_ink);
            case SQUIGGLY:
                return context.getString(R.string.pspdf__annotation_type_squiggly);
            case LINK:
                return annotation.getName() != null ? annotation.getName() : context.getString(R.string.pspdf__annotation_type_link);
            case CIRCLE:
                return context.getString(R.string.pspdf__annotation_type_circle);
            case LINE:
                return context.getString(R.string.pspdf__annotation_type_line);
            case STAMP:
                return context.getString(R.string.pspdf__annotation_type_stamp);
            case RICHMEDIA:
                return context.getString(R.string.pspdf__annotation_type_rich_media);
            case SCREEN:
                return context.getString(R.string.pspdf__annotation_type_screen);
            case SQUARE:
                return context.getString(R.string.pspdf__annotation_type_square);
            case SOUND:
                return context.getString(R.string.pspdf__annotation_type_sound);
            case POLYGON:
                return context.getString(R.string.pspdf__annotation_type_polygon);
            case POLYLINE:
                return context.getString(R.string.pspdf__annotation_type_polyline);
            default:
                return annotation.getName() != null ? annotation.getName() : "";
        }
    }

    /**
     * An empty title is kept; only a null title is replaced by the localized unnamed-document
     * string.
     */
    public static String getDocumentTitle(Context context, PSPDFDocument document) {
        String title = document.getTitle();
        return title == null ? context.getString(R.string.pspdf__activity_title_unnamed_document) : title;
    }

    /**
     * Reports a finished annotation to the handler as selected. The callback runs on the main
     * thread and, for non-note annotations, only after the save of that annotation's page
     * completes; if the save ends in an error, onCompleted is not called and the handler is not
     * notified.
     */
    public static void notifyAnnotationCompleted(InternalDocument annotationContext, final AnnotationHandler annotationHandler, final Annotation annotation) {
        if (annotation.getType() == AnnotationType.NOTE) {
            // Notes are not saved here; the empty observable completes at once, and observeOn
            // delivers that completion through the main-thread scheduler rather than inline.
            Observable.<Void>empty().observeOn(AndroidSchedulers.mainThread()).subscribe(new ActionSubscriber<Void>() {
                @Override
                public final void onCompleted() {
                    annotationHandler.onAnnotationSelected(annotation);
                }
            });
        } else {
            // Saves only the page the annotation sits on, keyed by the document's uid.
            Completable completable = AnnotationSaver.getInstance().saveAnnotations(annotationContext.documentUid, annotation.getPageIndex());
            AnnotationSaver.ensureInitialized();
            // subscribeOn runs the save on the computation pool, and observeOn brings completion
            // back to the main thread, matching the note branch.
            completable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ActionSubscriber<Void>() {
                @Override
                public final void onCompleted() {
                    annotationHandler.onAnnotationSelected(annotation);
                }
            });
        }
    }

    /**
     * Does nothing if the fragment has no document loaded; otherwise hands the document's internal
     * object to notifyAnnotationCompleted.
     */
    public static void notifyFragmentAnnotationCompleted(PSPDFFragment fragment, final AnnotationHandler annotationHandler, final Annotation annotation) {
        if (fragment.getDocument() != null) {
            fragment.getContext();
            notifyAnnotationCompleted(fragment.getDocument().getInternal(), annotationHandler, annotation);
        }
    }

    public static boolean isTextMarkupType(AnnotationType annotationType) {
        return annotationType == AnnotationType.HIGHLIGHT || annotationType == AnnotationType.UNDERLINE || annotationType == AnnotationType.SQUIGGLY || annotationType == AnnotationType.STRIKEOUT;
    }

    /**
     * Returns -1 for non-ink annotations; ink widths are truncated to int, so a width of 2.7 reads
     * back as 2.
     */
    public static int getInkLineWidth(Annotation annotation) {
        return annotation.getType() == AnnotationType.INK ? (int) ((InkAnnotation) annotation).getLineWidth() : -1;
    }

    /**
     * Returns false and changes nothing unless the annotation is ink.
     */
    public static boolean setInkLineWidth(Annotation annotation, int i) {
        if (annotation.getType() != AnnotationType.INK) {
            return false;
        }
        ((InkAnnotation) annotation).setLineWidth(i);
        return true;
    }

    /**
     * For free text the text color is read instead of the annotation color; setAnnotationColor
     * makes the same choice, so a value read here writes back to the same property.
     */
    public static int getAnnotationColor(Annotation annotation) {
        return annotation.getType() == AnnotationType.FREETEXT ? ((FreeTextAnnotation) annotation).getTextColor() : annotation.getColor();
    }

    /**
     * Returns true for every type, unlike the ink and free-text setters, which return false on a
     * type mismatch.
     */
    public static boolean setAnnotationColor(Annotation annotation, int i) {
        if (annotation.getType() == AnnotationType.FREETEXT) {
            ((FreeTextAnnotation) annotation).setTextColor(i);
        } else {
            annotation.setColor(i);
        }
        return true;
    }

    /**
     * Returns false and leaves the annotation untouched unless it is free text.
     */
    public static boolean setFreeTextSize(Annotation annotation, int i) {
        if (annotation.getType() != AnnotationType.FREETEXT) {
            return false;
        }
        ((FreeTextAnnotation) annotation).setTextSize(i);
        return true;
    }

    /**
     * Returns -1 for anything but free text; the float size is truncated, so 11.9 becomes 11.
     */
    public static int getFreeTextSize(Annotation annotation) {
        return annotation.getType() == AnnotationType.FREETEXT ? (int) ((FreeTextAnnotation) annotation).getTextSize() : -1;
    }

    public static boolean isStamp(Annotation annotation) {
        return annotation.getType() == AnnotationType.STAMP;
    }
}
