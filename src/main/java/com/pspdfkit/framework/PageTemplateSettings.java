/*
 * Holds the choices for a new page: pattern, background color, orientation and page size. They
 * start as blank, the first color, portrait and the document's own size. The static helpers map a
 * picker position to an enum constant by declaration order, so reordering constants changes what
 * each index means. The document size is written onto the USE_DOCUMENT_SIZE constant itself, so
 * all instances share it and the last one constructed decides that constant's getSize().
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.pspdfkit.R;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.document.processor.PagePattern;
import com.pspdfkit.utils.Size;

public final class PageTemplateSettings {
    private static final PagePatternOption DEFAULT_PATTERN = PagePatternOption.BLANK;
    private static final PageColor DEFAULT_COLOR = PageColor.COLOR_OPTION_1;
    private static final int DEFAULT_ORIENTATION = Orientation.PORTRAIT;
    private static final PageSize DEFAULT_PAGE_SIZE = PageSize.USE_DOCUMENT_SIZE;

    @NonNull
    PagePatternOption pattern;
    @NonNull
    PageColor color;
    int orientation;
    @NonNull
    PageSize pageSize;

    public PageTemplateSettings(@NonNull Size documentPageSize) {
        pattern = DEFAULT_PATTERN;
        color = DEFAULT_COLOR;
        orientation = DEFAULT_ORIENTATION;
        pageSize = DEFAULT_PAGE_SIZE;
        // pageSize is the USE_DOCUMENT_SIZE constant at this point, so this assignment changes it
        // for every instance.
        pageSize.pageSizeValue = documentPageSize;
    }

    @NonNull
    public static PagePatternOption patternForIndex(int index) {
        // The index is the ordinal, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException; patternForIndex(2) is GRID_5MM, while patternForIndex(5)
        // throws.
        return PagePatternOption.values()[index];
    }

    public static int patternCount() {
        return PagePatternOption.values().length;
    }

    @NonNull
    public static PageColor colorForIndex(int index) {
        return PageColor.values()[index];
    }

    public static int colorCount() {
        return PageColor.values().length;
    }

    public final void setColorIndex(int index) {
        // Uses the same ordinal lookup as colorForIndex; index 4 selects COLOR_OPTION_5.
        this.color = PageColor.values()[index];
    }

    // -- enums and other properties

    /**
     * Defines the styles of page templates that can be applied.
     */
    enum PagePatternOption {
        BLANK(PagePattern.BLANK, -1, R.string.pspdf__page_pattern_none),
        DOTS_5MM(PagePattern.DOTS_5MM, R.drawable.pspdf__bg_page_pattern_5mm_dot, R.string.pspdf__page_pattern_dot_5mm),
        GRID_5MM(PagePattern.GRID_5MM, R.drawable.pspdf__bg_page_pattern_5mm_square, R.string.pspdf__page_pattern_grid_5mm),
        LINES_5MM(PagePattern.LINES_5MM, R.drawable.pspdf__bg_page_pattern_5mm_line, R.string.pspdf__page_pattern_line_5mm),
        LINES_7MM(PagePattern.LINES_7MM, R.drawable.pspdf__bg_page_pattern_7mm_line, R.string.pspdf__page_pattern_line_7mm);

        @NonNull
        final PagePattern pagePattern;
        @DrawableRes
        final int patternDrawable;
        @StringRes
        final int patternName;

        PagePatternOption(@NonNull PagePattern pagePattern, @DrawableRes int patternDrawable,
                          @StringRes int patternName) {
            this.pagePattern = pagePattern;
            this.patternDrawable = patternDrawable;
            this.patternName = patternName;
        }
    }

    /**
     * Orientation is a plain int rather than an enum; PORTRAIT is the default.
     */
    static final class Orientation {
        public static final int PORTRAIT = 1;
        public static final int LANDSCAPE = 2;
        private static final int[] VALUES = {PORTRAIT, LANDSCAPE};
    }

    enum PageSize {
        USE_DOCUMENT_SIZE(null),
        A4(NewPage.PAGE_SIZE_A4),
        A5(NewPage.PAGE_SIZE_A5),
        US_LEGAL(NewPage.PAGE_SIZE_US_LEGAL),
        US_LETTER(NewPage.PAGE_SIZE_US_LETTER);

        @Nullable
        private final Size defaultSize;
        @Nullable
        Size pageSizeValue;

        PageSize(@Nullable Size defaultSize) {
            this.defaultSize = defaultSize;
        }

        @Nullable
        public final Size getSize() { return defaultSize != null ? defaultSize : this.pageSizeValue; }
    }

    enum PageColor {
        /**
         * Color.rgb packs each value as an int with full alpha, and declaration order is the index
         * colorForIndex uses.
         */
        COLOR_OPTION_1(Color.rgb(0xFF, 0xFF, 0xFF)),
        COLOR_OPTION_2(Color.rgb(0xf6, 0xf3, 0xe7)),
        COLOR_OPTION_3(Color.rgb(0xfa, 0xf5, 0xd8)),
        COLOR_OPTION_4(Color.rgb(0xf1, 0xec, 0x79)),
        COLOR_OPTION_5(Color.rgb(0x3a, 0x64, 0xc2));

        final int colorValue;

        PageColor(int colorValue) {
            this.colorValue = colorValue;
        }
    }
}
