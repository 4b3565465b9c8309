/*
 * Turns HTML span elements whose class marks an icon into AuiIconSpan ranges drawn with the icon
 * font. handleTag keeps a stack with one entry per open span, so a closing tag, which has no
 * class, can be matched to its opening. For an icon, the opening call leaves a zero-length
 * AuiIconSpan marker that carries the icon name, the size flag and an optional colour. The closing
 * call finds that marker, swaps the text inside for the character CHAR_MAP gives for the name, and
 * spans the result. Calls must come in document order, each open before its close, because the
 * stack is per-instance state shared across calls.
 */
package com.renrivik.renderEngine.taghandlers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;

import com.renrivik.renderEngine.ExtensibleTagHandler;
import com.renrivik.renderEngine.StyleParser;
import com.renrivik.renderEngine.spans.AuiIconSpan;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class AuiIconTagHandler implements ExtensibleTagHandler.TagHandlerExtension {

    /**
     * Icon-font text for each icon name as returned by getIconName. handleIcon reads it when an
     * icon span closes; a name with no entry keeps the span's original text. The map is static and
     * shared by every instance.
     */
    static final Map<String,String> CHAR_MAP = new HashMap<>();

    /**
     * Captures the letters, digits and hyphens after the first "aui-iconfont-". The lookbehind
     * leaves the prefix out of the match, so for "aui-icon aui-iconfont-add-comment x" group 0 is
     * "add-comment".
     */
    private static final Pattern ICON_FONT_PATTERN = Pattern.compile("(?<=aui-iconfont-)([a-zA-Z0-9-]+)");
    /**
     * Takes the alphanumeric word after "aui-icon-", and a hyphen ends it. "aui-iconfont-..."
     * never matches, because its "aui-icon" is followed by "f", not a hyphen.
     */
    private static final Pattern ICON_SIZE_PATTERN = Pattern.compile("(?<=aui-icon-)([a-zA-Z0-9]+)");

    /**
     * Maps AUI icon names to their characters in the AUI icon font.
     */
    static {
        CHAR_MAP.put("add", "\uf101");
        CHAR_MAP.put("add-comment", "\uf102");
        CHAR_MAP.put("add-small", "\uf103");
        CHAR_MAP.put("approve", "\uf104");
        CHAR_MAP.put("appswitcher", "\uf105");
        CHAR_MAP.put("arrows-down", "\uf106");
        CHAR_MAP.put("arrows-left", "\uf107");
        CHAR_MAP.put("arrows-right", "\uf108");
        CHAR_MAP.put("arrows-up", "\uf109");
        CHAR_MAP.put("attachment", "\uf10a");
        CHAR_MAP.put("attachment-small", "\uf10b");
        CHAR_MAP.put("autocomplete-date", "\uf10c");
        CHAR_MAP.put("back-page", "\uf10d");
        CHAR_MAP.put("blogroll", "\uf10e");
        CHAR_MAP.put("bp-decisions", "\uf10f");
        CHAR_MAP.put("bp-default", "\uf110");
        CHAR_MAP.put("bp-files", "\uf111");
        CHAR_MAP.put("bp-howto", "\uf113");
        CHAR_MAP.put("bp-jira", "\uf114");
        CHAR_MAP.put("bp-meeting", "\uf115");
        CHAR_MAP.put("bp-retrospective", "\uf116");
        CHAR_MAP.put("bp-sharedlinks", "\uf117");
        CHAR_MAP.put("bp-troubleshooting", "\uf118");
        CHAR_MAP.put("build", "\uf119");
        CHAR_MAP.put("calendar", "\uf11a");
        CHAR_MAP.put("close-dialog", "\uf11b");
        CHAR_MAP.put("collapsed", "\uf11c");
        CHAR_MAP.put("comment", "\uf11d");
        CHAR_MAP.put("configure", "\uf11e");
        CHAR_MAP.put("confluence", "\uf11f");
        CHAR_MAP.put("copy-clipboard", "\uf120");
        CHAR_MAP.put("custom-bullet", "\uf121");
        CHAR_MAP.put("delete", "\uf122");
        CHAR_MAP.put("deploy", "\uf123");
        CHAR_MAP.put("details", "\uf124");
        CHAR_MAP.put("devtools-arrow-left", "\uf125");
        CHAR_MAP.put("devtools-arrow-right", "\uf126");
        CHAR_MAP.put("devtools-branch", "\uf127");
        CHAR_MAP.put("devtools-branch-small", "\uf128");
        CHAR_MAP.put("devtools-browse-up", "\uf129");
        CHAR_MAP.put("devtools-checkout", "\uf12a");
        CHAR_MAP.put("devtools-clone", "\uf12b");
        CHAR_MAP.put("devtools-commit", "\uf12c");
        CHAR_MAP.put("devtools-compare", "\uf12d");
        CHAR_MAP.put("devtools-file", "\uf12e");
        CHAR_MAP.put("devtools-file-binary", "\uf12f");
        CHAR_MAP.put("devtools-file-commented", "\uf130");
        CHAR_MAP.put("devtools-folder-closed", "\uf131");
        CHAR_MAP.put("devtools-folder-open", "\uf132");
        CHAR_MAP.put("devtools-fork", "\uf133");
        CHAR_MAP.put("devtools-pull-request", "\uf134");
        CHAR_MAP.put("devtools-repository", "\uf135");
        CHAR_MAP.put("devtools-repository-forked", "\uf136");
        CHAR_MAP.put("devtools-repository-locked", "\uf137");
        CHAR_MAP.put("devtools-side-diff", "\uf138");
        CHAR_MAP.put("devtools-submodule", "\uf139");
        CHAR_MAP.put("devtools-tag", "\uf13a");
        CHAR_MAP.put("devtools-tag-small", "\uf13b");
        CHAR_MAP.put("devtools-task-cancelled", "\uf13c");
        CHAR_MAP.put("devtools-task-disabled", "\uf13d");
        CHAR_MAP.put("devtools-task-in-progress", "\uf13e");
        CHAR_MAP.put("doc", "\uf13f");
        CHAR_MAP.put("down", "\uf140");
        CHAR_MAP.put("drag-vertical", "\uf141");
        CHAR_MAP.put("edit", "\uf142");
        CHAR_MAP.put("edit-small", "\uf143");
        CHAR_MAP.put("editor-align-center", "\uf144");
        CHAR_MAP.put("editor-align-left", "\uf145");
        CHAR_MAP.put("editor-align-right", "\uf146");
        CHAR_MAP.put("editor-bold", "\uf147");
        CHAR_MAP.put("editor-color", "\uf148");
        CHAR_MAP.put("editor-emoticon", "\uf149");
        CHAR_MAP.put("editor-help", "\uf14a");
        CHAR_MAP.put("editor-hr", "\uf14b");
        CHAR_MAP.put("editor-indent", "\uf14c");
        CHAR_MAP.put("editor-italic", "\uf14d");
        CHAR_MAP.put("editor-layout", "\uf14e");
        CHAR_MAP.put("editor-list-bullet", "\uf14f");
        CHAR_MAP.put("editor-list-number", "\uf150");
        CHAR_MAP.put("editor-macro-toc", "\uf151");
        CHAR_MAP.put("editor-mention", "\uf152");
        CHAR_MAP.put("editor-outdent", "\uf153");
        CHAR_MAP.put("editor-styles", "\uf154");
        CHAR_MAP.put("editor-symbol", "\uf155");
        CHAR_MAP.put("editor-table", "\uf156");
        CHAR_MAP.put("editor-task", "\uf157");
        CHAR_MAP.put("editor-underline", "\uf158");
        CHAR_MAP.put("email", "\uf159");
        CHAR_MAP.put("error", "\uf15a");
        CHAR_MAP.put("expanded", "\uf15b");
        CHAR_MAP.put("file-code", "\uf15c");
        CHAR_MAP.put("file-doc", "\uf15d");
        CHAR_MAP.put("file-java", "\uf15e");
        CHAR_MAP.put("file-pdf", "\uf15f");
        CHAR_MAP.put("file-ppt", "\uf160");
        CHAR_MAP.put("file-txt", "\uf161");
        CHAR_MAP.put("file-wav", "\uf162");
        CHAR_MAP.put("file-xls", "\uf163");
        CHAR_MAP.put("file-zip", "\uf164");
        CHAR_MAP.put("flag", "\uf165");
        CHAR_MAP.put("focus", "\uf166");
        CHAR_MAP.put("group", "\uf167");
        CHAR_MAP.put("handle-horizontal", "\uf168");
        CHAR_MAP.put("help", "\uf169");
        CHAR_MAP.put("renrivik", "\uf16a");
        CHAR_MAP.put("homepage", "\uf16b");
        CHAR_MAP.put("image", "\uf16c");
        CHAR_MAP.put("image-extrasmall", "\uf16d");
        CHAR_MAP.put("image-small", "\uf16e");
        CHAR_MAP.put("info", "\uf16f");
        CHAR_MAP.put("jira", "\uf170");
        CHAR_MAP.put("jira-completed-task", "\uf171");
        CHAR_MAP.put("jira-test-session", "\uf172");
        CHAR_MAP.put("like", "\uf173");
        CHAR_MAP.put("like-small", "\uf174");
        CHAR_MAP.put("link", "\uf176");
        CHAR_MAP.put("list-add", "\uf177");
        CHAR_MAP.put("list-remove", "\uf178");
        CHAR_MAP.put("locked", "\uf179");
        CHAR_MAP.put("locked-small", "\uf17a");
        CHAR_MAP.put("macro-code", "\uf17b");
        CHAR_MAP.put("macro-default", "\uf17c");
        CHAR_MAP.put("macro-gallery", "\uf17d");
        CHAR_MAP.put("macro-status", "\uf17e");
        CHAR_MAP.put("more", "\uf17f");
        CHAR_MAP.put("nav-children", "\uf180");
        CHAR_MAP.put("page-blank", "\uf181");
        CHAR_MAP.put("page-blogpost", "\uf182");
        CHAR_MAP.put("page-default", "\uf183");
        CHAR_MAP.put("page-template", "\uf184");
        CHAR_MAP.put("pages", "\uf185");
        CHAR_MAP.put("quote", "\uf186");
        CHAR_MAP.put("redo", "\uf187");
        CHAR_MAP.put("remove", "\uf188");
        CHAR_MAP.put("remove-label", "\uf189");
        CHAR_MAP.put("review", "\uf18a");
        CHAR_MAP.put("rss", "\uf18b");
        CHAR_MAP.put("search", "\uf18c");
        CHAR_MAP.put("search-small", "\uf18d");
        CHAR_MAP.put("share", "\uf18e");
        CHAR_MAP.put("sidebar-link", "\uf18f");
        CHAR_MAP.put("sourcetree", "\uf190");
        CHAR_MAP.put("space-default", "\uf191");
        CHAR_MAP.put("space-personal", "\uf192");
        CHAR_MAP.put("star", "\uf193");
        CHAR_MAP.put("success", "\uf194");
        CHAR_MAP.put("table-bg", "\uf195");
        CHAR_MAP.put("table-col-left", "\uf196");
        CHAR_MAP.put("table-col-remove", "\uf197");
        CHAR_MAP.put("table-col-right", "\uf198");
        CHAR_MAP.put("table-copy-row", "\uf199");
        CHAR_MAP.put("table-cut-row", "\uf19a");
        CHAR_MAP.put("table-header-column", "\uf19b");
        CHAR_MAP.put("table-header-row", "\uf19c");
        CHAR_MAP.put("table-merge", "\uf19d");
        CHAR_MAP.put("table-no-bg", "\uf19e");
        CHAR_MAP.put("table-paste-row", "\uf19f");
        CHAR_MAP.put("table-remove", "\uf1a0");
        CHAR_MAP.put("table-row-down", "\uf1a1");
        CHAR_MAP.put("table-row-remove", "\uf1a2");
        CHAR_MAP.put("table-row-up", "\uf1a3");
        CHAR_MAP.put("table-split", "\uf1a4");
        CHAR_MAP.put("teamcals", "\uf1a5");
        CHAR_MAP.put("time", "\uf1a6");
        CHAR_MAP.put("undo", "\uf1a7");
        CHAR_MAP.put("unfocus", "\uf1a8");
        CHAR_MAP.put("unlocked", "\uf1a9");
        CHAR_MAP.put("unstar", "\uf1aa");
        CHAR_MAP.put("unwatch", "\uf1ab");
        CHAR_MAP.put("up", "\uf1ac");
        CHAR_MAP.put("user", "\uf1ad");
        CHAR_MAP.put("user-status", "\uf1ae");
        CHAR_MAP.put("view", "\uf1af");
        CHAR_MAP.put("view-card", "\uf1b0");
        CHAR_MAP.put("view-list", "\uf1b1");
        CHAR_MAP.put("view-table", "\uf1b2");
        CHAR_MAP.put("warning", "\uf1b3");
        CHAR_MAP.put("watch", "\uf1b4");
        CHAR_MAP.put("workbox", "\uf1b5");
        CHAR_MAP.put("workbox-empty", "\uf1b6");

        // Names ending in -large are entries of their own. getIconSize's large flag does not pick
        // them, because the lookup uses only the name after "aui-iconfont-".
        CHAR_MAP.put("blogroll-large", "\uf1ce");
        CHAR_MAP.put("email-large", "\uf1cf");
        CHAR_MAP.put("layout-1col-large", "\uf1d0");
        CHAR_MAP.put("layout-2col-large", "\uf1d1");
        CHAR_MAP.put("layout-2col-left-large", "\uf1d2");
        CHAR_MAP.put("layout-2col-right-large", "\uf1d3");
        CHAR_MAP.put("layout-3col-center-large", "\uf1d4");
        CHAR_MAP.put("layout-3col-large", "\uf1d5");
        CHAR_MAP.put("nav-children-large", "\uf1d6");
        CHAR_MAP.put("pages-large", "\uf1d7");
        CHAR_MAP.put("sidebar-link-large", "\uf1d8");
        CHAR_MAP.put("teamcals-large", "\uf1d9");
        CHAR_MAP.put("user-large", "\uf1da");

        CHAR_MAP.put("bp-requirements", "\uf112");
        CHAR_MAP.put("weblink", "\uf175");
        CHAR_MAP.put("configure-columns", "\uf1b7");
        CHAR_MAP.put("export", "\uf1b8");
        CHAR_MAP.put("export-list", "\uf1b9");
        CHAR_MAP.put("file-image", "\uf1ba");
        CHAR_MAP.put("admin-fusion", "\uf1bb");
        CHAR_MAP.put("admin-jira-fields", "\uf1bc");
        CHAR_MAP.put("admin-issue", "\uf1bd");
        CHAR_MAP.put("admin-notifications", "\uf1be");
        CHAR_MAP.put("admin-roles", "\uf1bf");
        CHAR_MAP.put("admin-jira-screens", "\uf1c0");
        CHAR_MAP.put("pause", "\uf1c1");
        CHAR_MAP.put("priority-highest", "\uf1c2");
        CHAR_MAP.put("priority-high", "\uf1c3");
        CHAR_MAP.put("priority-medium", "\uf1c4");
        CHAR_MAP.put("priority-low", "\uf1c5");
        CHAR_MAP.put("priority-lowest", "\uf1c6");
        CHAR_MAP.put("refresh-small", "\uf1c7");
        CHAR_MAP.put("share-list", "\uf1c8");
        CHAR_MAP.put("switch-small", "\uf1c9");
        CHAR_MAP.put("version", "\uf1ca");
        CHAR_MAP.put("workflow", "\uf1cb");
        CHAR_MAP.put("admin-jira-settings", "\uf1cc");
        CHAR_MAP.put("component", "\uf1cd");
    }

    /**
     * Font handed to every AuiIconSpan this handler creates, both the marker and the final span.
     */
    private final Typeface auiTypeface;

    /**
     * One entry per open span, true when that span was claimed as an icon.
     */
    private final Deque<Boolean> openSpans = new ArrayDeque<>();

    public AuiIconTagHandler(final Typeface auiTypeface) {
        this.auiTypeface = auiTypeface;
    }

    /**
     * Returns the icon name from a class attribute value. Returns null when the value is null or
     * empty or has no "aui-iconfont-" part; only the first match counts.
     */
    public static String getIconName(String classString) {
        if (!StringUtils.isEmpty(classString)) {
            final Matcher matcher = ICON_FONT_PATTERN.matcher(classString);

            if (matcher.find()) {
                return matcher.group(0);
            }
        }

        return null;
    }

    /**
     * Returns 1 when the first "aui-icon-" word is exactly "large", and 0 otherwise, including for
     * null or empty input and for no match. For example, "aui-icon aui-icon-small" gives 0 and
     * "aui-icon aui-icon-large" gives 1. Only the first such word is read, so "aui-icon-small
     * aui-icon-large" gives 0.
     */
    public static int getIconSize(String classString) {
        if (!StringUtils.isEmpty(classString)) {
            final Matcher matcher = ICON_SIZE_PATTERN.matcher(classString);

            if (matcher.find()) {
                final String sizeString = matcher.group(0);
                return "large".equals(sizeString) ? 1 : 0;
            }
        }

        return 0;
    }

    /**
     * Handles only span tags. Returns true when this call opened or finished an icon, and false
     * otherwise; an opening non-span tag falls into the else branch and is ignored there.
     */
    @Override
    public boolean handleTag(boolean opening, String tag, Attributes atts, Editable editable, XMLReader xmlReader) {
        final boolean isSpan = "span".equals(tag);
        if (opening && isSpan) {
            String classString = atts.getValue("", "class");
            // The trailing space is required. A class that is just "aui-icon", or ends with it, is
            // not an icon, while "aui-icon aui-icon-small aui-iconfont-add" is.
            boolean isIcon = classString != null && classString.contains("aui-icon ");
            // Every opening span pushes an entry, icon or not, so the matching close pops the
            // right one in nested markup such as an icon span inside a plain span.
            openSpans.push(isIcon);
            if (isIcon) {
                return handleIcon(opening, atts, editable);
            }
        } else {
            // Closing tags carry no class, so only a closing span that matches an icon opening
            // tries to finish the most recent icon marker. handleIcon returns false when there is none.
            if (isSpan && !openSpans.isEmpty() && openSpans.pop()) {
                return handleIcon(opening, atts, editable);
            }
        }
        return false;
    }

    /**
     * Works in two phases. Opening leaves a zero-length marker at the current end of output;
     * closing turns it into a span over the text written since. Returns false only when closing
     * finds no AuiIconSpan to finish.
     */
    private boolean handleIcon(boolean opening, Attributes atts, Editable output) {
        // Read before any edit. On closing it marks the end of the icon's content, and it is read
        // again after a replacement changes the length.
        int end = output.length();
        if (opening) {
            String iconName = getIconName(atts.getValue("", "class"));
            int textSize = getIconSize(atts.getValue("", "class"));

            // Only the color property of the inline style is used here.
            String colorString = StyleParser.parse(atts.getValue("", "style")).get("color");

            AuiIconSpan span = new AuiIconSpan(auiTypeface, iconName, textSize);
            if (!StringUtils.isEmpty(colorString)) {
                // A value that Color.parseColor rejects becomes 0, and 0 counts as no colour, so a
                // fully transparent "#00000000" is dropped as well. "#ff0000" gives 0xFFFF0000 and
                // is kept.
                int color;
                try {
                    color = Color.parseColor(colorString);
                } catch (IllegalArgumentException e) {
                    color = 0;
                }
                if (color != 0) {
                    span.setColor(color);
                }
            }
            // A zero-length SPAN_MARK_MARK span stays before text appended at its position, so its
            // start still shows where the icon content began when the tag closes.
            output.setSpan(span, end, end, Spanned.SPAN_MARK_MARK);
        } else {
            // The marker from ExtensibleTagHandler.getLastSpan carries the name, size and colour
            // recorded when the tag opened.
            Object lastSpan = ExtensibleTagHandler.getLastSpan(output, AuiIconSpan.class);
            if (lastSpan == null) return false;

            String iconName = ((AuiIconSpan) lastSpan).getIconName();
            int textSize = ((AuiIconSpan) lastSpan).getSize();
            // The start must be read before removeSpan, because after that the span has no
            // position in output.
            int start = output.getSpanStart(lastSpan);
            Integer color = ((AuiIconSpan) lastSpan).getColor();
            output.removeSpan(lastSpan);

            // Replace the span's content with the icon font character, if the icon is known
            String escapedCharacter = CHAR_MAP.get(iconName);
            // unescapeJava passes null through. A null name, or a name missing from CHAR_MAP,
            // therefore yields null, and the isEmpty check keeps the original text.
            String unescapedCharacter = StringEscapeUtils.unescapeJava(escapedCharacter);
            if (!StringUtils.isEmpty(unescapedCharacter)) {
                output.replace(start, end, unescapedCharacter);
                // Example: content "xy" at 10..12 becomes one character, so end drops from 12 to
                // 11. Without this refresh the span would run past the end of the text.
                end = output.length();
            }

            // A new span replaces the marker so it can cover start..end as
            // SPAN_EXCLUSIVE_EXCLUSIVE, which keeps text appended later out of the icon. A null
            // colour means none was set when the tag opened.
            AuiIconSpan span = new AuiIconSpan(auiTypeface, iconName, textSize);
            if (color != null) {
                span.setColor(color);
            }
            output.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return true;
    }
}
