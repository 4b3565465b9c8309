/*
 * Supplies a new AboutFragment as the single fragment of a SingleFragmentActivity screen.
 */
package com.renrivik.activities;

import android.support.v4.app.Fragment;

import com.renrivik.fragment.AboutFragment;

public class AboutActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
