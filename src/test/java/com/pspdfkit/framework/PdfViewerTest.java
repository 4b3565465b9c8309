package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PSPDFFragment open(boolean continuous) throws Exception {
        File pdf = PdfFixtures.threePages(folder.getRoot());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PSPDFFragment fragment = PSPDFFragment.newInstance(Uri.fromFile(pdf), continuous);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 300 && (documentView(fragment) == null || documentView(fragment).getPageLayout(0) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return fragment;
    }

    private static DocumentView documentView(PSPDFFragment fragment) {
        View first = fragment.getView() == null ? null : ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
        return first instanceof DocumentView ? (DocumentView) first : null;
    }

    private static List<Annotation> annotations(PSPDFDocument document) {
        return document.getAnnotationProvider().getAnnotations(0);
    }

    @Test
    public void fragmentShowsTheRealPagesOfTheFile() throws Exception {
        PSPDFFragment fragment = open(false);
        PSPDFDocument document = fragment.getDocument();
        assertEquals(3, document.getPageCount());
        assertEquals(792f, document.getPageSize(1).width, 0.5f);
        assertEquals(612f, document.getPageSize(1).height, 0.5f);
        assertEquals("Fixture Title", document.getTitle());
        assertTrue(document.getPageText(0).contains("First page text"));
        DocumentView view = documentView(fragment);
        assertNotNull(view.getPageLayout(0));
        // The page fits the view, keeping the page's aspect ratio.
        int width = view.getPageLayout(0).getWidth();
        assertTrue(width == view.getWidth() || view.getPageLayout(0).getHeight() == view.getHeight());
        assertEquals((int) (842 * width / 595f), view.getPageLayout(0).getHeight(), 1);
        PageBitmapLayer page = view.getPageLayout(0).getPageView().pageBitmapLayer;
        for (int i = 0; i < 300 && !page.isRendered.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A plain page of the page's own size in points.
        assertEquals(595, page.renderedBitmap.getWidth());
        assertEquals(842, page.renderedBitmap.getHeight());
    }

    @Test
    public void pagedAndContinuousModesGoToPagesAndZoom() throws Exception {
        for (boolean continuous : new boolean[] {false, true}) {
            PSPDFFragment fragment = open(continuous);
            DocumentView view = documentView(fragment);
            DocumentLayoutManager manager = view.getLayoutManager();
            assertEquals(continuous, manager instanceof ContinuousScrollHandler);
            fragment.setPage(2, false);
            for (int i = 0; i < 50; i++) {
                view.computeScroll();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
            assertEquals(2, fragment.getPage());
            float before = manager.getPageZoom(2);
            manager.beginScroll(500, 800);
            manager.scaleAt(2f, 500, 800);
            assertEquals(before * 2f, manager.getPageZoom(2), 0.01f);
            manager.scaleAt(100f, 500, 800);
            assertEquals(manager.getMaxZoom(), manager.getPageZoom(2), 0.01f);
        }
    }

    @Test
    public void continuousLayoutStacksPagesWithSpacing() throws Exception {
        DocumentView view = documentView(open(true));
        DocumentLayoutManager manager = view.getLayoutManager();
        int spacing = ViewUtils2.dpToPx(view.getContext(), 8);
        assertEquals(manager.getPageTop(0) + manager.getPageHeight(0) + spacing, manager.getPageTop(1));
        // Each page fits the view's width, so the landscape page is shorter.
        assertTrue(manager.getPageHeight(1) < manager.getPageHeight(0));
    }

    /**
     * The animation clock outside a frame is read once, so that it forgets the time an earlier test
     * left it at; the scrollers started in this test's frames would otherwise date from then.
     */
    @Before
    public void freshAnimationClock() {
        AnimationUtils.currentAnimationTimeMillis();
    }

    /** Frames of 20 ms, so that the pages settle and are drawn. */
    private static void frames(DocumentView view) {
        for (int i = 0; i < 50; i++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger put down on the settled view, moved to (x, toY) in 10 ms frames and lifted. */
    private static void touch(DocumentView view, float x, float fromY, float toY) {
        frames(view);
        long down = SystemClock.uptimeMillis();
        int steps = fromY == toY ? 0 : 5;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = fromY + (toY - fromY) * Math.min(i, steps) / Math.max(steps, 1);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        frames(view);
    }

    /** A tap on a point given in the page's PDF coordinates. */
    private static void tap(DocumentView view, int page, float pdfX, float pdfY) {
        frames(view);
        PageLayout layout = view.getPageLayout(page);
        float[] point = {pdfX, pdfY};
        layout.getPdfToViewMatrix(null).mapPoints(point);
        float y = layout.getTop() - view.getScrollY() + point[1];
        touch(view, layout.getLeft() - view.getScrollX() + point[0], y, y);
    }

    @Test
    public void linksAndNamedActionsMovePages() throws Exception {
        PSPDFFragment fragment = open(false);
        DocumentView view = documentView(fragment);
        tap(view, 0, 100, 625);
        Intent web = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/", web.getDataString());
        assertEquals(0, fragment.getPage());
        tap(view, 0, 100, 725);
        assertEquals(2, fragment.getPage());
        // The PDF's PrevPage.
        tap(view, 2, 100, 325);
        assertEquals(1, fragment.getPage());
    }

    @Test
    public void pagedSwipesTurnPagesTheWayTheFingerGoes() throws Exception {
        PSPDFFragment fragment = open(false);
        DocumentView view = documentView(fragment);
        int x = view.getWidth() / 2;
        int h = view.getHeight();
        touch(view, x, h * 3 / 4, h / 4);
        assertEquals(1, fragment.getPage());
        touch(view, x, h / 4, h * 3 / 4);
        assertEquals(0, fragment.getPage());
    }

    @Test
    public void continuousFlingCarriesTheContentOn() throws Exception {
        DocumentView view = documentView(open(true));
        int h = view.getHeight();
        touch(view, view.getWidth() / 2, h * 3 / 4, h / 4);
        // Further than the finger went.
        assertTrue(-view.getLayoutManager().getPageTop(0) > h / 2 + 20);
    }

    @Test
    public void outlineThumbnailsAndAnnotationListComeFromTheDocument() throws Exception {
        PSPDFFragment fragment = open(false);
        PSPDFDocument document = fragment.getDocument();
        assertEquals("Second chapter", document.getOutline().get(0).getTitle());
        assertEquals(1, ((GoToAction) document.getOutline().get(0).getAction()).getPage());
        OutlineListAdapter outline = new OutlineListAdapter(fragment.getContext(), document.getOutline());
        assertEquals(1, outline.getCount());
        ThumbnailGridAdapter thumbnails = new ThumbnailGridAdapter(fragment.getContext(), document, new SizeValues(), null,
                new ThumbnailAdapter(), fragment.getConfiguration(), 100);
        assertEquals(3, thumbnails.getItemCount());
        AnnotationListAdapter list = new AnnotationListAdapter(fragment.getContext(), document.getAnnotationProvider().getAnnotations(0));
        assertTrue(list.getCount() >= 2);
    }

    @Test
    public void bookmarksAreAddedRenamedReorderedAndDeleted() throws Exception {
        PSPDFFragment fragment = open(false);
        BookmarkController bookmarks = new BookmarkController(fragment);
        assertTrue(bookmarks.hasBookmarkOnCurrentPage());
        bookmarks.addCurrentPageBookmark();
        assertFalse(bookmarks.hasBookmarkOnCurrentPage());
        fragment.setPage(2, false);
        bookmarks.addCurrentPageBookmark();
        List<com.pspdfkit.bookmarks.Bookmark> list = bookmarks.getBookmarks();
        assertEquals(Integer.valueOf(0), list.get(0).getPage());
        bookmarks.renameBookmark(list.get(1), "Last page");
        bookmarks.setSortKey(list.get(1), 0);
        bookmarks.setSortKey(list.get(0), 1);
        assertEquals("Last page", bookmarks.getBookmarks().get(0).getName());
        bookmarks.goToBookmark(bookmarks.getBookmarks().get(1));
        assertEquals(0, fragment.getPage());
        assertTrue(bookmarks.removeBookmark(bookmarks.getBookmarks().get(1)));
        // The bookmarks are kept beside the file and read back on the next open.
        File store = new File(folder.getRoot(), "fixture.pdf.bookmarks.json");
        List<com.pspdfkit.bookmarks.Bookmark> saved = new com.pspdfkit.bookmarks.BookmarkProvider(store).getBookmarks();
        assertEquals(1, saved.size());
        assertEquals("Last page", saved.get(0).getName());
    }

    @Test
    public void bookmarksWithoutSortKeyFollowByPage() {
        com.pspdfkit.bookmarks.BookmarkProvider provider = new com.pspdfkit.bookmarks.BookmarkProvider(null);
        com.pspdfkit.bookmarks.Bookmark late = new com.pspdfkit.bookmarks.Bookmark(5);
        com.pspdfkit.bookmarks.Bookmark early = new com.pspdfkit.bookmarks.Bookmark(1);
        com.pspdfkit.bookmarks.Bookmark keyed = new com.pspdfkit.bookmarks.Bookmark(9);
        provider.addBookmarkAsync(late).await();
        provider.addBookmarkAsync(early).await();
        provider.addBookmarkAsync(keyed).await();
        keyed.setSortKey(3);
        assertEquals(java.util.Arrays.asList(keyed, early, late), provider.getBookmarks());
    }

    @Test
    public void cornerAndEdgeHandlesSnapToTheirGuides() {
        assertEquals(GuideSnapper.GuideSnapMode.DIAGONAL, GuideSnapper.getGuideMode(SelectionView.Handle.BOTTOM_RIGHT));
        assertEquals(GuideSnapper.GuideSnapMode.ANTI_DIAGONAL, GuideSnapper.getGuideMode(SelectionView.Handle.TOP_RIGHT));
        assertEquals(GuideSnapper.GuideSnapMode.NONE, GuideSnapper.getGuideMode(null));
        DualRectF rects = new DualRectF();
        rects.outer = new RectF(0, 0, 100, 100);
        rects.inner = new RectF(0, 20, 0, 20);
        // The dragged corner moves along the diagonal y = x + 20 to the bound's top at y = 10.
        assertTrue(GuideSnapper.snapToGuide(SelectionView.Handle.TOP_LEFT, rects, new RectF(-1000, 10, 1000, 1000)));
        assertEquals(10f, rects.inner.top, 0.01f);
        assertEquals(-10f, rects.inner.left, 0.01f);
        // An edge handle clamps every edge that lies past the bounds.
        rects.inner = new RectF(-50, 0, 50, 0);
        assertTrue(GuideSnapper.snapToGuide(SelectionView.Handle.CENTER_LEFT, rects, new RectF(-20, 0, 120, 100)));
        assertEquals(new RectF(-20, 0, 20, 0), rects.inner);
    }

    @Test
    public void refusedLicenceBlocksEditingCreationAndProcessing() throws Exception {
        PSPDFFragment fragment = open(false);
        PSPDFDocument document = fragment.getDocument();
        try {
            fragment.enterAnnotationCreationMode(com.pspdfkit.annotations.AnnotationType.INK);
            fail();
        } catch (PSPDFInvalidLicenseException expected) {
        }
        InkAnnotation ink = new InkAnnotation(0);
        ink.setColor(0xFF0000FF);
        try {
            document.getAnnotationProvider().addAnnotationToPage(ink);
            fail();
        } catch (PSPDFInvalidLicenseException expected) {
        }
        assertFalse(ink.isAttached());
        assertEquals(2, document.getAnnotationProvider().getAnnotations(0).size());
        PageEditor editor = documentView(fragment).getPageLayout(0).getPageEditor();
        editor.selectAnnotations(annotations(document).get(0));
        assertTrue(editor.selectedAnnotations.isEmpty());
        try {
            com.pspdfkit.document.processor.PSPDFProcessor.processDocumentAsync(null, null).toBlocking().first();
            fail();
        } catch (PSPDFInvalidLicenseException expected) {
        }
    }
}
