/*
 * Built by the fragment in onCreate, the menu relabels two items when the options menu is created
 * and maps each selected item id to a dialog, panel or annotation mode. It does nothing while no
 * document is loaded, and it shows a licence refusal as a toast instead of letting it propagate.
 */
package com.pspdfkit.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.AnnotationListAdapter;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.BookmarkController;
import com.pspdfkit.framework.BookmarksAdapter;
import com.pspdfkit.framework.EllipsisUtils;
import com.pspdfkit.framework.OutlineListAdapter;
import com.pspdfkit.framework.OutlinePanelView;
import com.pspdfkit.framework.PageTemplateDialog;
import com.pspdfkit.framework.PrintSession2;
import com.pspdfkit.framework.PrintSessionAcceptListener;
import com.pspdfkit.framework.SearchResultAdapter;
import com.pspdfkit.framework.SizeValues;
import com.pspdfkit.framework.ThumbnailAdapter;
import com.pspdfkit.framework.ThumbnailGridAdapter;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * Stand-in for the PDF viewer's own screen menu (not served), written from the framework parts it opens: the outline view's
 * panels (outline, bookmarks, annotations), the thumbnail grid, search in the page text, and the licensed tools, whose
 * refusal by the licence is shown to the person.
 */
final class ViewerMenu {
    private final PSPDFFragment fragment;
    private final BookmarkController bookmarks;
    private final OutlineThemeConfiguration theme = new OutlineThemeConfiguration();

    ViewerMenu(PSPDFFragment fragment) {
        this.fragment = fragment;
        this.bookmarks = new BookmarkController(fragment);
    }

    /** Titles of the items that ask for more before acting end in an ellipsis. */
    void prepare(Menu menu) {
        Context context = fragment.getContext();
        menu.findItem(R.id.pspdf__menu_new_page).setTitle(EllipsisUtils.getEllipsizedString(context, R.string.pspdf__new_page));
        menu.findItem(R.id.pspdf__menu_print).setTitle(EllipsisUtils.getEllipsizedString(context, R.string.pspdf__print));
    }

    boolean onItemSelected(int id) {
        final Context context = fragment.getContext();
        final PSPDFDocument document = fragment.getDocument();
        if (document == null) return false;
        try {
            if (id == R.id.pspdf__menu_outline) show(new OutlinePanel());
            else if (id == R.id.pspdf__menu_bookmarks) show(new BookmarksPanel());
            else if (id == R.id.pspdf__menu_annotations) show(new AnnotationsPanel());
            else if (id == R.id.pspdf__menu_thumbnails) showThumbnails(context, document);
            else if (id == R.id.pspdf__menu_search) showSearch(context, document);
            else if (id == R.id.pspdf__menu_ink) fragment.enterAnnotationCreationMode(AnnotationType.INK);
            else if (id == R.id.pspdf__menu_highlight) fragment.enterAnnotationCreationMode(AnnotationType.HIGHLIGHT);
            else if (id == R.id.pspdf__menu_freetext) fragment.enterAnnotationCreationMode(AnnotationType.FREETEXT);
            else if (id == R.id.pspdf__menu_note) fragment.enterAnnotationCreationMode(AnnotationType.NOTE);
            else if (id == R.id.pspdf__menu_new_page) {
                // The chosen template would go to the document editor; the licence answers first, in the dialog's OK.
                new PageTemplateDialog(context, document.getPageSize(fragment.getPage()), settings -> { }).show();
            } else if (id == R.id.pspdf__menu_print) {
                PrintSession2 session = new PrintSession2((AppCompatActivity) fragment.getActivity(), new PSPDFActivityConfiguration(),
                        document, fragment.getPage());
                DocumentPrintDialog.show(context, AnnotationUtils.getDocumentTitle(context, document), new PrintSessionAcceptListener(session));
            } else return false;
        } catch (PSPDFInvalidLicenseException e) {
            showRefusal(context, e);
        }
        return true;
    }

    /** How the viewer tells a person that the licence refused what they asked for. */
    static void showRefusal(Context context, PSPDFInvalidLicenseException refusal) {
        Toast.makeText(context, refusal.getMessage(), Toast.LENGTH_LONG).show();
    }

    private Dialog dialog(CharSequence title, View content) {
        return new AlertDialog.Builder(fragment.getContext()).setTitle(title).setView(content).create();
    }

    private ListView list(ListAdapter adapter, final OnRowClick click) {
        ListView list = new ListView(fragment.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> click.onRowClick(position));
        return list;
    }

