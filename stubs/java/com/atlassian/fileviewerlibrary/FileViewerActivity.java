/*
 * Shows the intent's file in a PDF fragment, titled from EXTRA_TITLE; Up finishes the screen.
 */
package com.atlassian.fileviewerlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.pspdfkit.ui.PSPDFFragment;

/* Stand-in for the Atlassian file viewer library's viewer screen (not served): the PDF viewer's fragment, titled with the file name. */
public class FileViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PSPDFFragment.newInstance(getIntent().getData(), false))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
