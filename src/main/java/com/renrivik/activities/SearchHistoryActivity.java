/*
 * Hosts a SearchHistoryFragment for one chat and feeds it queries typed into the toolbar field.
 * onCreate reads the chat jid from the intent and adds the fragment only on a fresh start. It then
 * installs an editor listener that hides the keyboard and runs the fragment's search when the user
 * submits.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import javax.inject.Inject;

/**
 * Searches one chat's message history; the results come from the web history search.
 */
public class SearchHistoryActivity extends BaseSignedInActivity {
    private static final String EXTRA_JID = "jid";

    @Inject RoomRepository roomRepository;
    @Inject UserRepository userRepository;
    @Inject InputMethodManager inputMethodManager;

    private String jid;

    public static Intent createIntent(Context context, String jid) {
        return new Intent(context, SearchHistoryActivity.class).putExtra(EXTRA_JID, jid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        // The jid is read before the fragment is made, since newInstance copies it into the
        // fragment's arguments.
        jid = getIntent().getStringExtra(EXTRA_JID);
        setContentView(R.layout.search_history_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the earlier fragment, so adding another
        // here would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, SearchHistoryFragment.newInstance(jid))
                    .commit();
        }

        final EditText query = (EditText) findViewById(R.id.search_query);
        query.setOnEditorActionListener((view, actionId, event) -> {
            // A submit can arrive as IME_ACTION_SEARCH or as a raw Enter key event. The event is
            // null for plain IME actions, hence the check before getKeyCode.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                inputMethodManager.hideSoftInputFromWindow(query.getWindowToken(), 0);
                SearchHistoryFragment fragment = (SearchHistoryFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
                fragment.search(query.getText().toString());
                // Returning true consumes the action; any other action returns false and gets the
                // default handling.
                return true;
            }
            return false;
        });
    }

    /**
     * Overrides the base screen's getJid with the jid from the launching intent, which is null if
     * the extra was absent.
     */
    @Override
    public String getJid() {
        return jid;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