    private interface OnRowClick {
        void onRowClick(int position);
    }

    private void show(final Panel panel) {
        final Dialog dialog = dialog(panel.getTitle(), panel);
        panel.setCallback(dialog::dismiss);
        panel.setThemeConfiguration(theme);
        panel.bindDocument(fragment.getDocument(), fragment.getEventBus());
        panel.loadContent();
        dialog.setOnDismissListener(d -> panel.clearContent());
        dialog.show();
    }

    /** A panel of the outline view, opened by its menu item. */
    private abstract class Panel extends OutlinePanelView {
        private final int menuId;
        private final int title;
        PSPDFDocument document;
        EventBus eventBus;

        Panel(int menuId, int title) {
            super(fragment.getContext());
            this.menuId = menuId;
            this.title = title;
        }

        @Override
        public int getTabButtonId() {
            return menuId;
        }

        @Override
        public String getTitle() {
            return getContext().getString(title);
        }

        @Override
        public void bindDocument(PSPDFDocument document, EventBus eventBus) {
            this.document = document;
            this.eventBus = eventBus;
        }

        @Override
        public void clearContent() {
            removeAllViews();
        }

        @Override
        public void setThemeConfiguration(OutlineThemeConfiguration themeConfiguration) {
            setBackgroundColor(themeConfiguration.backgroundColor);
        }

        void goTo(int pageIndex) {
            fragment.setPage(pageIndex, true);
            callback.hide();
        }
    }

    /** The document's outline; a tap runs the entry's action. */
    private final class OutlinePanel extends Panel {
        OutlinePanel() {
            super(R.id.pspdf__menu_outline, R.string.pspdf__outline);
        }

        @Override
        public void loadContent() {
            final OutlineListAdapter adapter = new OutlineListAdapter(getContext(), document.getOutline());
            adapter.defaultTextColor = theme.textColor;
            addView(list(adapter, position -> {
                Action action = adapter.getOutlineElement(position).getAction();
                if (action != null) eventBus.post(new Commands.ExecuteAction(action));
                callback.hide();
            }));
        }
    }

    /** The annotations of every page under page headers; a tap goes to the row's page. */
    private final class AnnotationsPanel extends Panel {
        AnnotationsPanel() {
            super(R.id.pspdf__menu_annotations, R.string.pspdf__annotations);
        }

        @Override
        public void loadContent() {
            List<Annotation> annotations = new ArrayList<>();
            for (int i = 0; i < document.getPageCount(); i++) annotations.addAll(document.getAnnotationProvider().getAnnotations(i));
            final AnnotationListAdapter adapter = new AnnotationListAdapter(getContext(), annotations);
            adapter.titleColor = theme.textColor;
            adapter.infoColor = theme.subtextColor;
            addView(list(adapter, position -> goTo(adapter.getAnnotationAt(position).pageIndex)));
        }
    }

    /** The bookmarks: add one for the shown page; a tap offers go to, rename and delete. */
    private final class BookmarksPanel extends Panel {
        BookmarksPanel() {
            super(R.id.pspdf__menu_bookmarks, R.string.pspdf__bookmarks);
        }

        @Override
        public void loadContent() {
            final BookmarksAdapter adapter = new BookmarksAdapter(getContext(), new BookmarksAdapter.BookmarkListener() {
                @Override
                public void onBookmarkClicked(Bookmark bookmark, int i) {
                    edit(bookmark);
                }

                @Override
                public boolean onBookmarkRemoveRequested(Bookmark bookmark) {
                    return bookmarks.removeBookmark(bookmark);
                }

                @Override
                public void onBookmarkMoved(Bookmark bookmark, int i) {
                    bookmarks.setSortKey(bookmark, i);
                }
            });
            adapter.backgroundColor = theme.backgroundColor;
            adapter.titleColor = theme.textColor;
            adapter.subtextColor = theme.subtextColor;
            adapter.bookmarks = new ArrayList<>(bookmarks.getBookmarks());
            final Button add = new Button(getContext());
            add.setText(R.string.pspdf__add_bookmark);
            // The controller answers true while the shown page has no bookmark.
            add.setEnabled(bookmarks.hasBookmarkOnCurrentPage());
            add.setOnClickListener(v -> bookmarks.addCurrentPageBookmark());
            bookmarks.setBookmarkListener(list -> {
                adapter.bookmarks = new ArrayList<>(list);
                adapter.notifyDataSetChanged();
                add.setEnabled(bookmarks.hasBookmarkOnCurrentPage());
            });
            RecyclerView list = new RecyclerView(getContext());
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
            addView(add);
            addView(list);
        }

