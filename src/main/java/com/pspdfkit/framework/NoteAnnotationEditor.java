/*
 * Shows one note annotation in a dialog fragment where the user edits its text, picks a color and
 * an icon, shares the text or dismisses the dialog. onCreateView builds the toolbar, the text
 * field and a collapsible picker area. The picker's colors and icons come from the defaults
 * manager's note provider when one is registered, and otherwise from built-in lists. The
 * annotation can arrive before or after the views exist, so restoreAnnotation runs from both
 * onCreateView and onAnnotationRestored and returns early until both are present. Edits go
 * straight into the annotation: each keystroke sets its contents, and each color or icon tap sets
 * that property, records it with the preferences manager and refreshes the views.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsNoteIconProvider;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.sharing.DocumentSharingManager;

/**
 * Annotation editor for Note annotations.
 */
public final class NoteAnnotationEditor extends AnnotationEditorFragment {

    /**
     * Background used when the annotation's color is 0, which restoreAnnotation treats as unset.
     */
    private static final int defaultColor = Color.rgb(230, 230, 230);

    private Annotation annotation;

    /**
     * Non-null only while a picker show or hide animation started through animateVisibility is
     * running. togglePickers ignores taps during that time.
     */
    private ValueAnimator pickerAnimator;

    private ScrollView scrollView;
    private Toolbar toolbar;
    private EditText contentEditor;
    /**
     * Package-private so NoteEditorPreDrawListener can read the container and its measured height
     * when the picker expands.
     */
    LinearLayout pickerContainer;
    /**
     * Colors shown in the picker. restoreAnnotation also checks them to decide whether the edit
     * button has anything to open.
     */
    private int[] availableColors;
    private String[] iconNames = AnnotationUtils.noteIconNames;

    /**
     * Icon views are stored in the same order as they appear in {@link #iconNames} array.
     */
    private View[] iconViews;

    /**
     * Set in restoreAnnotation. It is true only when text sharing is enabled in the configuration
     * and the document grants EXTRACT; when it is false, the text watcher leaves the share item
     * alone.
     */
    private boolean textShareable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(
                R.layout.pspdf__note_annotation_editor, container);

