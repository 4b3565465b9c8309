/*
 * Produces a hex MD5 digest of a list of version/id pairs, or "" for a null or empty list.
 */
package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.hipstor.model.VersionIDPair;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VersionHasher {

    public static final String TAG = VersionHasher.class.getSimpleName();

    public String createVersionHash(List<VersionIDPair> knownEntries) {
        if (knownEntries == null || knownEntries.isEmpty()) {
            return "";
        } else {
            // Sorts the caller's list in place, so the same entries in any order give the same
            // hash.
            Collections.sort(knownEntries);
            // Uses each entry's toString, comma-separated.
            String result = StringUtils.join(knownEntries, ',');
            String md5Hash = "";
            try {
                // Hashes the UTF-8 bytes of the joined text and turns the digest into text through
                // Hexer.encodeHex.
                md5Hash = new String(Hexer.encodeHex(getMessageDigestInstance().digest(result.getBytes(Charset.forName("UTF-8")))));
            } catch (NoSuchAlgorithmException e) {
                Sawyer.e(TAG, e, "No Such Algorithm exception thrown in VersionHasher");
            }
            // If MD5 is unavailable the error is logged and "" is returned.
            return md5Hash == null ? "" : md5Hash;
        }
    }

    private MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5");
    }
}
