/*
 * Writes the fixture through one Document whose size is changed before each newPage, because a new
 * size applies only from the next page. Annotations added through the writer land on the page open
 * at that moment.
 */
package com.pspdfkit.framework;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

/** Writes a small PDF for the viewer tests: three pages of known sizes, an outline, a link to page 3 (dated in the file) and
 * a web link on the first page, a link to the page before on the third. */
final class PdfFixtures {
    private PdfFixtures() {
    }

    static File threePages(File dir) throws Exception {
        File file = new File(dir, "fixture.pdf");
        // The first page is 595 by 842 points (A4); later pages get their sizes below.
        Document doc = new Document(new Rectangle(595, 842));
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
        // Metadata such as the title has to be added before open.
        doc.addTitle("Fixture Title");
        doc.open();
        doc.add(new Paragraph("First page text"));
        // The rectangle is lower-left x, lower-left y, upper-right x and upper-right y in points
        // from the bottom-left corner. The link opens page 3 fitted to the window.
        PdfAnnotation toPageThree = PdfAnnotation.createLink(writer, new Rectangle(50, 700, 250, 750), PdfAnnotation.HIGHLIGHT_INVERT,
                PdfAction.gotoLocalPage(3, new PdfDestination(PdfDestination.FIT), writer));
        toPageThree.put(PdfName.M, new PdfString("D:20240305120000Z"));
        writer.addAnnotation(toPageThree);
        writer.addAnnotation(PdfAnnotation.createLink(writer, new Rectangle(50, 600, 250, 650), PdfAnnotation.HIGHLIGHT_INVERT,
                new PdfAction("https://example.com/")));
        doc.setPageSize(new Rectangle(792, 612));
        doc.newPage();
        doc.add(new Paragraph("Second page"));
        doc.setPageSize(new Rectangle(300, 400));
        doc.newPage();
        doc.add(new Paragraph("Third page"));
        // Added while page three is open, so the previous-page link lands there.
        writer.addAnnotation(PdfAnnotation.createLink(writer, new Rectangle(20, 300, 200, 350), PdfAnnotation.HIGHLIGHT_INVERT,
                new PdfAction(PdfAction.PREVPAGE)));
        // The outline entry points to page 2, which exists by now.
        new PdfOutline(writer.getRootOutline(), PdfAction.gotoLocalPage(2, new PdfDestination(PdfDestination.FIT), writer), "Second chapter");
        // Close finishes the file and closes the stream handed to the writer.
        doc.close();
        return file;
    }
}
