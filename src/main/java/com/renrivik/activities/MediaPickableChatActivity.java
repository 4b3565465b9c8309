package com.renrivik.activities;

import com.renrivik.beta.R;
import com.renrivik.view.ImagePickerView;

/**
 * A signed-in screen whose chat input can show the image picker strip.
 */
public abstract class MediaPickableChatActivity extends BaseSignedInActivity {

    /**
     * Hides an open image picker. Returns true when none was showing, so Back may go on.
     */
    public boolean arePickersNotBeingShown() {
        ImagePickerView picker = (ImagePickerView) findViewById(R.id.image_picker_view);
        if (picker != null && picker.isShown()) {
            picker.animateImagePickerPreviewOut();
            return false;
        }
        return true;
    }
}
