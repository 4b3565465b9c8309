package com.pspdfkit.framework;

import com.pspdfkit.framework.views.page.PageLayout;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pspdfkit.annotations.FreeTextAnnotation;

import java.io.File;

/**
 * An edit text used to modify {@link FreeTextAnnotation}s.
 */
@SuppressLint("ViewConstructor")
public final class FreeTextEditText extends EditText implements SelectableView<FreeTextAnnotation> {
    /**
     * Default typeface, loaded once from the system fonts.
     */
    public static final Typeface DEFAULT_FONT;

    static {
        final File file = new File("/system/fonts/DroidSans.ttf");
        // When the font file is absent, DEFAULT_FONT falls back to Typeface.SANS_SERIF, so it is
        // never null.
        DEFAULT_FONT = (file.exists() ? file : null) == null ? Typeface.SANS_SERIF : Typeface.createFromFile(file);
    }

    /**
     * The callback to notify when this view is ready for display.
     */
    private OnReadyForDisplayCallback<FreeTextAnnotation> readyCallback;

    private String contents;

    private FreeTextAnnotation annotation;

    /**
     * Each instance holds its own tasks. Each keyboard request cancels whichever
     * of the two is still pending on this view.
     */
    private Runnable hideKeyboardTask;

    private Runnable showKeyboardTask;

    private final Matrix transform;
    private final FreeTextListener listener;

    /**
     * This holds whatever setSoftInputMode returned when the resize mode was enabled. Disabling
     * before any enable passes SOFT_INPUT_ADJUST_NOTHING.
     */
    private int keyboardHeight = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

