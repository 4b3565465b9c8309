/*
 * Holds content shared into the app (text, a subject and an optional stream URI) along with the
 * JID of the chat that will receive it. The Intent constructor reads the standard Android send
 * extras and leaves the target null until setTargetJid is called. isStream reports whether a
 * stream URI was attached.
 */
package com.renrivik.model;

import android.content.Intent;
import android.net.Uri;

public class PendingShare {
    private final Uri streamUri;
    private final String text;
    private final String subject;
    /**
     * This field is the only non-final one, because the Intent path creates the share before a
     * destination is chosen.
     */
    private String targetJid;

    public PendingShare(Uri streamUri, String text, String subject, String targetJid) {
        this.streamUri = streamUri;
        this.text = text;
        this.subject = subject;
        this.targetJid = targetJid;
    }

    public PendingShare(Intent intent) {
        this.text = intent.getStringExtra(Intent.EXTRA_TEXT);
        this.subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        this.streamUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    public String getTargetJid() {
        return targetJid;
    }

    public void setTargetJid(String targetJid) {
        this.targetJid = targetJid;
    }

    public Uri getStreamUri() {
        return streamUri;
    }

    public String getText() {
        return text;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isStream() {
        return streamUri != null;
    }
}