        toolbar = (Toolbar) root.findViewById(R.id.pspdf__note_annotation_editor_toolbar);
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor);

        // The theme may supply no navigation icon, so the back arrow from resources is used
        // instead, then tinted white.
        Drawable navigationDrawable = toolbar.getNavigationIcon();
        if (navigationDrawable == null) {
            navigationDrawable = getResources().getDrawable(R.drawable.pspdf__ic_arrow_back);
        }
        toolbar.setNavigationIcon(ViewUtils.tintDrawable(navigationDrawable,
                Color.WHITE));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.pspdf__note_annotation_editor_toolbar_edit) {
                    togglePickers();
                } else if (id == R.id.pspdf__note_annotation_editor_toolbar_delete) {
                    saved = true;
                    dismiss();
                } else if (id == R.id.pspdf__note_annotation_editor_toolbar_share) {
                    DocumentSharingManager.shareText(getContext(),
                            contentEditor.getText().toString());
                }
                return true;
            }
        });

        // Tint the icons
        final Menu menu = toolbar.getMenu();
        // Icons come from the theme's annotation editing toolbar style, and each falls back to a
        // built-in drawable when the style does not set it. The array must be recycled once the
        // three ids are read.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                null, R.styleable.pspdf__AnnotationEditingToolbarIcons,
                R.attr.pspdf__annotationEditingToolbarIconsStyle, 0);
        int editIcon = typedArray.getResourceId(
                R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__editIcon,
                R.drawable.pspdf__ic_edit);
        int shareIcon = typedArray.getResourceId(
                R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__shareIcon,
                R.drawable.pspdf__ic_share);
        int deleteIcon = typedArray.getResourceId(
                R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon,
                R.drawable.pspdf__ic_delete);
        typedArray.recycle();

        Drawable tintedDrawable = ViewUtils.tintDrawable(getContext(),
                editIcon, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit)
                .setIcon(tintedDrawable);

        tintedDrawable = ViewUtils.tintDrawable(getContext(),
                shareIcon, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_share)
                .setIcon(tintedDrawable);

        tintedDrawable = ViewUtils.tintDrawable(getContext(),
                deleteIcon, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete)
                .setIcon(tintedDrawable);

        scrollView = (ScrollView) root.findViewById(R.id.pspdf__note_annotation_editor_contents_scrollview);
        contentEditor = (EditText) root.findViewById(R.id.pspdf__note_annotation_editor_contents);
        contentEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tapping into the text collapses the pickers, so the keyboard and the picker area
                // are not both open.
                if (hasFocus) {
                    hidePickers();
                }
            }
        });
        contentEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When sharing is allowed, the share item is enabled only while the text is
                // non-empty; deleting the last character, for example, dims it.
                if (textShareable) {
                    setShareEnabled(!TextUtils.isEmpty(s));
                }

                // Writes the whole text on every change. The setText call in restoreAnnotation
                // also lands here and writes the same contents back.
                if (annotation != null) {
                    annotation.setContents(contentEditor.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pickerContainer = (LinearLayout) root.findViewById(R.id.pspdf__note_annotation_editor_pickers);

        // Restores the expanded picker state saved by onSaveInstanceState. The container is shown
        // at its laid-out height, with no animation.
        if (savedInstanceState != null) {
            boolean pickerShown = savedInstanceState.getBoolean(
                    "NoteAnnotationEditor_pickerShown", false);
            if (pickerShown) {
                pickerContainer.setVisibility(View.VISIBLE);
            }
        }

        // Built-in colors apply unless the note's provider implements the color interface. In that
        // case its list replaces them, even when the list is null or empty.
        availableColors = AnnotationUtils.compactNoteColors;

        if (defaultsManager != null) {
            AnnotationDefaultsColorProvider colorProvider = defaultsManager.getAnnotationDefaultsProvider(AnnotationType.NOTE, AnnotationDefaultsColorProvider.class);
            if (colorProvider != null) {
                availableColors = colorProvider.getAvailableColors();
            }
        }

        // With no colors, the color picker is not created at all, but the icon rows below are
        // still added.
        if (availableColors != null && availableColors.length > 0) {
            final ColorPickerView picker = new ColorPickerView(getContext(), availableColors, true);
            // This local shadows the field, so the next line reaches the field through this.
            ColorPickerContainer pickerContainer =
                    new ColorPickerContainer(getContext(), picker);
            this.pickerContainer.addView(pickerContainer);
            picker.setOnColorPickedListener(new ColorPickerView.ColorPickedListener() {
                @Override
                public void onColorPicked(ColorPickerView view, int color) {
                    if (preferencesManager != null) {
                        // Inform preferences about that color.
                        preferencesManager.setColor(AnnotationType.NOTE, color);
                    }

                    // Apply this color to the current annotation.
                    annotation.setColor(color);
                    applyAnnotationColor();
                }
            });
        }

        // Get list of available icons from the default annotations manager.
        if (defaultsManager != null) {
            AnnotationDefaultsNoteIconProvider iconProvider = defaultsManager.getAnnotationDefaultsProvider(
                    AnnotationType.NOTE, AnnotationDefaultsNoteIconProvider.class);
            if (iconProvider != null) {
                // The provider's list replaces the built-in icon names; a null list gives no icons.
                String[] providedIconNames = iconProvider.getAvailableIconNames();
                iconNames = (providedIconNames != null) ? providedIconNames : new String[0];
            }
        }

        iconViews = new View[iconNames.length];
        // Icons are laid out six per row. For example, 14 names give ceil(14 / 6) = 3 rows,
        // holding indexes 0–5, 6–11 and 12–13. Each row is inserted at index row, so the rows come
        // before the color picker added above.
        for (int row = 0; row < Math.ceil(iconNames.length / 6f); row++) {
            final LinearLayout rowContainer = (LinearLayout) inflater.inflate(
                    R.layout.pspdf__note_annotation_editor_picker_row,
                    pickerContainer, false);

            pickerContainer.addView(rowContainer, row);
            for (int column = row * 6; column < Math.min(iconNames.length, (row + 1) * 6); column++) {
                final String iconName = iconNames[column];
                final int drawableResId = AnnotationUtils.getNoteIconRes(iconName);
                ImageView iconView = (ImageView) inflater.inflate(
                        R.layout.pspdf__note_annotation_editor_icon_item,
                        rowContainer, false);
                iconView.setTag(drawableResId);
                rowContainer.addView(iconView);
                // iconViews mirrors iconNames index by index, which updateIconSelection relies on.
                iconViews[column] = iconView;

                iconView.setImageResource(drawableResId);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (preferencesManager != null) {
                            // Inform preferences about that icon.
                            preferencesManager.setNoteAnnotationIcon(AnnotationType.NOTE, iconName);
                        }

                        ((NoteAnnotation) annotation)
                                .setIconName(iconName);
                        // Marks the tapped icon as selected and clears the others by comparing
                        // names.
                        updateIconSelection();
                    }
                });
            }
        }

        // Fills the views if the annotation has already arrived; otherwise onAnnotationRestored
        // does it later.
        restoreAnnotation();

        return root;
    }

    /**
     * A disabled share item is dimmed to alpha 100 out of 255 rather than hidden. The icon is set
     * back on the item so the new alpha shows.
     */
    private void setShareEnabled(boolean shareEnabled) {
        MenuItem item = toolbar.getMenu().findItem(
                R.id.pspdf__note_annotation_editor_toolbar_share);
        Drawable originalIcon = item.getIcon();
        originalIcon.setAlpha(shareEnabled ? 255 : 100);
        item.setEnabled(shareEnabled);
        item.setIcon(originalIcon);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If we're showing the picker, don't spawn the keyboard.
        if (pickerContainer.getVisibility() != View.VISIBLE) {
            // Show soft keyboard if the annotation has no contents yet.
            contentEditor.post(new Runnable() {
                @Override
                public void run() {
                    // This runs later on the UI thread, when the annotation may still be unset; in
                    // that case it returns without showing the keyboard.
                    if (annotation == null) {
                        return;
                    }

                    String contents = annotation.getContents();
                    // Only an empty note opens the keyboard, with the cursor placed at the end of
                    // the text. A note that already has text opens without it.
                    if (contents == null || contents.isEmpty()) {
                        contentEditor.requestFocus();
                        contentEditor.setSelection(contentEditor.getText().length(),
                                contentEditor.getText().length());

                        InputMethodManager imm = (InputMethodManager)
                                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(contentEditor, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDismiss(dialog);
    }

    @Override
    protected void onAnnotationRestored(Annotation annotation) {
        // Skips restoring an equal annotation a second time, so the text field and cursor are not
        // reset when the same note is delivered again.
        if (this.annotation == null || !this.annotation.equals(annotation)) {
            this.annotation = annotation;
            restoreAnnotation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same key.
        outState.putBoolean("NoteAnnotationEditor_pickerShown",
                pickerContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Derives all editor colors from the annotation color: the text gets a contrasting color, the
     * picker area a lighter overlay and the toolbar a darker one.
     */
    private void applyAnnotationColor() {
        int color = annotation.getColor();
        int lightColor = ContrastColors.getLightOverlayColor(color);
        int darkColor = ContrastColors.getDarkOverlayColor(color);
        int textColor = ContrastColors.getContrastingColor(getContext(), color);
        contentEditor.setTextColor(textColor);
        ViewUtils.setBackground(scrollView, new ColorDrawable(color));
        ViewUtils.setBackground(pickerContainer, new ColorDrawable(lightColor));
        ViewUtils.setBackground(toolbar, new ColorDrawable(darkColor));
    }

    private void restoreAnnotation() {
        if (annotation == null || contentEditor == null) {
            return;
        }

        // A color of 0 counts as no color, so such a note shows in the light gray default while
        // the annotation itself keeps 0.
        int color = (annotation.getColor() != 0) ?
                annotation.getColor() : defaultColor;
        contentEditor.setText(annotation.getContents());
        contentEditor.setTextColor(
                ContrastColors.getContrastingColor(getContext(), color));
        scrollView.setBackgroundColor(color);
        toolbar.setTitle(annotation.getSubject());
        toolbar.setBackgroundColor(ContrastColors.getDarkOverlayColor(color));

        Bundle arguments = getArguments();
        // Read-only is an argument flag; missing arguments mean the note is editable.
        boolean isReadOnly = arguments != null && arguments.getBoolean("NoteAnnotationEditor_readOnly", false);
        boolean isNoteAnnotation = annotation instanceof NoteAnnotation;

        // Pickers and delete are offered only for editable note annotations. Other annotation
        // types take the else branch and are shown read-only.
        if (!isReadOnly && isNoteAnnotation) {
            pickerContainer.setBackgroundColor(ContrastColors.getLightOverlayColor(color));
            updateIconSelection();

            // Edit is hidden only when both lists are empty or null, for example an icon provider
            // returning null together with a color provider returning an empty array.
            if ((availableColors == null || availableColors.length == 0) && (iconNames == null || iconNames.length == 0)) {
                // If there are not editable properties for this annotation, disable edit button. Those
                // can be either empty arrays or null values.
                toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            }

        } else {
            // Read-only: hide the editing actions and disable the text field.
            toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_edit)
                    .setVisible(false);
            toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_delete)
                    .setVisible(false);
            contentEditor.setEnabled(false);
        }

        // Sharing requires text sharing to be enabled in the configuration and the document
        // to permit extraction.
        MenuItem shareItem = toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_share);
        // Sharing needs both the configuration switch and the EXTRACT permission. Without the
        // switch the item is hidden; with the switch but without the permission it stays visible
        // but dimmed and disabled.
        if (configuration != null && configuration.isTextSharingEnabled()) {
            textShareable = editorState != null &&
                    editorState.permissions.clone().contains(DocumentPermission.EXTRACT);
            setShareEnabled(textShareable && !TextUtils.isEmpty(contentEditor.getText()));
        } else {
            textShareable = false;
            shareItem.setVisible(false);
        }
    }

    /**
     * Requires a NoteAnnotation; restoreAnnotation calls this only in its note branch.
     */
    private void updateIconSelection() {
        String iconName = ((NoteAnnotation) annotation).getIconName();
        for (int i = 0; i < iconNames.length; i++) {
            iconViews[i].setSelected(iconNames[i].equals(iconName));
        }
    }

    /**
     * Collapses from the current height to 0. The container becomes GONE once the animation ends.
     */
    private void hidePickers() {
        if (pickerContainer.getVisibility() == View.VISIBLE) {
            animateVisibility (pickerContainer,
                    View.GONE,
                    pickerContainer.getHeight(), 0);
        }
    }

    /**
     * Animates the view's layout height through the given values and re-lays it out on each frame.
     * The final visibility is applied only at the end, so a hiding view stays visible while it
     * shrinks.
     */
    void animateVisibility (final View view, final int visibility, int... heights) {
        pickerAnimator = ValueAnimator.ofInt(heights);
        pickerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        pickerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
                pickerAnimator = null;
            }
        });
        pickerAnimator.start();
    }

    private void togglePickers() {
        if (pickerAnimator != null) {
            return;
        }

        // To expand, the else branch dismisses the keyboard and clears the text field's focus
        // before the picker is measured.
        if (pickerContainer.getVisibility() == View.VISIBLE) {
            hidePickers();
        } else if (pickerContainer.getVisibility() != View.VISIBLE) {

            final Context context = getContext();
            final Dialog dialog = getDialog();
            if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
            }
            contentEditor.clearFocus();

            // Setting WRAP_CONTENT and VISIBLE lets the next layout measure the full picker
            // height, which the pre-draw listener then animates up from 0.
            pickerContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pickerContainer.setVisibility(View.VISIBLE);

            final View view = pickerContainer;
            view.getViewTreeObserver().addOnPreDrawListener(new ViewPreDrawListener(pickerContainer,
                    new NoteEditorPreDrawListener(this)));
        }
    }

}
