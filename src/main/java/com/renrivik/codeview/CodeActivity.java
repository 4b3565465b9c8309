/*
 * Hosts the full-screen code viewer for one message. It reads the address and message cache id
 * from its launch intent, builds a CodeFragment for that cache id, and hands menu creation and
 * item selection to the fragment. createIntent is the way to build a launch intent carrying both
 * extras.
 */
package com.renrivik.codeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.renrivik.activities.SingleFragmentActivity;

public class CodeActivity extends SingleFragmentActivity {
    private static final String EXTRA_JID = "jid";
    private static final String EXTRA_CACHE_ID = "cacheId";

    private String jid;
    private String msgCacheId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so any getJid or createFragment call made
        // during base-class setup sees the fields already set. An intent without extras throws
        // here.
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        jid = extras.getString(EXTRA_JID);
        msgCacheId = extras.getString(EXTRA_CACHE_ID);

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getJid() {
        return jid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment inflates and tints its own menu. Returning true makes the menu display.
        getFragment().onCreateOptionsMenu(menu, getMenuInflater());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return getFragment().onOptionsItemSelected(item);
    }

    /**
     * Puts both extras under the same keys that onCreate reads back.
     */
    public static Intent createIntent(Context context, String jid, String msgCacheId) {
        Intent i = new Intent(context, CodeActivity.class);
        i.putExtra(EXTRA_JID, jid);
        i.putExtra(EXTRA_CACHE_ID, msgCacheId);

        return i;
    }

    @Override
    public Fragment createFragment() {
        return CodeFragment.newInstance(msgCacheId);
    }
}
