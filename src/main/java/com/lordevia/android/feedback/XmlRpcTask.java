package com.lordevia.android.feedback;

import android.os.AsyncTask;

/**
 * Returns null for anything but three arguments; with three it throws, so get() surfaces an
 * ExecutionException.
 */
final class XmlRpcTask extends AsyncTask<Object, Void, Object> {
    @Override
    protected final Object doInBackground(Object[] args) {
        if ((args == null) || (args.length != 3)) {
            return null;
        } else {
            throw new UnsupportedOperationException("XMLRPC business has been removed since it is useless");
        }
    }
}
