/*
 * Wraps a two-button bar inflated from login_navigator and lets its owner set each button's text
 * and listener, and the left button's visibility. The field bound to right_button is named
 * firstButton, and every right-button setter acts on it.
 */
package com.renrivik.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.beta.R;

public class LoginNavigatorView extends LinearLayout {

    @BindView(R.id.right_button) Button firstButton;

    @BindView(R.id.left_button) Button leftButton;

    public LoginNavigatorView(Context context) {
        super(context);
        initialize();
    }

    public LoginNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LoginNavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoginNavigatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // inflate attaches the layout to this view and returns it, so binding against v finds both
        // buttons among its children.
        View v = inflate(getContext(), R.layout.login_navigator, this);
        ButterKnife.bind(this, v);
    }

    public void setRightButtonListener(OnClickListener listener) {
        firstButton.setOnClickListener(listener);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setLeftButtonText(int id) {
        leftButton.setText(getContext().getString(id));
    }

    public void setRightButtonText(int id) {
        firstButton.setText(getContext().getString(id));
    }

    /**
     * Only the right button changes; the left button and this layout's own enabled state stay as
     * they are, and LoginView uses this to block or allow sign-in.
     */
    @Override
    public void setEnabled(boolean enabled) {
        firstButton.setEnabled(enabled);

    }
}
