/*
 * Shows a ServerMessage either as HTML in a WebView or as plain text in a TextView. showMessage
 * picks HTML mode when getHtml is non-empty. It then builds a placeholder map that
 * replacePlaceholders applies to the HTML and, through the WebViewClient set up in onCreateView,
 * to later request URLs. onCreateView must run before showMessage, since it assigns messageText
 * and webView. isBlocking2 decides whether a click, back or Enter dismisses the message and
 * whether onStart broadcasts a server-block event. Template 5 hides the frame for two seconds with
 * a Timer that onPause and onHide cancel.
 */
package com.fenlerix.android.n3.view.message;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevia.service.SettingsBase;
import com.lordevia.service.android.MessageDigestDigester;
import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CoyoteServerMessageBoxAckIntent;
import com.fenlerix.android.app.intent.SoundIntent.SoundAction;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.utils.KeyEventListener;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;
import com.fenlerix.android.drabefen.utils.MLKeyEventController.MLAction;
import com.fenlerix.android.n3.app.N3Application;
import com.fenlerix.android.n3.service.N3Event;
import com.fenlerix.android.ui.intent.EventIntent;
import com.fenlerix.android.ui.message.MessageDisplay;
import com.fenlerix.app.message.ServerMessage;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.clock.TextFormat;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

public class ServerMessageDisplay extends MessageDisplay<ServerMessage> implements KeyEventListener {
    /**
     * True while template 5 keeps the frame invisible; the timer callback sets it back to false.
     */
    boolean frameHidden;
    private TextView messageText;
    /**
     * Null until showMessage runs in HTML mode; while it is null, replacePlaceholders returns its
     * input unchanged.
     */
    private Map<String, String> placeholders;
    /**
     * Non-null only from scheduling in template 5 until cancelHideTimer.
     */
    private Timer hideTimer;
    private ImageView iconView;
    /**
     * Cleared before each loadData so the first intercepted request gets default handling.
     */
    boolean htmlLoaded;
    WebView webView;

    public ServerMessageDisplay() {
        this.frameHidden = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener added here is removed in onPause, so each resume/pause pair leaves the
        // listener count unchanged.
        CoyoteSoundManager.sendSoundAction(SoundAction.PLAY_BIP_SERVER_MESSAGE);
        MLKeyEventController.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        // Cancelling first keeps the pending frame-restore task from running after pause; the task
        // also checks getView() for null.
        this.cancelHideTimer();
        MLKeyEventController.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    protected final void showMessage() {
        ServerMessage message = this.getMessage();
        String html = this.getMessage().getHtml();
        // A null or empty HTML string selects text mode.
        boolean useHTML = html != null && !html.isEmpty();
        if (useHTML) {
            String msgHtml = message.getHtml();
            // The cast requires the application context to be an N3Application; any other type
            // throws ClassCastException.
            N3Application application = (N3Application)this.getActivity().getApplicationContext();
            SettingsBase settings = application.getPreferences();
            String imei = application.getTelephony().getDeviceId();
            String lang = settings.getString("language");
            String partnerId = settings.getString("webServicePartnerId");
            String vsoft = settings.getString("softwareVersion");
            String webShopKey = settings.getString("webShopKey");
            // The map is rebuilt on every call, so it picks up current settings.
            this.placeholders = new HashMap();
            this.placeholders.put("$PARTNER_ID$", partnerId);
            this.placeholders.put("$IMEI$", imei);
            this.placeholders.put("$VSOFT$", vsoft);
            this.placeholders.put("$LANG$", lang);
            // Hash of the filled-in query string followed by the shop key, exposed as $HASHCODE$
            String secretForMd5 = this.replacePlaceholders("partner_id=$PARTNER_ID$&gid=$IMEI$&vsoft=$VSOFT$&lang=$LANG$") + webShopKey;
            MessageDigestDigester md = new MessageDigestDigester();
            // Hashes the platform-default-charset bytes of, e.g.,
            // "partner_id=p1&gid=123&vsoft=2&lang=enK" for partner p1, device 123, version 2,
            // language en and key K, and then hex-encodes the digest. A null key is appended as
            // the text "null", while null placeholder values become empty.
            String md5Hash = TextFormat.toHex(md.digest("MD5", secretForMd5.getBytes()));
            // Added after hashing, so the hashed string never contains the hash; the HTML gets all
            // five placeholders.
            this.placeholders.put("$HASHCODE$", md5Hash);
            String html1 = this.replacePlaceholders(msgHtml);
            // Makes the WebViewClient treat the next request as this page's own load rather than a
            // URL to rewrite.
            this.htmlLoaded = false;
            this.webView.loadData(html1, "text/html; charset=UTF-8", null);
            // onPageStarted hides the WebView again behind the loading view until onPageFinished
            // shows it.
            this.webView.setVisibility(View.VISIBLE);
            this.messageText.setVisibility(View.GONE);
        } else {
            String msgText = message.getText();
            // Horizontal text scale: 1.0, or 1.2 when blocking; templates 2, 5 and 6 multiply it
            // by 0.7, giving 0.7 or 0.84.
            float textRatio = 1.0f;
            if (this.isBlocking2()) {
                textRatio = 1.2f;
            }

            // Templates 0, 3, 4 and unknown ids leave the text as is, 1 cuts lines to 20
            // characters, and 2, 5 and 6 cut them to 30.
            switch (message.getTemplateId()) {
                case 0:
                default:
                    break;
                case 1:
                    msgText = truncateLines(msgText, 20);
                    break;
                case 2:
                    msgText = truncateLines(msgText, 30);
                    textRatio *= 0.7F;
                    break;
                case 3:
                case 4:
                    break;
                case 5:
                    // Stops the base dismiss countdown so that it restarts only once the frame is
                    // visible again.
                    this.cancelDismissTimer();
                    msgText = truncateLines(msgText, 30);
                    textRatio *= 0.7F;
                    View contentView = this.getView();
                    View frameView = contentView.findViewById(R.id.server_message_frame);
                    frameView.setVisibility(View.INVISIBLE);
                    this.frameHidden = true;
                    // Each call creates its own Timer thread; cancelHideTimer ends it.
                    this.hideTimer = new Timer();
                    // Show the frame again after two seconds, then start the dismiss timer
                    this.hideTimer.schedule(new TimerTask() {
                        @Override
                        public final void run() {
                            // TimerTask runs on the timer thread, so the view change is posted to
                            // the UI thread and is skipped if the view is already gone.
                            if (ServerMessageDisplay.this.getView() != null) {
                                ServerMessageDisplay.this.getView().post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        View contentView = ServerMessageDisplay.this.getView();
                                        View frameView = contentView.findViewById(R.id.server_message_frame);
                                        frameView.setVisibility(View.VISIBLE);
                                        ServerMessageDisplay.this.frameHidden = false;
                                        ServerMessageDisplay.this.cancelHideTimer();
                                        ServerMessageDisplay.this.startDismissTimer();
                                    }
                                });
                            }

                        }
                    }, 2000L);
                    break;
                // Last case, so no break is needed.
                case 6:
                    msgText = truncateLines(msgText, 30);
                    textRatio *= 0.7F;
            }

