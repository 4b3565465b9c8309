/*
 * Base for screens that show one fragment in the fragment_container view. The subclass's
 * createFragment is called only when the container is empty.
 */
package com.renrivik.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renrivik.beta.R;

/**
 * A screen that shows one fragment, created once by the subclass.
 */
public abstract class SingleFragmentActivity extends BaseSignedInActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_activity);
        // After recreation the fragment manager restores the fragment into the container, so
        // adding only when none is there avoids a duplicate.
        if (getFragment() == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createFragment()).commit();
        }
    }

    /**
     * May return null right after onCreate, because commit only schedules the add transaction.
     */
    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
