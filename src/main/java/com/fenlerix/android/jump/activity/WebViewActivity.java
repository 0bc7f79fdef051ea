/*
 * Shows a portal page in a WebView, with a themed close button and an optional back button below
 * it. createLaunchIntent builds the signed launch URL that onCreate later loads, and onCreate
 * wires up the buttons, the page tracking and the loading overlay. onResume and onPause attach and
 * detach, as a pair, the theme listener, the WebView's lifecycle and a keyboard listener that
 * gives the web area the full height while the keyboard is up. Both buttons finish with RESULT_OK
 * and a "backFrom" extra, after broadcasting the passed-in close event if there is one.
 */
package com.fenlerix.android.jump.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ClickImageButton;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.n3.service.N3Event;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.intent.EventIntent;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WebViewActivity extends MenuActivity implements ThemeListener {
    /**
     * Inflated in onCreate; it must contain every view id that onCreate looks up.
     */
    private final int layoutId = R.layout.activity_jump_webview;

    private ClickImageButton closeButton;

    private ClickImageButton backButton;

    private ImageView bottomBackground;

    private WebView webView;
    /**
     * The bottom bar and web area are toggled by the keyboard callback created in onResume.
     */
    View bottomBar;
    View webArea;
    /**
     * The web area's original layout weight, read once in onCreate so it can be restored after the
     * keyboard hides.
     */
    float webAreaWeight;

    /**
     * Non-null only between onResume and onPause; onPause clears it, so each resume attaches a
     * fresh listener.
     */
    private KeyboardVisibilityListener keyboardListener;

    /**
     * Builds an intent whose "url_to_load" extra is the launch URL with device_id, partner_id and
     * hash query parameters; the device id is inserted as returned, without URL encoding.
     */
    public static Intent createLaunchIntent(Context context){
        Intent intent = new Intent(context, WebViewActivity.class);

        String deviceId = CoyoteApplication.getInstance().getTelephony().getDeviceId();

        StringBuffer queryParamsToSign = new StringBuffer();
        queryParamsToSign.append(String.format("device_id=%s", deviceId));
        queryParamsToSign.append(String.format("&partner_id=%s", "YOUR_PARTNER_ID"));

        // The signed string is the two ids joined with no separator, followed by the hash secret;
        // it is turned into bytes with the platform default charset before hashing.
        StringBuffer stringToSign = new StringBuffer();
        stringToSign.append(deviceId);
        stringToSign.append("YOUR_PARTNER_ID");

        // The hash is the MD5 of the device and partner ids followed by a shared secret
        String url = new StringBuffer(context.getString(R.string.portal_launch_url))
                .append("?")
                .append(queryParamsToSign.toString())
                .append(String.format("&hash=%s", toHexString(digest("MD5", new StringBuffer(stringToSign.toString()).append("YOUR_HASH_SECRET").toString().getBytes())))).toString();


        // The URL ends in "&hash=" followed by 32 lowercase hex characters, because an MD5 digest
        // is 16 bytes.
        intent.putExtra("url_to_load", url);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get data from intent
        Bundle bundle = getIntent().getExtras();
        // Final so that both click listeners can capture it; when openWebView is used the value is
        // null and no close broadcast is sent.
        final N3Event closeEvent = (N3Event) getIntent().getSerializableExtra("closeEvent");
        boolean showBackButton;
        // With no extras the back button is shown; with extras that lack the key, getBoolean
        // returns false and the button is hidden.
        if (bundle != null) {
            showBackButton = bundle.getBoolean("showBackButton");
        } else {
            showBackButton = true;
        }


        // Gives the window a translucent surface, to match the transparent WebView background set
        // below.
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        setContentView(layoutId);

        bottomBar = findViewById(R.id.bottom_bar);
        webArea = findViewById(R.id.webarea);
        // Must run after setContentView; the cast assumes the web area's parent is a LinearLayout.
        webAreaWeight = ((LinearLayout.LayoutParams) webArea.getLayoutParams()).weight;

        closeButton = (ClickImageButton) findViewById(R.id.close_button);
        backButton = (ClickImageButton) findViewById(R.id.back_button);
        if (showBackButton) {
            // Back and close do the same thing: send the close event if there is one, return
            // RESULT_OK with "backFrom" set to "WebViewActivity", and finish.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (closeEvent != null) {
                        CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(closeEvent));
                    }
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("backFrom","WebViewActivity");
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the bar, so the close button does not move.
            backButton.setVisibility(View.INVISIBLE);
        }

        bottomBackground = (ImageView) findViewById(R.id.bottom_background);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeEvent != null) {
                    CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(closeEvent));
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("backFrom","WebViewActivity");
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setBackgroundColor(Color.TRANSPARENT);


        // Loading overlay, shown while a page loads.
        final FrameLayout layout = (FrameLayout) findViewById(R.id.webview_loading);
        webView.setWebViewClient(new WebViewClient() {

            // This flag lives in the client, so startJob runs only for the first page started in
            // this activity, while endJob below runs after every finished page, including later
            // navigations.
            boolean pageStarted = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                final String message = String.format("onPageStarted(%s)", url);
                if (!pageStarted) {
                    Intent intent = getIntent();
                    String activityName;


                    if (intent == null) {
                        activityName = IJumpTracker.ActivityId.WebMisc.toString();
                    } else {
                        // The job name comes from the "activity.name" extra and defaults to the
                        // WebMisc id; JobId.valueOf throws IllegalArgumentException if the name
                        // matches no JobId constant.
                        activityName = intent.getExtras().getString("activity.name", IJumpTracker.ActivityId.WebMisc.toString());
                    }

                    JumpTrackerProxy.getTracker().startJob(IJumpTracker.JobId.valueOf(activityName));


                }

                pageStarted = true;
                // The overlay is shown on every page start, not only the first.
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                Intent intent = getIntent();
                String activityName;


                if (intent == null) {
                    activityName = IJumpTracker.ActivityId.WebMisc.toString();
                } else {
                    activityName = intent.getExtras().getString("activity.name", IJumpTracker.ActivityId.WebMisc.toString());
                }

                JumpTrackerProxy.getTracker().endJob(IJumpTracker.JobId.valueOf(activityName));

                // Hide the loader after a short delay
                final String message = String.format("onPageFinished(%s)", url);
                // Posting to the main looper 100 ms later keeps the overlay up briefly after the
                // page reports it has finished.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.setVisibility(View.GONE);
                    }
                }, 100);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String errorName = "unknown";
                // Maps the WebViewClient error code to readable text; codes not listed keep
                // "unknown".
                switch (errorCode) {
                    case WebViewClient.ERROR_AUTHENTICATION:
                        errorName = "User authentication failed on server"; break;
                    case WebViewClient.ERROR_BAD_URL :
                        errorName = "Malformed URL";  break;
                    case WebViewClient.ERROR_CONNECT :
                        errorName = "Failed to connect to the server"; break;
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE :
                        errorName = "Failed to perform SSL handshake"; break;
                    case WebViewClient.ERROR_FILE :
                        errorName = "Generic file error"; break;
                    case WebViewClient.ERROR_FILE_NOT_FOUND :
                        errorName = "File not found"; break;
                    case WebViewClient.ERROR_HOST_LOOKUP :
                        errorName = "Server or proxy hostname lookup failed"; break;
                    case WebViewClient.ERROR_IO :
                        errorName = "Failed to read or write to the server"; break;
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION :
                        errorName = "User authentication failed on proxy"; break;
                    case WebViewClient.ERROR_REDIRECT_LOOP :
                        errorName = "Too many redirects"; break;
                    case WebViewClient.ERROR_TIMEOUT :
                        errorName = "Connectiontimed out"; break;
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS :
                        errorName = "Too many requests during this load"; break;
                    case WebViewClient.ERROR_UNKNOWN :
                        errorName = "Generic error"; break;
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME :
                        errorName = "Unsupported authentication scheme (not basic or digest)"; break;
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME :
                        errorName = "Unsupported URI scheme"; break;
                    default: break;
                }

                String.format("onReceivedError(%s(%d), %s, %s)", errorName, errorCode, description, failingUrl);
            };

        });
        // JavaScript, DOM storage and database storage are enabled; LOAD_NO_CACHE makes every load
        // go to the network instead of the cache.
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        Intent intent = getIntent();
        // Falls back to the home URL when there is no intent or no "url_to_load" extra;
        // createLaunchIntent always sets that extra.
        String url = intent == null ? getString(R.string.portal_home_url) : intent.getExtras().getString("url_to_load", getString(R.string.portal_home_url));
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking and the theme listener are registered here and removed in onPause, so they stay
        // paired.
        JumpTrackerProxy.getTracker().trackActivity(this, IJumpTracker.ActivityId.WebMisc);
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
        if (webView != null){
            webView.onResume();
        }
        // Recreated after each pause. When the keyboard shows, the web area's weight becomes 1 and
        // the bottom bar is removed; when it hides, the saved weight and the bar come back.
        if (keyboardListener == null) {
            keyboardListener = new KeyboardVisibilityListener(this, new KeyboardVisibilityCallback() {
                @Override
                public void onKeyboardVisibilityChanged(boolean visible) {
                    LinearLayout.LayoutParams webAreaLayoutParams = (LinearLayout.LayoutParams) webArea.getLayoutParams();
                    webAreaLayoutParams.weight = visible ? 1 : webAreaWeight;
                    webArea.setLayoutParams(webAreaLayoutParams);
                    bottomBar.setVisibility(visible ? View.GONE : View.VISIBLE);
                }
            });
            // By now onCreate has called setContentView, which addListener needs in order to find
            // the content child.
            KeyboardVisibilityListener.addListener(this, keyboardListener);
        }
    }

    @Override
    protected void onPause() {
        // Undoes onResume: the keyboard listener is detached and cleared, the theme listener is
        // removed and activity tracking is ended.
        if (keyboardListener != null) {
            KeyboardVisibilityListener.removeListener(this, keyboardListener);
            keyboardListener = null;
        }
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        JumpTrackerProxy.getTracker().onActivityEnd(this);
        super.onPause();
        // The WebView is paused after the activity's own onPause, matching its resume in onResume.
        if (webView != null){
            webView.onPause();
        }
    }

    /**
     * Rebuilds the pressed and unpressed images of both buttons, and the bottom background, from
     * the current theme.
     */
    @Override
    public final void onThemeChanged(ThemeManager themeManager, String s, boolean hasStyleChanged) {
        StateListDrawable closeButtonDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("JumpMenuQuitButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("JumpMenuQuitButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        closeButton.setImageDrawable(closeButtonDrawable);
        bottomBackground.setImageDrawable(themeManager.getDrawable("JumpMenuBackground"));

        StateListDrawable backButtonDrawable = StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable("SearchBackButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable("SearchBackButton"), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
        backButton.setImageDrawable(backButtonDrawable);
    }

    /**
     * Produces two lowercase hex digits per byte: 0x0A gives "a" and is padded to "0a", and -1 is
     * masked to 255 and becomes "ff".
     */
    private static String toHexString(final byte[] bytes) {
        final StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(0xFF & bytes[i]);
            while (s.length() < 2) {
                s = "0" + s;
            }
            hexString.append(s);
        }

        return hexString.toString();
    }

    /**
     * An unsupported algorithm name is rethrown as an unchecked RuntimeException that names the
     * algorithm, so callers need no checked handling.
     */
    private static byte[] digest(final String algorithm, final byte[] bytes) {

        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(bytes);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Algorithm " + algorithm + " unsupported.");
        }
    }

}
