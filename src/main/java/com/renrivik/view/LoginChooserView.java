/*
 * Lets the user choose cloud or server login through two radio buttons and their tappable
 * subtexts, saves that choice, and builds the slide-and-fade animations for the chooser's entry
 * and exit. init injects prefs, inflates and binds the layout, wires the listeners and restores
 * the saved choice. Every click path ends in onRadioButtonClicked, which copies the cloud radio's
 * state into isCloud and the preference. The two animation builders return AnimatorSets without
 * starting them, and each recomputes heightToAnimate from the header's current height.
 */
package com.renrivik.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.pref.RenriVikPrefs;

public class LoginChooserView extends ScrollView {

    @BindView(R.id.header_subtext)
    TextView headerSubtext;
    @BindView(R.id.add_account_subtext_textview)
    TextView addAccountSubtext;
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.cloud_subtext)
    TextView cloudSubtext;
    @BindView(R.id.server_subtext)
    TextView serverSubtext;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.radio_cloud)
    RadioButton radioCloud;
    @BindView(R.id.radio_server)
    RadioButton radioServer;
    @BindView(R.id.blue_header)
    RelativeLayout header;

    @Inject
    RenriVikPrefs prefs;

    /**
     * Distance the header travels: header height minus action bar height, so a 300 px header and a
     * 56 px bar give 244.
     */
    int heightToAnimate;
    /**
     * Mirrors the cloud radio button; init replaces this true default with the saved preference.
     */
    boolean isCloud = true;

    public static final int TEXT_ANIMATION_START_DELAY_IN_MILLIS = 50;
    public static final int ALPHA_TEXT_ANIMATION_DURATION = 150;
    public static final int TOOLBAR_ANIMATION_DURATION = 200;

    public LoginChooserView(Context context) {
        super(context);
        init();
    }

    public LoginChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoginChooserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public boolean getSelection() {
        return isCloud;
    }

    /**
     * Order matters: prefs must be injected before getSavedSelectionFromPrefs reads it, and the
     * layout must be inflated and bound before listeners are attached to the bound views.
     */
    public void init() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        inflate(getContext(), R.layout.login_chooser, this);
        ButterKnife.bind(this);

        radioCloud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked();
            }
        });

        radioServer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked();
            }
        });

        cloudSubtext.setOnClickListener(subtextOnClickListener);
        serverSubtext.setOnClickListener(subtextOnClickListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            header.setElevation(getResources().getDimension(R.dimen.aid_blue_header_elevation));
        }

        getSavedSelectionFromPrefs();
    }

    /**
     * Checks exactly one radio from the stored flag, then calls onRadioButtonClicked so isCloud
     * matches it, which also writes the same value back to the preference.
     */
    private void getSavedSelectionFromPrefs() {
        radioCloud.setChecked(prefs.loginCloudAccountSelected().get());
        radioServer.setChecked(!prefs.loginCloudAccountSelected().get());
        onRadioButtonClicked();
    }

    /**
     * Builds an unstarted fade of the logo and header subtext, from alpha 0 to 1 when show is true
     * and from 1 to 0 otherwise.
     */
    private AnimatorSet showHeaderViews(boolean show) {
        float startAlphaValue;
        float endAlphaValue;
        if (show) {
            startAlphaValue = 0.0f;
            endAlphaValue = 1.0f;
        } else {
            startAlphaValue = 1.0f;
            endAlphaValue = 0.0f;
        }

        ObjectAnimator logoAnim = ObjectAnimator.ofFloat(logo, "alpha", new float[]{startAlphaValue, endAlphaValue});
        ObjectAnimator headerSubtextAnim =
                ObjectAnimator.ofFloat(headerSubtext, "alpha", new float[]{startAlphaValue, endAlphaValue});

        AnimatorSet alphaSet = new AnimatorSet();
        alphaSet.setDuration(ALPHA_TEXT_ANIMATION_DURATION);
        alphaSet.playTogether(logoAnim, headerSubtextAnim);

        return alphaSet;
    }

    /**
     * A tap on a subtext acts like a tap on its radio: the matching radio is checked and the other
     * cleared, both set explicitly so only one stays checked; a tap on the option already chosen
     * only saves the choice again.
     */
    public OnClickListener subtextOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cloud_subtext) {
                if (!radioCloud.isChecked()) {
                    radioCloud.setChecked(true);
                    radioServer.setChecked(false);
                }
            } else if (v.getId() == R.id.server_subtext) {
                if (!radioServer.isChecked()) {
                    radioServer.setChecked(true);
                    radioCloud.setChecked(false);
                }
            }
            onRadioButtonClicked();
        }
    };

    /**
     * Only the cloud radio is read; its state becomes isCloud and is saved to the preference.
     */
    public void onRadioButtonClicked() {
        isCloud = radioCloud.isChecked();
        prefs.loginCloudAccountSelected().set(isCloud);
    }

    /**
     * Builds the entrance: the header slides down from Y -heightToAnimate to 0 while the
     * add-account text and radio group fade in and move to just below it, plus the logo fade. Call
     * it after layout, since getHeight returns 0 until then.
     */
    public AnimatorSet playEnterAnimation(Context activity, int actionBarHeight) {
        heightToAnimate = this.header.getHeight() - actionBarHeight;
        AnimatorSet loginChooserAnim = new AnimatorSet();
        loginChooserAnim.setDuration(TOOLBAR_ANIMATION_DURATION);
        loginChooserAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator alphaRadioAnim = ObjectAnimator.ofFloat(radioGroup, View.ALPHA, 0f, 1f);
        ObjectAnimator alphaAddAccountAnim = ObjectAnimator.ofFloat(addAccountSubtext, View.ALPHA, 0f, 1f);
        // Only an end Y is given, so the slide starts from the view's current Y. Example: header
        // 300, bar 56, add-account text 48 high with top padding 8, radio top padding 4: the radio
        // group ends at 244 + 56 + 48 - 8 + 4 = 344, just under the text.
        ObjectAnimator radioSlideAnim = ObjectAnimator
                .ofFloat(radioGroup, View.Y, heightToAnimate + actionBarHeight +
                        addAccountSubtext.getHeight() - addAccountSubtext.getPaddingTop() + radioGroup.getPaddingTop());
        // heightToAnimate + actionBarHeight equals the header height, so the text ends at the
        // header's bottom edge, 300 in that example.
        ObjectAnimator addAccountSlideAnim = ObjectAnimator.ofFloat(addAccountSubtext, View.Y,
                heightToAnimate + actionBarHeight);
        ObjectAnimator headerSlideAnim = ObjectAnimator.ofFloat(header, View.Y, -heightToAnimate, 0);

        alphaRadioAnim.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        alphaAddAccountAnim.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        radioSlideAnim.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        addAccountSlideAnim.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        // The four text animators wait 50 ms, so the header starts moving first; everything plays
        // together under one 200 ms accelerate-decelerate set.
        loginChooserAnim.playTogether(alphaRadioAnim, alphaAddAccountAnim, radioSlideAnim, addAccountSlideAnim,
                headerSlideAnim, showHeaderViews(true));

        return loginChooserAnim;
    }

    /**
     * Reverse of the entrance: the header slides from 0 up to -heightToAnimate, and the radio
     * group and add-account text fade out and move to that same Y.
     */
    public AnimatorSet playExitAnimation(Context activity, int actionBarHeight) {
        AnimatorSet loginChooserAnim = new AnimatorSet();
        loginChooserAnim.setDuration(TOOLBAR_ANIMATION_DURATION);
        loginChooserAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        heightToAnimate = header.getHeight() - actionBarHeight;

        ObjectAnimator alphaRadioAnim = ObjectAnimator.ofFloat(radioGroup, View.ALPHA, 1f, 0f);
        ObjectAnimator alphaAddAccountAnim = ObjectAnimator.ofFloat(addAccountSubtext, View.ALPHA, 1f, 0f);
        // With a 300 px header and a 56 px bar, both views end at Y -244.
        ObjectAnimator radioSlideAnim = ObjectAnimator.ofFloat(radioGroup, View.Y, -heightToAnimate);
        ObjectAnimator addAccountSlideAnim = ObjectAnimator.ofFloat(addAccountSubtext, View.Y, -heightToAnimate);
        ObjectAnimator headerSlideAnim = ObjectAnimator.ofFloat(header, View.Y, 0, -heightToAnimate);

        alphaRadioAnim.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        alphaAddAccountAnim.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        radioSlideAnim.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        addAccountSlideAnim.setStartDelay(TEXT_ANIMATION_START_DELAY_IN_MILLIS);
        loginChooserAnim.playTogether(alphaRadioAnim, alphaAddAccountAnim, radioSlideAnim, addAccountSlideAnim,
                headerSlideAnim, showHeaderViews(false));

        return loginChooserAnim;
    }

    public View getView() {
        return this;
    }
}