        @Override
        public void clearContent() {
            bookmarks.clearBookmarkListener();
            super.clearContent();
        }

        private void edit(final Bookmark bookmark) {
            final EditText name = new EditText(getContext());
            name.setText(bookmark.getName());
            new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.pspdf__annotation_list_page, bookmark.getPage() + 1))
                    .setView(name)
                    .setPositiveButton(R.string.pspdf__go_to, (d, w) -> {
                        bookmarks.goToBookmark(bookmark);
                        callback.hide();
                    })
                    .setNeutralButton(R.string.pspdf__rename, (d, w) -> bookmarks.renameBookmark(bookmark, name.getText().toString()))
                    .setNegativeButton(R.string.pspdf__delete, (d, w) -> bookmarks.removeBookmark(bookmark))
                    .show();
        }
    }

    /** The pages as a grid of thumbnails, the shown one highlighted; a tap goes to the page. */
    private void showThumbnails(Context context, PSPDFDocument document) {
        ThumbnailGridRecyclerView grid = new ThumbnailGridRecyclerView(context, 3);
        // White pages stand apart on the colour of the viewer's page container.
        grid.setBackgroundColor(PSPDFFragment.PAGE_CONTAINER_COLOR);
        final Dialog dialog = dialog(context.getString(R.string.pspdf__thumbnails), grid);
        ThumbnailAdapter holders = new ThumbnailAdapter();
        ThumbnailGridAdapter adapter = new ThumbnailGridAdapter(context, document, new SizeValues(), new ThumbnailGridRecyclerView.Listener() {
            @Override
            public void onPageClick(int pageIndex) {
                fragment.setPage(pageIndex, true);
                dialog.dismiss();
            }

            @Override
            public void onPageLongClick(int pageIndex) {
            }

            @Override
            public void onPageSelectionStateChanged() {
            }
        }, holders, fragment.getConfiguration(), ViewUtils.dpToPx(context, 96));
        holders.setGridAdapter(adapter);
        adapter.highlightedPosition = fragment.getPage();
        grid.setAdapter(adapter);
        dialog.show();
    }

    /** Finds the typed text in the pages' text; a tap on a result goes to its page. */
    private void showSearch(Context context, final PSPDFDocument document) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText query = new EditText(context);
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        content.addView(query);
        SearchResultAdapter.SearchHighlightStyle style = new SearchResultAdapter.SearchHighlightStyle();
        style.background = theme.backgroundColor;
        style.pageColor = theme.subtextColor;
        style.snippetColor = theme.textColor;
        style.highlightColor = 0xFFFFEB3B;
        style.focusColor = 0xDE000000;
        ListView results = new ListView(context);
        final SearchResultAdapter adapter = new SearchResultAdapter(results, style, R.layout.pspdf__search_result_item);
        results.setAdapter(adapter);
        content.addView(results);
        final Dialog dialog = dialog(context.getString(R.string.pspdf__search), content);
        results.setOnItemClickListener((parent, view, position, id) -> {
            fragment.setPage(adapter.results.get(position).pageNumber, true);
            dialog.dismiss();
        });
        query.setOnEditorActionListener((view, actionId, event) -> {
            final String text = query.getText().toString();
            Observable.fromCallable(() -> search(document, text)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(found -> {
                        adapter.results.clear();
                        adapter.results.addAll(found);
                        adapter.notifyDataSetChanged();
                    }, error -> Toast.makeText(view.getContext(), error.getMessage(), Toast.LENGTH_LONG).show());
            return true;
        });
        dialog.show();
    }

    /** Every place of the text in the pages' text, ignoring case, with a snippet around it. */
    static List<PSPDFSearchResult> search(PSPDFDocument document, String text) {
        List<PSPDFSearchResult> results = new ArrayList<>();
        Pattern pattern = Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        for (int page = 0; page < document.getPageCount() && !text.isEmpty(); page++) {
            String pageText = document.getPageText(page);
            if (pageText == null) continue;
            for (Matcher hit = pattern.matcher(pageText); hit.find(); ) {
                int start = Math.max(0, hit.start() - 20);
                int end = Math.min(pageText.length(), hit.end() + 40);
                results.add(new PSPDFSearchResult(page, new PSPDFSearchResult.PSPDFSnippet(pageText.substring(start, end).replace('\n', ' '),
                        new PSPDFSearchResult.Range(hit.start() - start, hit.end() - start))));
            }
        }
        return results;
    }
}
