package com.pspdfkit.document;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfPageLabels;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Stand-in for the PDF viewer's document reading (not served): reads the facts through OpenPDF, a served PDF parser. */
final class PdfFileReader {
    private static final int[] PERMISSION_BITS = {4, 8, 16, 32, 256, 512, 1024, 2048};

    private final PdfReader reader;
    private final Map<Integer, Integer> pageByObject = new HashMap<>();

    PdfFileReader(String path, String password) throws IOException {
        reader = new PdfReader(path, password == null ? null : password.getBytes("ISO-8859-1"));
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            pageByObject.put(reader.getPageOrigRef(i).getNumber(), i - 1);
        }
    }

    List<Size> pageSizes() {
        List<Size> sizes = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            Rectangle box = reader.getPageSizeWithRotation(i);
            sizes.add(new Size(box.getWidth(), box.getHeight()));
        }
        return sizes;
    }

    String title() {
        String title = reader.getInfo().get("Title");
        return title == null || title.trim().isEmpty() ? null : title;
    }

    PdfVersion version() {
        return new PdfVersion(1, reader.getPdfVersion() - '0');
    }

    EnumSet<DocumentPermission> permissions() {
        EnumSet<DocumentPermission> permissions = EnumSet.allOf(DocumentPermission.class);
        if (reader.isEncrypted()) {
            int bits = reader.getPermissions();
            for (DocumentPermission permission : DocumentPermission.values()) {
                if ((bits & PERMISSION_BITS[permission.ordinal()]) == 0) permissions.remove(permission);
            }
        }
        return permissions;
    }

    String[] pageLabels() {
        return PdfPageLabels.getPageLabels(reader);
    }

    String pageText(int pageIndex) throws IOException {
        return new PdfTextExtractor(reader).getTextFromPage(pageIndex + 1);
    }

    List<OutlineElement> outline(String[] labels) {
        return outline(SimpleBookmark.getBookmarkList(reader), labels);
    }

    @SuppressWarnings("unchecked")
    private List<OutlineElement> outline(List<Map<String, Object>> entries, String[] labels) {
        List<OutlineElement> elements = new ArrayList<>();
        if (entries == null) return elements;
        for (Map<String, Object> entry : entries) {
            Action action = null;
            String kind = (String) entry.get("Action");
            if ("GoTo".equals(kind) && entry.get("Page") != null) {
                action = new GoToAction(Integer.parseInt(((String) entry.get("Page")).trim().split("\\s+")[0]) - 1);
            } else if ("URI".equals(kind)) {
                action = new URIAction((String) entry.get("URI"));
            } else if ("Named".equals(kind)) {
                action = namedAction((String) entry.get("Named"));
            }
            String label = action instanceof GoToAction && labels != null && ((GoToAction) action).getPage() < labels.length
                    ? labels[((GoToAction) action).getPage()] : null;
            elements.add(new OutlineElement((String) entry.get("Title"), action, label, color((String) entry.get("Color")),
                    style((String) entry.get("Style")), outline((List<Map<String, Object>>) entry.get("Kids"), labels)));
        }
        return elements;
    }

    private static int color(String rgb) {
        if (rgb == null) return Color.BLACK;
        String[] parts = rgb.trim().split("\\s+");
        return Color.rgb((int) (Float.parseFloat(parts[0]) * 255), (int) (Float.parseFloat(parts[1]) * 255), (int) (Float.parseFloat(parts[2]) * 255));
    }

    private static int style(String style) {
        if (style == null) return Typeface.NORMAL;
        boolean bold = style.contains("bold"), italic = style.contains("italic");
        return bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL;
    }

    /** The link annotations of every page, with their targets. */
    List<Annotation> links() {
        List<Annotation> links = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            PdfArray annots = reader.getPageN(i).getAsArray(PdfName.ANNOTS);
            for (int j = 0; annots != null && j < annots.size(); j++) {
                PdfObject object = PdfReader.getPdfObject(annots.getPdfObject(j));
                if (!(object instanceof PdfDictionary)) continue;
                PdfDictionary annot = (PdfDictionary) object;
                PdfArray rect = annot.getAsArray(PdfName.RECT);
                if (!PdfName.LINK.equals(annot.getAsName(PdfName.SUBTYPE)) || rect == null || rect.size() < 4) continue;
                float x1 = number(rect, 0), y1 = number(rect, 1), x2 = number(rect, 2), y2 = number(rect, 3);
                Action action = action(annot);
                if (action != null) {
                    links.add(new LinkAnnotation(i - 1, new RectF(Math.min(x1, x2), Math.max(y1, y2), Math.max(x1, x2), Math.min(y1, y2)), action,
                            date(annot)));
                }
            }
        }
        return links;
    }

    /** The annotation's creation date, else its modification date; null when it has neither. */
    private static Date date(PdfDictionary annot) {
        PdfString date = annot.getAsString(PdfName.CREATIONDATE);
        if (date == null) date = annot.getAsString(PdfName.M);
        Calendar calendar = date == null ? null : PdfDate.decode(date.toUnicodeString());
        return calendar == null ? null : calendar.getTime();
    }

    private static float number(PdfArray array, int index) {
        PdfNumber number = array.getAsNumber(index);
        return number == null ? 0 : number.floatValue();
    }

    private Action action(PdfDictionary annot) {
        PdfDictionary a = annot.getAsDict(PdfName.A);
        if (a == null) return goTo(PdfReader.getPdfObject(annot.get(PdfName.DEST)));
        PdfName kind = a.getAsName(PdfName.S);
        if (PdfName.URI.equals(kind)) {
            PdfString uri = a.getAsString(PdfName.URI);
            return uri == null ? null : new URIAction(uri.toUnicodeString());
        } else if (PdfName.GOTO.equals(kind)) {
            return goTo(PdfReader.getPdfObject(a.get(PdfName.D)));
        } else if (PdfName.NAMED.equals(kind)) {
            PdfName name = a.getAsName(PdfName.N);
            return name == null ? null : namedAction(PdfName.decodeName(name.toString()));
        }
        return null;
    }

    private Action goTo(PdfObject dest) {
        if (dest instanceof PdfString || dest instanceof PdfName) {
            Object named = reader.getNamedDestination().get(dest instanceof PdfString ? ((PdfString) dest).toUnicodeString() : PdfName.decodeName(dest.toString()));
            dest = PdfReader.getPdfObject((PdfObject) named);
            if (dest instanceof PdfDictionary) dest = PdfReader.getPdfObject(((PdfDictionary) dest).get(PdfName.D));
        }
        if (dest instanceof PdfArray && ((PdfArray) dest).size() > 0) {
            PdfArray array = (PdfArray) dest;
            if (array.getAsIndirectObject(0) != null) {
                Integer page = pageByObject.get(array.getAsIndirectObject(0).getNumber());
                if (page != null) return new GoToAction(page);
            } else if (array.getAsNumber(0) != null) {
                return new GoToAction(array.getAsNumber(0).intValue());
            }
        }
        return null;
    }

    private static Action namedAction(String name) {
        if (name == null) return null;
        // The PDF names match the types apart from case, except PrevPage.
        String key = "PrevPage".equals(name) ? "PreviousPage" : name;
        for (NamedAction.NamedActionType type : NamedAction.NamedActionType.values()) {
            if (type.name().equalsIgnoreCase(key)) return new NamedAction(type, null);
        }
        return new NamedAction(NamedAction.NamedActionType.UNKNOWN, name);
    }

    void close() {
        reader.close();
    }
}
