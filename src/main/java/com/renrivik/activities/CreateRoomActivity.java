/*
 * Supplies the fragment from CreateRoomFragment.newInstance as the single fragment of a
 * SingleFragmentActivity screen.
 */
package com.renrivik.activities;

import android.support.v4.app.Fragment;

import com.renrivik.fragment.CreateRoomFragment;

public class CreateRoomActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return CreateRoomFragment.newInstance();
    }
}
