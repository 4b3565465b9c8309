/*
 * Provides a WebView for a login flow. Callers get the view's single AIDWebViewInitializer through
 * initializer(), configure it with chained calls, then call initialize, which installs a
 * WebViewClient and a WebChromeClient that forward page events to an AIDAuthorizationListener. If
 * asked to clear cookies and some exist, initialize first runs reset, which clears cache, history
 * and all cookies and reports back on the main thread; only then are the settings, user agent and
 * cookie applied and the URL loaded with the stored headers. When the client sees a URL the
 * listener claims, it passes it to onAIDTokenReceived and resets the view again. One DebugLogger
 * instance is shared by the view, its initializer and its client.
 */
package com.atlassian.id.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.atlassian.id.android.logging.Logger;
import com.atlassian.id.android.logging.debug.DebugLogger;
import com.atlassian.id.android.util.AndroidUtils;
import com.atlassian.id.android.util.AssertionUtils;
import com.atlassian.id.oauth2.AIDAuthorizationListener;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom WebView for Atlassian ID authentication.
 * 
 * <p>It is important to note that the {@link #loadUrl(String)} method has been 
 * overriden. If loadUrl(String) is called a warning message is logged. 
 * <p><strong>IMPORTANT:</strong> Use loadUrl(String) only when you need to load 
 * something else other than the webpage provided by Atlassian ID.
 * <p>Use this method instead:
 * <pre>
 * <code>
 * AIDWebView myWebView;
 * ...
 * myWebView.initializer().withUrl(AID_LOGIN_URL).initialize(false);
 * </code>
 * </pre>
 * 
 */
public class AIDWebView extends WebView implements ResettableWebView {
    
    /**
     * Interface that specifies the callback for when 
     * the {@link #reset(ResetCallBack)} finishes.
     * 
     */
    public interface ResetCallBack {
        
        /**
         * Called for when the {@link #reset(ResetCallBack)} 
         * method has finished its work.
         */
        void onResetComplete();
    }

	private static final String TAG = AIDWebView.class.getSimpleName();
	/**
	 * Tracks window attachment; the initializer's reset callback checks it so settings and loading
	 * are skipped once the view has left its window, for example when an asynchronous cookie
	 * cleanup finishes late.
	 */
	private boolean detached = false;
	
	/**
	 * Callback that does nothing, used when a reset needs no follow-up, as after a token URL has
	 * been handled.
	 */
	public static final ResetCallBack NO_OP_CALLBACK = new ResetCallBack() {
	    
        @Override
        public void onResetComplete() {
        }
    };
	
	public AIDWebView(final Context context) {
		super(context);
	}

	public AIDWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public AIDWebView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AIDWebView(final Context context, final AttributeSet attrs,
			final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
    @Deprecated
    @SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public AIDWebView(final Context context, final AttributeSet attrs,
                      final int defStyle, final boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		debugLogger.debug(TAG, "attached");
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}
	
	/**
	 * The warning goes through the shared logger, so it only appears once debug mode is on; the
	 * cookie lookup is likewise done only when logging is enabled, since its result feeds log
	 * output alone.
	 */
	@Override
	public void loadUrl(final String url) {
	    debugLogger.warn(TAG, String.format("'loadUrl()' called with url '%s'." 
	    		+ " This is not recommended. Please use '%s' to set the url to be loaded for this WebView.", 
	    		url,
	    		AIDWebViewInitializer.class.getName()));
	    
	    if (debugLogger.canLog()) {
		    final CookieManager cookieManager = CookieManager.getInstance();
		    final String cookie = cookieManager.getCookie(url);
	        debugLogger.debug(TAG, "Cookie present: " + (cookie != null));
		}
	    
	    super.loadUrl(url);
	}
	
	/**
	 * Header-carrying load used by the initializer; it goes straight to the superclass, so the
	 * warning in the overridden loadUrl(String) is not logged on this path.
	 */
	private void doLoadUrl(final String url, final Map<String, String> headers) {
		debugLogger.debug(TAG, "Loading url: " + url);
		
		if (debugLogger.canLog()) {
			final CookieManager cookieManager = CookieManager.getInstance();
			debugLogger.debug(TAG, "Cookie present: " + (cookieManager.getCookie(url) != null));
		}
		
	    super.loadUrl(url, headers);
	}
	
    @SuppressWarnings("deprecation")
	@SuppressLint("Override")
    @TargetApi(Build.VERSION_CODES.DONUT)
	public void onScrollChanged(int l, int t) {
    	/* Forwards the position as both the new and the old scroll position. */
        super.onScrollChanged(l, t, l, t);
    }
	
	/**
	 * Starts with logging off; AIDWebViewInitializer.withDebugMode flips it, and the same instance
	 * is passed to the initializer and the AIDWebViewClient, so one switch governs the log output
	 * of all three.
	 */
	protected final Logger debugLogger = new DebugLogger();
	
	/**
	 * Clears the cache, including disk files, and the back/forward history synchronously, then
	 * removes cookies by an SDK-specific path; on both paths resetCallBack runs later on the main
	 * thread, not before this method returns.
	 */
	@Override
	public void reset(final ResetCallBack resetCallBack) {
		this.clearCache(true);
		this.clearHistory();
		debugLogger.debug(TAG, "WebView.clearCache() called!");
		debugLogger.debug(TAG, 
		        String.format("Android SDK: version=%s, codeName=%s", Build.VERSION.SDK_INT, Build.VERSION.CODENAME));
		
		// API 21 and later use the asynchronous removeAllCookies with a completion callback; older
		// releases use the deprecated call followed by polling.
		if (AndroidUtils.checkAndroidSDKVersion(Build.VERSION_CODES.LOLLIPOP)) {
			removeCookiesLollipop(resetCallBack);
		} else {
			removeCookiesLegacy(resetCallBack);
		}
	}
	
	@SuppressWarnings("deprecation")
    private void removeCookiesLegacy(final ResetCallBack callBack) {
		debugLogger.debug(TAG, "Calling cookieManager.removeAllCookies()");
		final CookieManager cookieManager = CookieManager.getInstance();
		//This was deprecated in API level 21.
		cookieManager.removeAllCookie();
		
		//Persist the cookie removal to storage.
        debugLogger.debug(TAG, "Calling CookieSyncManager.getInstance().sync()");
        CookieSyncManager.getInstance().sync();
		
		// Poll on the thread pool until the cookies are gone or 500 ms have passed.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                // Check to see if the cookies were successfully
                // deleted.
                int timeElapsed = 0;
                debugLogger.debug(TAG, "Waiting for Cookie cleanup to finish.");
                boolean completed = checkCookiesDeleted();

                // Polls every 50 ms: while cookies remain, it sleeps at most ten times, so the
                // wait ends after about 500 ms even if hasCookies never turns false, and the
                // callback still fires.
                while (!completed && timeElapsed < 500) {
                    debugLogger.debug(TAG, "Cookie cleanup in progress, will check again in 50ms.");
                    timeElapsed += 50;
                    try {
                        // Wait for 50 ms to allow it to finish.
                        Thread.sleep(50);
                    } catch (final InterruptedException e) {
                        debugLogger.error(TAG, "Something bad happened with Thread.sleep().", e);
                        // An interrupt ends polling early; the callback below is still posted.
                        break;
                    }

                    completed = checkCookiesDeleted();
                }

                debugLogger.debug(TAG, "Cookie cleanup finished.");

                // Hands completion back to the main looper, so callers such as the initializer can
                // use the WebView on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResetComplete();
                    }
                });
            }

            private boolean checkCookiesDeleted() {
                return !cookieManager.hasCookies();
            }
        });
    }
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void removeCookiesLollipop(final ResetCallBack callBack) {
	    final CookieManager cookieManager = CookieManager.getInstance();
	    debugLogger.debug(TAG, "Calling cookieManager.removeAllCookies()");
	    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            
            @Override
            public void onReceiveValue(final Boolean hasCookies) {
                // The Boolean is removeAllCookies' result; the callback is posted to the main
                // thread whatever its value.
                debugLogger.debug(TAG, (hasCookies ? "Successfully removed all cookies." : "Failed to remove cookies."));
                
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResetComplete();
                    }
                });
            }
        });
	}
	
	/**
	 * Lazily creates one initializer per view and returns that same instance each time, so options
	 * set in an earlier chain persist. The locked flag is set here and cleared only at the end of
	 * initialize, so a second call before initialize runs throws ConcurrentModificationException;
	 * synchronized keeps the check and the set atomic across threads.
	 */
	public synchronized AIDWebViewInitializer initializer() {
	    
	    if (this.initializer == null) {
	    	this.initializer = new AIDWebViewInitializer(this, this.debugLogger);
	    }
	    
	    if (this.initializer.locked) {
	    	debugLogger.warn(TAG, "AIDWebView.initializer() called while Initializer was locked.");
	    	throw new ConcurrentModificationException("Only one thread can access an instance of '" + AIDWebViewInitializer.class.getName() + "' at a time.");
	    }
	    
	    this.initializer.locked = true;
	    
	    return this.initializer;
	}
	
	private AIDWebViewInitializer initializer;
	
	/**
	 * Collects options for one AIDWebView through chained calls that each return this, and applies
	 * them in initialize; most fields are read when initialize's callback runs, which may be after
	 * an asynchronous reset.
	 */
	public static class AIDWebViewInitializer {

		private final AIDWebView webView;
		
		private final Logger debugLogger;
		
		private AIDAuthorizationListener listener;
		
		private boolean enableJavaScript = true;
		
		private String extraUserAgentInfo;
		
		private Context context;
		
		/**
		 * Set by AIDWebView.initializer() and cleared in initialize's finally block.
		 */
		private boolean locked = false;

        private boolean ignoreSsl = false;
		
        private AIDWebViewInitializer(final AIDWebView webView, final Logger debugLogger) {
			this.webView = webView;
			this.debugLogger = debugLogger;
			// Starts with an empty map, and withHeaders ignores null, so doLoadUrl never receives
			// a null header map.
			this.headers = new HashMap<String, String>();
		}
		
		public AIDWebViewInitializer withListener(
				final AIDAuthorizationListener listener) {
			this.listener = listener;
			return this;
		}
		
		/**
		 * Changes the logger shared with the view, so it also switches logging in AIDWebView and
		 * its client, and takes effect at once rather than at initialize.
		 */
		public AIDWebViewInitializer withDebugMode(final boolean debug) {
            this.debugLogger.setCanLog(debug);
            return this;
        }
		
		private String url;
		
		public AIDWebViewInitializer withUrl(final String url) {
		    this.url = url;
            return this;
		}

		public AIDWebViewInitializer enableJavaScript(final boolean enabled) {
		    this.enableJavaScript = enabled;
		    
		    if (!enabled) {
		        debugLogger.warn(TAG, "AID login pages won't behave nicely without JavaScript enabled.");
		    }
		    
			return this;
		}
		
        /**
         * The context is kept only to read the platform default user agent when the WebView's own
         * string is empty.
         */
        public AIDWebViewInitializer withExtraUserAgentInfo(final Context context, final String extraUserAgentInfo) {
    		this.context = context;
		    this.extraUserAgentInfo = extraUserAgentInfo;
            return this;
        }

        public AIDWebViewInitializer ignoreSsl(boolean ignoreSsl) {
            this.ignoreSsl = ignoreSsl;
            return this;
        }
        
		private String cookie;
		
		public AIDWebViewInitializer withCookie(final String cookie) {
			this.cookie = cookie;
			return this;
		}
		
		private Map<String, String> headers;
		
		public AIDWebViewInitializer withHeaders(final Map<String, String> headers) {
			// A null map is ignored and the previous one kept; a non-null map is stored by
			// reference.
			if (headers != null) {
				this.headers = headers;
			}
			return this;
		}

		@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR1)
		private String getUAStringJB() {
			final String uaString = WebSettings.getDefaultUserAgent(context);
			debugLogger.debug(TAG, "Default UserAgent string is: " + uaString);
			return uaString;
		}

        /**
         * Appends the trimmed extra text after a space to the current user agent: for current "X"
         * and extra "  app/1 ", the result is "X app/1". If the current string is empty, it falls
         * back to WebSettings.getDefaultUserAgent on API 17 and later when a context was given,
         * else to the literal "Android".
         */
        private void setUserAgentString(final WebSettings webSettings) {

            if (!TextUtils.isEmpty(extraUserAgentInfo)) {
                debugLogger.debug(TAG, "Setting extra UserAgent info: " + extraUserAgentInfo);

                String uaString = webSettings.getUserAgentString();
                if (TextUtils.isEmpty(uaString)) {
                    if (context != null && AndroidUtils.checkAndroidSDKVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                        uaString = getUAStringJB();
                    } else {
                        uaString = "Android";
                    }
                }

                debugLogger.debug(TAG, "Setting UserAgent: " + uaString + " " + extraUserAgentInfo.trim());
                webSettings.setUserAgentString(uaString + " " + extraUserAgentInfo.trim());
            }
        }

		/**
		 * checkNotNull fails when no listener was set, before any client is installed; the finally
		 * block releases the lock even then, so initializer() can be called again. With
		 * clearCookies true and cookies present, settings and loading happen later in reset's
		 * main-thread callback; otherwise they run synchronously on the calling thread.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		public void initialize(final boolean clearCookies) {
	    	try {
				this.webView.setWebViewClient(new AIDWebViewClient(AssertionUtils
								.checkNotNull(this.listener, "listener is required"), 
								this.debugLogger, ignoreSsl));
				this.webView.setWebChromeClient(new AIDWebViewChromeClient(this.listener));
				
				final ResetCallBack initCallBack = new ResetCallBack() {

                    @Override
                    public void onResetComplete() {

                        if (AIDWebViewInitializer.this.webView == null || AIDWebViewInitializer.this.webView.detached) {
                            debugLogger.debug(TAG, "Was no longer attached or webview was null!");
                        } else {
                            final WebSettings webSettings = AIDWebViewInitializer.this.webView.getSettings();
                            webSettings.setSavePassword(false);

                            if (enableJavaScript) {
                                debugLogger.debug(TAG, "Enabling JavaScript for WebView.");
                                webSettings.setJavaScriptEnabled(true);
                            }
                            
                            //we only set the UserAgent if it's not empty.
                            if (!TextUtils.isEmpty(extraUserAgentInfo)) {
                                setUserAgentString(webSettings);
                            }

                            // The cookie is set inside the callback, after any reset, so the
                            // earlier removal does not wipe it, and before the URL is loaded.
                            if (!TextUtils.isEmpty(cookie)) {
                                debugLogger.debug(TAG, String.format("Setting cookie [url=%s]", url));
                                
                                if (AndroidUtils.checkAndroidSDKVersion(Build.VERSION_CODES.LOLLIPOP)) {
                                	setCookieLollipop();
                                } else {
                                	CookieManager.getInstance().setCookie(url, cookie);
                                }
                            }
                            
                            // With no URL set, the settings are still applied but nothing is
                            // loaded.
                            if (!TextUtils.isEmpty(url)) {
                            	AIDWebViewInitializer.this.webView.doLoadUrl(
                            			url, 
                            			headers);
                            }
                            
                            debugLogger.debug(TAG, "AIDWebView initialized.");
                        }
                    }
                };
                
                // Reset is skipped when no cookies exist, so cache and history are kept in that
                // case.
                if (clearCookies && CookieManager.getInstance().hasCookies()) {
                    webView.reset(initCallBack);
                } else {
                    initCallBack.onResetComplete();
                }
				
	    	} finally {
	    		debugLogger.debug(TAG, "Releasing AIDWebView.Initializer lock.");
	    		locked = false;
	    	}
		}
		
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private void setCookieLollipop() {
		    // API 21 and later variant; the outcome arrives asynchronously and is only logged.
		    CookieManager.getInstance().setCookie(url, cookie, new ValueCallback<Boolean>() {
                
                @Override
                public void onReceiveValue(final Boolean valueReceived) {
                    debugLogger.debug(TAG, (valueReceived ? "Cookie set successfully." : "Failed to set cookie."));
                }
            });
		}
	}
	
	/**
	 * Relays page load progress to the listener before the default handling.
	 */
	private static class AIDWebViewChromeClient extends WebChromeClient {
		
		private final AIDAuthorizationListener listener;
		
		private AIDWebViewChromeClient(final AIDAuthorizationListener listener) {
			this.listener = AssertionUtils.checkArgument(listener, "listener can not be null.");
		}
		
		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {
		    this.listener.onPageLoadingProgressChange(newProgress);
		    super.onProgressChanged(view, newProgress);
		}
		
	}
	
	private static class AIDWebViewClient extends WebViewClient {

		private final AIDAuthorizationListener listener;
		
		private final Logger debugLogger;

		private final boolean ignoreSsl;
		
		private AIDWebViewClient(final AIDAuthorizationListener listener, final Logger debugLogger, boolean ignoreSsl) {
			this.listener = AssertionUtils.checkArgument(listener, "listener can not be null.");
			this.debugLogger = debugLogger;
			this.ignoreSsl = ignoreSsl;
		}

		/**
		 * Returning true stops the WebView from loading the URL. That happens only when the
		 * listener claims it via shouldHandleUrl; the URL then goes to onAIDTokenReceived and the
		 * view is reset with a no-op callback. Any other URL returns false and loads normally.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			boolean result = true;
			
			debugLogger.debug(TAG, "shouldOverrideUrlLoading()");
			debugLogger.debug(TAG, String.format("url loading: %s", url));
			
			if (this.debugLogger.canLog()) {
			    final CookieManager cookieManager = CookieManager.getInstance();
			    final String cookie = cookieManager.getCookie(url);
			    debugLogger.debug(TAG, "Cookie present: " + (cookie != null));
			}
			
			if (this.listener != null && this.listener.shouldHandleUrl(url)) {
				debugLogger.debug(TAG, "Calling AIDAuthorizationListener.onAIDTokenReceived()");
				
				this.listener.onAIDTokenReceived(url);
				
				// Clear the session once the token has been handed over.
				if (view instanceof ResettableWebView) {
					((ResettableWebView) view).reset(NO_OP_CALLBACK);
				}
				
				debugLogger.debug(TAG, "shouldOverrideUrlLoading() result: true");
			} else {
				debugLogger.debug(TAG, "shouldOverrideUrlLoading() result: false");
				result = false;
			}
			
			return result;
		}

		/**
		 * Forwards the error to the listener, with the arguments reordered as failing URL,
		 * description, error code.
		 */
		@Override
		public void onReceivedError(final WebView view, final int errorCode, 
				final String description, final String failingUrl) {
			listener.onAIDConnectionError(failingUrl, description, errorCode);
		}

		/**
		 * Called for each page start; the URL and icon are not passed on to the listener.
		 */
		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap facIcon) {
			listener.onPageLoading();
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			listener.onPageLoaded();
		}

        /**
         * With ignoreSsl off, the platform's default handling is used; the flag comes from
         * AIDWebViewInitializer.ignoreSsl.
         */
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        	if (!this.ignoreSsl) {
        		super.onReceivedSslError(view, handler, error);
        	} else {
        		//the caller opted in to ignoring SSL errors.
        		handler.proceed();
        	}
        }
	}
}