    /**
     * Instantiate a new {@link FreeTextEditText} instance.
     *
     * @param context   The Context the view is running in, through which it can
     *                  access the current theme, resources, etc.
     * @param transform The transformation matrix to be used when transforming the annotation's coordinates.
     */
    public FreeTextEditText(Context context, Matrix transform, FreeTextListener listener) {
        super(context);

        this.transform = transform;
        this.listener = listener;

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Losing focus hides the keyboard unless the listener asks to keep it. With no
                // listener it is always hidden.
                if (!hasFocus && (listener == null || !listener.isKeyboardRequired())) {
                    setKeyboardVisible(false);
                }
            }
        });

        // Match the text view's transparent background style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(null);
        }

        // Remove any padding after setting the background.
        setPadding(0, 0, 0, 0);

        // Multi line text, don't show suggestions.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Don't add any additional padding.
        setIncludeFontPadding(false);

        // Allow multiple lines of text.
        setSingleLine(false);

        // Start text from top-left.
        setGravity(Gravity.TOP | Gravity.START);

        // Render text with DroidSans per default.
        setTypeface(DEFAULT_FONT);

        // Replace input that needs filtering with its filtered form.
        setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end,
                                               final Spanned dest, final int dstart, final int dend) {
                        CharSequence subsequence = source.subSequence(start, end);
                        final boolean needsFiltering = ObjectUtils.needsFiltering(subsequence);
                        // Returning null keeps the inserted range as typed. Otherwise the result
                        // of filterText replaces it.
                        return needsFiltering ? ObjectUtils.filterText(subsequence.toString()) : null;
                    }
                }
        });

        // Make sure the annotation always holds the latest text.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The annotation is updated on every keystroke, not only on deselection, so
                // readers of it see live text.
                if (annotation != null) {
                    annotation.setContents(s.toString());
                }
                if (listener != null) {
                    listener.onContentChanged();
                }
                // Reports a band about ten lines tall around the caret's line, limited to the
                // annotation's box. The rest of the box is not reported.
                if (getLayout() != null && listener != null && annotation != null) {
                    RectF bounds = annotation.getBoundingBox();
                    MatrixUtils.mapRect(bounds, transform);

                    Rect rect = new Rect();
                    final int line = getLayout().getLineForOffset(getSelectionStart());
                    getLineBounds(line, rect);

                    // We need to add the scroll offset since the coordinates returned by the layout may be off.
                    rect.offset(-getScrollX(), -getScrollY());

                    final int PADDING_LINES = 10;

                    // Example: line height 20 gives 200. With the caret line centred at 50, a box
                    // top of 100 and a bottom of 1000, top = clamp(50 + 100 - 100) = 100 and
                    // bottom = clamp(300) = 300.
                    float paddedHeight = getLineHeight() * PADDING_LINES;

                    // Clamping both edges keeps the band inside the box. A box shorter than the
                    // band is reported at the box's own height.
                    float top = GeometryUtils.clamp(rect.centerY() + bounds.top - paddedHeight/2, bounds.top, bounds.bottom);
                    float bottom = GeometryUtils.clamp(top + paddedHeight, bounds.top, bounds.bottom);

                    bounds.top = top;
                    bounds.bottom = bottom;

                    // bounds was mapped through transform to be combined with the line rect, so it
                    // goes back through flipMapRect before reporting.
                    MatrixUtils.flipMapRect(bounds, transform);
                    listener.onBoundsChanged(bounds);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //region View implementation

    @Override
    public void layout(int l, int t, int r, int b) {
        // Sync the layout params.
        int width = r - l;
        int height = b - t;
        // The view must be given PageLayout.PageLayoutParams, or this cast throws.
        PageLayout.PageLayoutParams layoutParams = (PageLayout.PageLayoutParams) getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);

        // Explicitly call measure to make sure we have our
        // desired dimensions before laying ourselves out.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // The exact-size measure above runs first, so the text layout matches the size being laid
        // out.
        super.layout(l, t, r, b);
    }

    //endregion

    // region SelectableView implementation

    @Override
    public void setAnnotation(FreeTextAnnotation annotation) {
        // The annotation must not be null. It is assigned before setText so the text watcher
        // writes into the new annotation, not the old one.
        this.annotation = annotation;
        contents = this.annotation.getContents();
        // contents is the snapshot onDeselected compares against to decide whether to write back.
        setText(contents);
        onSelected();
    }

    @Override
    public FreeTextAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public boolean isEditing() {
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onSelected() {
        if (annotation == null) {
            // We will update ourselves once the annotation is set.
            return;
        }

        applyTextStyle();

        if (readyCallback != null) {
            readyCallback.onReadyForDisplay(this);
        }
    }

    @Override
    public boolean isFinished() {
        // This call has side effects: it enables the view, focuses it, moves the caret to the end
        // and shows the keyboard. It always returns true.
        setEnabled(true);
        // Ready to edit.
        requestFocus();
        setSelection(getText().length());
        setKeyboardVisible(true);
        return true;
    }

    @Override
    public void onDeselected() {
        // Close keyboard if necessary.
        setSelection(0);
        setEnabled(false);
        clearFocus();
        setKeyboardVisible(false);

        // Write-back happens only when the text differs from the snapshot taken in setAnnotation.
        if (annotation != null) {
            String value = getText().toString();
            // Only update the annotation if the text changed.
            if (!TextUtils.equals(contents, value)) {
                PageLayout.PageLayoutParams layoutParams = (PageLayout.PageLayoutParams) getLayoutParams();
                annotation.setContents(value);
                // The view's pixel size is converted back to annotation units, the reverse of
                // applyTextStyle.
                annotation.setTextSize(MatrixUtils.unmapScaleValue(getTextSize(), transform));
                annotation.setBoundingBox(layoutParams.pageRect.getPageRect());
            }
        }
    }

    @Override
    public void setOnReadyForDisplayCallback(OnReadyForDisplayCallback<FreeTextAnnotation> callback) {
        // A null callback is ignored and the previous one is kept. The callback fires immediately,
        // and the view stays disabled until isFinished.
        if (callback != null) {
            readyCallback = callback;
            readyCallback.onReadyForDisplay(this);
            // Disable interaction until editing starts.
            setEnabled(false);
        }
    }

    private void applyTextStyle() {
        if (annotation != null) {
            setTextColor(annotation.getTextColor());
            // COMPLEX_UNIT_PX is used so the size already scaled by transform is not scaled again
            // by screen density.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, MatrixUtils.mapScaleValue(annotation.getTextSize(), transform));
        }
    }

    @Override
    public void updateMatrix(Matrix matrix) {
        // transform is the Matrix given to the constructor, so set() also changes the caller's
        // instance.
        if (!transform.equals(matrix)) {
            transform.set(matrix);
            applyTextStyle();
        }
    }

    //endregion

    //region EditText implementation

    // Listener for changes in the EditText.
    public interface FreeTextListener {
        /**
         * Called if the selection changed in the text.
         *
         * @param selStart The selection start of the EditText.
         * @param selEnd The selection end of the EditText.
         */
        void onSelectionChanged2(int selStart, int selEnd);

        /**
         * Called if the bounds of the text box should be updated.
         *
         * @param rect The new rect representing the bounds of the text box.
         */
        void onBoundsChanged(RectF rect);

        /**
         * Called once the text was changed.
         */
        void onContentChanged();

        /**
         * If true, the keyboard is not hidden when focus is lost.
         */
        boolean isKeyboardRequired();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (listener != null) {
            listener.onSelectionChanged2(selStart, selEnd);
        }
    }

    private void setKeyboardVisible(boolean show) {
        // Cancelling both tasks first means only the most recent show or hide request runs.
        removeCallbacks(showKeyboardTask);
        removeCallbacks(hideKeyboardTask);
        if (show) {
            showKeyboardTask = new Runnable() {
                @Override
                public void run() {
                    setKeyboardResizeWindow(true);
                    final FreeTextEditText editText = FreeTextEditText.this;
                    final KeyboardUtils2.OnKeyboardVisibilityListener keyboardListener = new KeyboardUtils2.OnKeyboardVisibilityListener() {
                        @Override
                        public void onKeyboardVisible(final boolean visible) {
                            // The bounds update is delayed 16 ms, roughly one frame at 60 Hz,
                            // after the keyboard visibility report.
                            ViewCompat.postOnAnimationDelayed(FreeTextEditText.this, new Runnable() {
                                @Override
                                public void run() {
                                    if (getLayout() != null && listener != null && annotation != null) {
                                        RectF bounds = annotation.getBoundingBox();
                                        MatrixUtils.mapRect(bounds, transform);

                                        Rect rect = new Rect();
                                        final int line = getLayout().getLineForOffset(getSelectionStart());
                                        getLineBounds(line, rect);

                                        // We need to add the scroll offset since the coordinates returned by the layout may be off.
                                        rect.offset(-getScrollX(), -getScrollY());

                                        final int PADDING_LINES = 10;

                                        float paddedHeight = getLineHeight() * PADDING_LINES;

                                        float top = GeometryUtils.clamp(rect.centerY() + bounds.top - paddedHeight/2, bounds.top, bounds.bottom);
                                        float bottom = GeometryUtils.clamp(top + paddedHeight, bounds.top, bounds.bottom);

                                        bounds.top = top;
                                        bounds.bottom = bottom;

                                        MatrixUtils.flipMapRect(bounds, transform);
                                        listener.onBoundsChanged(bounds);
                                    }
                                }
                            }, 16);
                        }
                    };
                    // This is true only for tablets whose smallest width is below 600. Those get
                    // SHOW_FORCED; all other devices get SHOW_IMPLICIT.
                    boolean isTablet = DeviceUtils.isTablet(editText.getContext())
                            && !DeviceUtils.isSmallestWidthAtLeast(editText.getContext(), 600);
                    KeyboardUtils2.showSoftInput(editText, isTablet
                            ? InputMethodManager.SHOW_FORCED
                            : InputMethodManager.SHOW_IMPLICIT, keyboardListener);
                 }
            };
            // Both directions wait 100 ms, so a quick hide/show pair collapses into the last
            // request.
            postDelayed(showKeyboardTask, 100);
        } else {
            hideKeyboardTask = new Runnable() {
                @Override
                public void run() {
                    setKeyboardResizeWindow(false);
                    KeyboardUtils2.hideKeyboard(FreeTextEditText.this);
                }
            };
            postDelayed(hideKeyboardTask, 100);
        }
    }
    /**
     * Enabling stores the value returned by setSoftInputMode, and disabling passes that stored
     * value back.
     */
    public void setKeyboardResizeWindow(final boolean enable) {
        if (enable) {
            keyboardHeight = KeyboardUtils2.setSoftInputMode2(getContext(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            KeyboardUtils2.setSoftInputMode2(getContext(), keyboardHeight);
        }
    }
    //endregion
}