            // setTextScaleX stretches or squeezes glyphs horizontally only; text size is
            // unchanged.
            this.messageText.setTextScaleX(textRatio);
            this.messageText.setText(msgText);
            this.messageText.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when no timer exists, so the calls from onPause, onHide and the timer callback
     * can overlap without harm.
     */
    final void cancelHideTimer() {
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
            this.hideTimer.purge();
            this.hideTimer = null;
        }
    }

    // Keeps at most five non-empty lines, each cut to the given length
    private static String truncateLines(String text, int maxCharactersPerLine) {
        // A limit of 0 drops trailing empty strings; "\n\n" splits to an empty array and is
        // returned unchanged.
        String[] resultArray = text.split("\\n", 0);
        if (resultArray.length != 0) {
            String truncatedStr = "";

            // Only the first five split entries are examined; empty entries count toward the five
            // but add nothing, e.g. "abc\n\nlonglong" with limit 4 gives "abc\nlong".
            for(int i = 0; i < resultArray.length && i < 5; ++i) {
                (new StringBuilder(" array[")).append(i).append("] : ").append(resultArray[i]);
                int size = resultArray[i].length();
                if (size != 0) {
                    if (size > maxCharactersPerLine) {
                        truncatedStr = truncatedStr.concat(resultArray[i].substring(0, maxCharactersPerLine));
                    } else {
                        truncatedStr = truncatedStr.concat(resultArray[i]);
                    }

                    // A newline follows each kept line unless it is the last entry or the fifth,
                    // so a sixth line never leaves a trailing newline.
                    if (i < resultArray.length - 1 && i < 4) {
                        truncatedStr = truncatedStr.concat("\n");
                    }
                }
            }

            text = truncatedStr;
        }

        return text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
        // super builds the frame that getContentFrame returns, so it must run before the inflate
        // below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.isBlocking2();
        // With a non-null root, inflate attaches the layout and returns that root, so the lookups
        // below search the content frame.
        View contentView = inflater.inflate(R.layout.server_message, this.getContentFrame());
        this.messageText = (TextView)contentView.findViewById(R.id.server_message_text);
        this.webView = (WebView)contentView.findViewById(R.id.server_message_webview);
        this.iconView = (ImageView)contentView.findViewById(R.id.dialog_icon);
        this.iconView.setImageDrawable(themeManager.getDrawable("DialogServerMessage"));
        // A transparent background lets the dialog frame show behind the HTML.
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setWebViewClient(new WebViewClient() {
            private final FrameLayout loadingView;

            {
                // The loading overlay is looked up once, from the same content view, when the
                // client is built.
                this.loadingView = (FrameLayout)contentView.findViewById(R.id.server_message_loading);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself.
                return false;
            }

            // The first request is the loaded HTML itself; later URLs containing placeholders are fetched with them filled in
            @Override
            public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse resourceResponse = null;
                if (!ServerMessageDisplay.this.htmlLoaded) {
                    ServerMessageDisplay.this.htmlLoaded = true;
                    resourceResponse = super.shouldInterceptRequest(view, url);
                } else {
                    // If no placeholder occurs in the URL, the two strings are equal and no custom
                    // fetch is made.
                    String url2 = ServerMessageDisplay.this.replacePlaceholders(url);
                    if (!url.equals(url2)) {
                        try {
                            URL newUrl = new URL(url2);
                            // WebView calls shouldInterceptRequest off the UI thread, so this
                            // blocking fetch doesn't stall the UI.
                            URLConnection conn = newUrl.openConnection();
                            InputStream inputStream = conn.getInputStream();
                            // The response is always labelled text/html UTF-8, whatever the server
                            // returns.
                            resourceResponse = new WebResourceResponse("text/html", "UTF-8", inputStream);
                            (new StringBuilder("shouldInterceptRequest(")).append(url2).append(") overriden");
                        } catch (MalformedURLException e) {
                            (new StringBuilder("shouldInterceptRequest(")).append(url2).append(") MalformedURL");
                        } catch (IOException e) {
                            (new StringBuilder("shouldInterceptRequest(")).append(url2).append(") IOException");
                        }
                    }

                    // Default handling covers URLs with no placeholders and fetches that failed.
                    if (resourceResponse == null) {
                        (new StringBuilder("shouldInterceptRequest(")).append(url).append(") NOT overriden");
                        resourceResponse = super.shouldInterceptRequest(view, url);
                    }
                }

                return resourceResponse;
            }

            @Override
            public final void onPageStarted(WebView webView1, String url, Bitmap favicon) {
                ServerMessageDisplay.this.webView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onPageFinished(WebView webView, String url) {
                this.loadingView.setVisibility(View.GONE);
                ServerMessageDisplay.this.webView.setVisibility(View.VISIBLE);
            }
        });
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 2 is WebSettings.LOAD_NO_CACHE, so pages are always fetched from the network rather than
        // the cache.
        settings.setCacheMode(2);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only blocking messages send the sticky EVENT_SERVER_BLOCK broadcast, on every start.
        if (this.isBlocking2()) {
            CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
            EventIntent message = new EventIntent(N3Event.EVENT_SERVER_BLOCK);
            localBroadcastManager.sendBroadcastSticky(message);
        }

    }

    @Override
    public final boolean isCloseable() {
        // Reports closeable exactly when blocking, the opposite of hasAutoDismiss.
        return this.isBlocking2();
    }

    @Override
    protected final void onHide() {
        this.cancelHideTimer();
        // Acknowledges this message's id through a delayed broadcast once the display hides.
        CustomLocalBroadcastManager.getInstance().sendDelayed(new CoyoteServerMessageBoxAckIntent(this.getMessage().getId()));
    }

    @Override
    protected final void onContentClick() {
        if (!this.isBlocking2()) {
            this.dismiss();
        }

    }

    @Override
    protected final void onBackPressed() {
        if (!this.isBlocking2()) {
            this.dismiss();
        } else {
            // A blocking message can't be dismissed; back sends the whole task to the background
            // instead.
            this.getActivity().moveTaskToBack(true);
        }
    }

    @Override
    protected final boolean hasAutoDismiss() {
        return !this.isBlocking2();
    }

    /**
     * Each key is replaced literally by String.replace, so "$" is not special; e.g. "$LANG$-x"
     * with lang "en" becomes "en-x". HashMap order is unspecified, which matters only if a value
     * contains another key.
     */
    private String replacePlaceholders(String source) {
        if (this.placeholders != null) {
            Iterator iterator = this.placeholders.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<String, String> entry = (Entry)iterator.next();
                String value = entry.getValue();
                source = source.replace(entry.getKey(), value != null ? value : "");
            }
        }

        return source;
    }

    @Override
    public final boolean onAction(MLAction action) {
        // Every action is consumed; only a short Enter does anything, and only when the message is
        // not blocking.
        switch(action) {
            case MLActionShortEnter:
                if (!this.isBlocking2()) {
                    this.dismiss();
                }
                return true;
            default:
                return true;
        }
    }
}
