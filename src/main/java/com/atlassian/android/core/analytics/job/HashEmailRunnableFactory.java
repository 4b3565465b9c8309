/*
 * Builds Runnables that produce a hashed email for analytics. Each run first looks up the hash
 * store under the given key; on a miss it hashes the email with a hasher fed by remote
 * instructions, caches the result and hands it to the listener. The listener is called at most
 * once per run, and not at all when hashing yields a blank value or throws.
 */
package com.atlassian.android.core.analytics.job;

import com.atlassian.android.core.analytics.HttpClient;
import com.atlassian.android.core.analytics.bcrypt.BcryptAnalyticsEmailHasher;
import com.atlassian.android.core.analytics.bcrypt.BcryptHashStore;
import com.atlassian.android.core.analytics.bcrypt.RemoteHashingInstructionsReader;
import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;

public class HashEmailRunnableFactory {
    public static final String TAG = "HashEmailRunnable";
    private final HashJobListener listener;

    public interface HashJobListener {
        void onHashComplete(String r);
    }

    public HashEmailRunnableFactory(HashJobListener listener) {
        this.listener = listener;
    }

    public Runnable getHashEmailRunnable(final String key, final String email, final BcryptHashStore hashStore, final HttpClient httpClient) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // A stored value for the key is reused directly, so no hasher is built and the
                    // store is not written again.
                    String unhashed = hashStore.getHash(key);
                    if (unhashed != null) {
                        listener.onHashComplete(unhashed);
                        return;
                    }
                    BcryptAnalyticsEmailHasher hasher = getBcryptAnalyticsEmailHasher(httpClient);

                    String hashedEmail = hasher.hash(email);
                    if (StringUtils.isNotBlank(hashedEmail)) {
                        hashStore.putHash(key, hashedEmail);
                        listener.onHashComplete(hashedEmail);
                    } else {
                        Sawyer.d(TAG, "Could not hash email, not sending eyeball event!");
                    }
                } catch (Exception e) {
                    Sawyer.wtf(TAG, e, "Failed to hash!");
                }
            }
        };
    }

    /**
     * Protected and called on every cache miss, so a subclass can supply a different hasher.
     */
    protected BcryptAnalyticsEmailHasher getBcryptAnalyticsEmailHasher(HttpClient httpClient) {
        return new BcryptAnalyticsEmailHasher(new RemoteHashingInstructionsReader(httpClient));
    }
}
