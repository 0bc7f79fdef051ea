// Stand-in for the Facebook Android SDK 3.x (sign-in and Graph requests), which is not served:
// there is no Facebook app or server here, so a session is never signed in unless a test hands
// Session.onActivityResult a login result, and Graph requests answer with an error.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    /**
     * "me" is answered from the signed-in session; anything else has no server to go to.
     */
    Response executeAndWait() {
        if (session == null || !session.isOpened()) {
            return new Response(null, "Session is not open");
        }
        if ("me".equals(graphPath) && method == HttpMethod.GET) {
            return new Response(session.user, null);
        }
        return new Response(null, "No Graph server for " + method + " " + graphPath);
    }

    public static RequestAsyncTask executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted(response.getUser(), response);
            }
        });
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        return task;
    }
}
