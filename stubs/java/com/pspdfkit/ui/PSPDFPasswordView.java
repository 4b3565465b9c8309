package com.pspdfkit.ui;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFPasswordView extends EditText {
    public PSPDFPasswordView(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setHint("Password");
    }
}
