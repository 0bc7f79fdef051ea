/*
 * Turns SDK errors into HTTP POSTs to an error endpoint. The constructor builds a fixed base query
 * from the endpoint, SDK version, OS, OS version, device model, app name and app version.
 * reportError appends the URL-encoded message, stack trace, method name and parameters to a
 * pending buffer. sendPending posts the base plus that buffer on a new thread and then empties the
 * buffer, so each post carries what was reported since the last send.
 */
package com.melnovio.tracking.core.dispatch;

import android.content.Context;
import android.os.Build;

import com.melnovio.tracking.core.TrackingConfig;
import com.melnovio.tracking.environment.AppInfo;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ErrorReporter {
    StringBuilder baseQuery = new StringBuilder();
    StringBuilder pendingParams = new StringBuilder();

    /**
     * If any step throws, the stack trace is printed and the base query keeps only what was
     * appended before that step, so later posts use the shorter prefix.
     */
    public ErrorReporter(Context context) {
        try {
        	baseQuery.append(TrackingConfig.serverUrls[1]);
            baseQuery.append("trackSDKError/1.0/");
            baseQuery.append("?SDKVersion=").append(URLEncoder.encode("1.7.0"));
            baseQuery.append("&OS=").append(URLEncoder.encode("android"));
            // Missing build fields are sent as "0" because encoding null would throw and cut off
            // the rest of the prefix.
            baseQuery.append("&OSVersion=").append(URLEncoder.encode(Build.VERSION.RELEASE == null ? "0" : Build.VERSION.RELEASE));
            baseQuery.append("&deviceModel=").append(URLEncoder.encode(Build.MODEL == null ? "0" : Build.MODEL));
            baseQuery.append("&appName=").append(URLEncoder.encode(AppInfo.getAppName(context)));
            baseQuery.append("&appVersion=").append(URLEncoder.encode(AppInfo.getAppVersion(context)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendPending() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    // The prefix already starts with the index 1 server URL.
                    HttpPost post = new HttpPost(baseQuery.toString().concat(pendingParams.toString()));
                    // The buffer is emptied before the request runs, so a report whose post fails
                    // is not sent again.
                    pendingParams.delete(0, pendingParams.length());
                    client.execute(post);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public final void reportError(Throwable exception, String methodName, String methodParameters) {
        exception.printStackTrace();
        if (exception.getMessage() != null) {
            this.pendingParams.append("&ErrorString=").append(URLEncoder.encode(exception.getMessage()));
        }
        if (exception.getStackTrace() != null) {
            StackTraceElement[] st = exception.getStackTrace();
            StringBuilder sb = new StringBuilder();
            // Each frame becomes one "class:line:method" line, for example "a.B:42:run\n", and the
            // joined text is encoded as a single parameter.
            for (StackTraceElement stackTraceElement : st) {
                sb.append(stackTraceElement.getClassName()).append(":")
                        .append(stackTraceElement.getLineNumber()).append(":")
                        .append(stackTraceElement.getMethodName()).append("\n");
            }
            String stackTrace = sb.toString();
            this.pendingParams.append("&StackTrace=").append(URLEncoder.encode(stackTrace));
        }
        this.pendingParams.append("&MethodName=").append(URLEncoder.encode(methodName));
        // A null methodParameters makes encode throw after the earlier parameters have already
        // been appended.
        this.pendingParams.append("&MethodParameters=").append(URLEncoder.encode(methodParameters));
    }
}
