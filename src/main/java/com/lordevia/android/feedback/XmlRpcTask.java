package com.lordevia.android.feedback;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns null for anything but three arguments; with three it answers with an "error" reply, as
 * the XML-RPC business is gone, so every activation and status check is refused.
 */
final class XmlRpcTask extends AsyncTask<Object, Void, Object> {
    @Override
    protected final Object doInBackground(Object[] args) {
        if ((args == null) || (args.length != 3)) {
            return null;
        } else {
            Map<String, Object> reply = new HashMap<String, Object>();
            reply.put("error", "XMLRPC business has been removed since it is useless");
            return reply;
        }
    }
}
