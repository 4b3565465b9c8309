/*
 * Robolectric tests that load a three-page fixture PDF into the viewer fragment and drive it
 * through the paused main looper. They cover rendering and fit, paged and continuous scrolling and
 * zoom, taps on links, swipes and flings, the menu panels, bookmarks, selection-handle snapping,
 * and the refusals shown for unlicensed tools. open and viewer build the hosting activity, then
 * poll until the first page layout exists. frames, touch and tap advance the looper in fixed steps
 * and call computeScroll, so scrollers and flings make progress. The menu helpers click an options
 * item and return the latest dialog's decor view, which find and all search depth-first.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.atlassian.fileviewerlibrary.FileViewerActivity;
import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {
    /**
     * Each test gets a fresh folder, and each fixture file is written into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The fragment is hosted in a bare activity, and continuous picks the layout manager, as the
     * paged/continuous test checks.
     */
    private PSPDFFragment open(boolean continuous) throws Exception {
        File pdf = PdfFixtures.threePages(folder.getRoot());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PSPDFFragment fragment = PSPDFFragment.newInstance(Uri.fromFile(pdf), continuous);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Loading happens off the main thread, so each round sleeps 10 ms of real time and
        // advances the looper by 20 ms. It stops once the document view and its first page layout
        // exist, or after 300 rounds; in that case the test's own assertions fail instead.
        for (int i = 0; i < 300 && (documentView(fragment) == null || documentView(fragment).getPageLayout(0) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return fragment;
    }

    /**
     * The document view is the fragment root's first child. This returns null before the view
     * exists or while that child is another view, which is the case the polling loops wait out.
     */
    private static DocumentView documentView(PSPDFFragment fragment) {
        View first = fragment.getView() == null ? null : ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
        return first instanceof DocumentView ? (DocumentView) first : null;
    }

    /**
     * Only the first page's annotations are returned.
     */
    private static List<Annotation> annotations(PSPDFDocument document) {
        return document.getAnnotationProvider().getAnnotations(0);
    }

    @Test
    public void fragmentShowsTheRealPagesOfTheFile() throws Exception {
        PSPDFFragment fragment = open(false);
        PSPDFDocument document = fragment.getDocument();
        assertEquals(3, document.getPageCount());
        // The page at index 1 is landscape: 792 by 612 points, within half a point.
        assertEquals(792f, document.getPageSize(1).width, 0.5f);
        assertEquals(612f, document.getPageSize(1).height, 0.5f);
        assertEquals("Fixture Title", document.getTitle());
        assertTrue(document.getPageText(0).contains("First page text"));
        DocumentView view = documentView(fragment);
        assertNotNull(view.getPageLayout(0));
        // The page fits the view, keeping the page's aspect ratio.
        int width = view.getPageLayout(0).getWidth();
        // At least one side of the page layout fills the view.
        assertTrue(width == view.getWidth() || view.getPageLayout(0).getHeight() == view.getHeight());
        // The first page is 595 by 842 points, so the height is the width times 842/595. For
        // example, a width of 1190 gives 1684; a tolerance of 1 covers the int truncation.
        assertEquals((int) (842 * width / 595f), view.getPageLayout(0).getHeight(), 1);
        PageBitmapLayer page = view.getPageLayout(0).getPageView().pageBitmapLayer;
        // The bitmap is rendered in the background, so the loop polls isRendered for up to about 3
        // s of real time.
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
        // Each mode opens its own activity and fragment and repeats the same checks.
        for (boolean continuous : new boolean[] {false, true}) {
            PSPDFFragment fragment = open(continuous);
            DocumentView view = documentView(fragment);
            DocumentLayoutManager manager = view.getLayoutManager();
            // Only the continuous mode's manager is a ContinuousScrollHandler.
            assertEquals(continuous, manager instanceof ContinuousScrollHandler);
            fragment.setPage(2, false);
            // 50 frames of 20 ms give one second of looper time for the move to settle before the
            // page is read.
            for (int i = 0; i < 50; i++) {
                view.computeScroll();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
            assertEquals(2, fragment.getPage());
            float before = manager.getPageZoom(2);
            // beginScroll is called at the focal point before scaling. scaleAt multiplies the
            // current zoom: from 1.0, a factor of 2 gives 2.0, and a factor of 100 is clamped to
            // getMaxZoom.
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
        // 8 dp in pixels, for example 16 px at a density of 2.
        int spacing = ViewUtils.dpToPx(view.getContext(), 8);
        // Page 1 starts exactly one spacing below the bottom of page 0.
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
        // The result is discarded; only the call's side effect on the clock matters.
        AnimationUtils.currentAnimationTimeMillis();
    }

    /** Frames of 20 ms, so that the pages settle and are drawn. */
    private static void frames(DocumentView view) {
        for (int i = 0; i < 50; i++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // The bitmap is thrown away after the draw, and creating it needs a laid-out view with a
        // nonzero size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger put down on the settled view, moved to (x, toY) in 10 ms frames and lifted. */
    private static void touch(DocumentView view, float x, float fromY, float toY) {
        frames(view);
        // Every event of one gesture carries the same down time.
        long down = SystemClock.uptimeMillis();
        // A tap (fromY equals toY) sends only DOWN then UP. A drag sends DOWN at i=0, MOVE for
        // i=1..5, and UP at i=6.
        int steps = fromY == toY ? 0 : 5;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // y is interpolated linearly. Math.min puts the UP at toY, and Math.max avoids
            // dividing by zero for a tap. For example, fromY 300, toY 100 and i=2 give 300 −
            // 200·2/5 = 220.
            float y = fromY + (toY - fromY) * Math.min(i, steps) / Math.max(steps, 1);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            view.computeScroll();
            // Each event lands 10 ms of looper time after the previous one, so the five moves span
            // about 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        frames(view);
    }

    /** A tap on a point given in the page's PDF coordinates. */
    private static void tap(DocumentView view, int page, float pdfX, float pdfY) {
        frames(view);
        PageLayout layout = view.getPageLayout(page);
        float[] point = {pdfX, pdfY};
        // This maps the PDF point into the page layout's own coordinates. The next lines add the
        // layout's offset and subtract the scroll to reach view coordinates.
        layout.getPdfToViewMatrix(null).mapPoints(point);
        float y = layout.getTop() - view.getScrollY() + point[1];
        touch(view, layout.getLeft() - view.getScrollX() + point[0], y, y);
    }

    @Test
    public void linksAndNamedActionsMovePages() throws Exception {
        PSPDFFragment fragment = fragment(viewer());
        DocumentView view = documentView(fragment);
        // At PDF y 625 the tap hits a web link that starts an ACTION_VIEW activity and leaves the
        // page alone. At y 725 the link jumps to page index 2.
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
        PSPDFFragment fragment = fragment(viewer());
        DocumentView view = documentView(fragment);
        int x = view.getWidth() / 2;
        int h = view.getHeight();
        // Dragging up from three quarters to one quarter of the height turns to the next page; the
        // reverse drag turns back.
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
    public void menuShowsOutlineThumbnailsAnnotationsAndSearchResultsThatLeadToPages() throws Exception {
        FileViewerActivity activity = viewer();
        PSPDFFragment fragment = fragment(activity);
        // The loading view gave way to the pages.
        assertEquals(View.GONE, find(fragment.getView(), LoadingView.class).getVisibility());
        ListView outline = find(tap(activity, R.id.pspdf__menu_outline), ListView.class);
        // getView builds a fresh row for position 0 rather than reading the row on screen.
        TextView entry = outline.getAdapter().getView(0, null, outline).findViewById(R.id.pspdf__outline_text);
        assertEquals("Second chapter", entry.getText().toString());
        // The row uses the default outline theme's text color.
        assertEquals(new OutlineThemeConfiguration().textColor, entry.getCurrentTextColor());
        // The first outline entry leads to page index 1. page() settles frames before reading the
        // page.
        click(outline, 0);
        assertEquals(1, page(fragment));
        RecyclerView grid = find(tap(activity, R.id.pspdf__menu_thumbnails), RecyclerView.class);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The page shown is the highlighted cell.
        assertEquals(0xFF90CAF9, ((ColorDrawable) grid.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        // An unselected cell's background color is 0.
        assertEquals(0, ((ColorDrawable) grid.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, page(fragment));
        // A header for each page with annotations: page 1 with its two links, page 3 with its one.
        ListView annotations = find(tap(activity, R.id.pspdf__menu_annotations), ListView.class);
        // The count of 5 is two page headers plus three annotation rows.
        assertEquals(5, annotations.getCount());
        // A link carries the file's date for it, or none.
        assertTrue(info(annotations, 1).getText().toString().contains("2024"));
        assertEquals(View.GONE, info(annotations, 2).getVisibility());
        // Clicking that page-0 link row returns the viewer to page index 0.
        click(annotations, 2);
        assertEquals(0, page(fragment));
        View search = tap(activity, R.id.pspdf__menu_search);
        EditText query = find(search, EditText.class);
        query.setText("THIRD");
        // This simulates the keyboard's search key; the results arrive off the main thread, hence
        // the polling below.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = find(search, ListView.class);
        for (int i = 0; i < 300 && results.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.getCount());
        click(results, 0);
        assertEquals(2, page(fragment));
    }

    @Test
    public void bookmarksAreAddedRenamedVisitedAndDeletedFromTheMenu() throws Exception {
        FileViewerActivity activity = viewer();
        PSPDFFragment fragment = fragment(activity);
        // The bookmark is added on page index 2.
        fragment.setPage(2, false);
        View panel = tap(activity, R.id.pspdf__menu_bookmarks);
        Button add = find(panel, Button.class);
        add.performClick();
        // One bookmark a page.
        assertFalse(add.isEnabled());
        RecyclerView list = find(panel, RecyclerView.class);
        assertEquals(1, list.getAdapter().getItemCount());
        // In the bookmark dialog, neutral renames, positive goes to the page and negative deletes.
        AlertDialog edit = bookmark(list, 0);
        find(edit.getWindow().getDecorView(), EditText.class).setText("Last page");
        press(edit, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Last page", fragment.getDocument().getBookmarkProvider().getBookmarks().get(0).getName());
        fragment.setPage(0, false);
        // Bookmarked on page 2, so visiting it from page 0 returns to 2.
        press(bookmark(list, 0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, page(fragment));
        // Reopening the panel gives a new list to act on.
        list = find(tap(activity, R.id.pspdf__menu_bookmarks), RecyclerView.class);
        press(bookmark(list, 0), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(fragment.getDocument().getBookmarkProvider().getBookmarks().isEmpty());
    }

    @Test
    public void cornerAndEdgeHandlesSnapToTheirGuides() {
        assertEquals(GuideSnapper.GuideSnapMode.DIAGONAL, GuideSnapper.getGuideMode(SelectionView.Handle.BOTTOM_RIGHT));
        assertEquals(GuideSnapper.GuideSnapMode.ANTI_DIAGONAL, GuideSnapper.getGuideMode(SelectionView.Handle.TOP_RIGHT));
        // A null handle means no guide.
        assertEquals(GuideSnapper.GuideSnapMode.NONE, GuideSnapper.getGuideMode(null));
        DualRectF rects = new DualRectF();
        rects.outer = new RectF(0, 0, 100, 100);
        // With left 0 and top 20, the corner lies on y = x + 20, so clamping top to 10 moves left
        // to −10.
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void licensedToolsFromTheMenuShowTheRefusalAndChangeNothing() throws Exception {
        FileViewerActivity activity = viewer();
        PSPDFDocument document = fragment(activity).getDocument();
        // The toast is reset before each tool, so the checked text comes from this tap.
        for (int tool : new int[] {R.id.pspdf__menu_ink, R.id.pspdf__menu_highlight, R.id.pspdf__menu_freetext, R.id.pspdf__menu_note}) {
            ShadowToast.reset();
            tap(activity, tool);
            assertEquals("Your license does not allow annotation editing.", ShadowToast.getTextOfLatestToast());
        }
        // The new-page dialog's last button is the one that confirms.
        List<Button> buttons = all(tap(activity, R.id.pspdf__menu_new_page), Button.class);
        // The pattern tabs leave room for the buttons on a narrow screen.
        assertTrue(buttons.get(buttons.size() - 1).getHeight() > 0);
        buttons.get(buttons.size() - 1).performClick();
        assertEquals("Your license does not allow document editing.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, document.getPageCount());
        tap(activity, R.id.pspdf__menu_print);
        // Confirming the print dialog is what triggers the PDF creation refusal.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your license does not allow PDF creation.", ShadowToast.getTextOfLatestToast());
        // Page 0 still has its two fixture links and nothing more.
        assertEquals(2, annotations(document).size());
    }

    /** The file viewer's screen showing the fixture, once its pages are laid out. */
    private FileViewerActivity viewer() throws Exception {
        File pdf = PdfFixtures.threePages(folder.getRoot());
        // The intent carries the file URI as data and the file name as the title.
        FileViewerActivity activity = Robolectric.buildActivity(FileViewerActivity.class,
                new Intent().setData(Uri.fromFile(pdf)).putExtra(Intent.EXTRA_TITLE, pdf.getName())).setup().get();
        // This is the same polling as open, reading the fragment anew each round.
        for (int i = 0; i < 300 && (documentView(fragment(activity)) == null || documentView(fragment(activity)).getPageLayout(0) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return activity;
    }

    private static PSPDFFragment fragment(FragmentActivity activity) {
        // This relies on the fragment sitting in android.R.id.content, as open places it.
        return (PSPDFFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the screen's menu item; the content of the dialog shown last. */
    private static View tap(FileViewerActivity activity, int item) {
        // The test fails early if the menu has no such item.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(item));
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if no dialog has ever been shown. If this item opened none, it returns the
        // one left from an earlier tap.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void press(AlertDialog dialog, int button) {
        // idle runs the work the click posted.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ListView list, int position) {
        // A newly built row view is passed as the clicked view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private static TextView info(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.pspdf__annotation_list_item_info);
    }

    /** Taps the bookmark row; the dialog it opens. */
    private static AlertDialog bookmark(RecyclerView list, int position) {
        // idle lets the list lay out its rows so the view holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The page shown once a page change has settled. */
    private static int page(PSPDFFragment fragment) {
        frames(documentView(fragment));
        return fragment.getPage();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        // Returns the first match in preorder (the root, then each child in order), or null.
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        // The recursion descends only into ViewGroups; any other view ends that branch.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
