/*
 * Package-private concrete subclass of ParameterManager that adds no behaviour of its own; its
 * constructor passes the context, settings and parameters unchanged to the parent.
 */
package com.fenlerix.android.n3.app;

import android.content.Context;

import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.android.parameter.ParameterManager;
import com.fenlerix.android.parameter.PreferencesParameters;

final class ContextParameterHolder extends ParameterManager {
    ContextParameterHolder(Context context, SharedPreferencesSettings settings, PreferencesParameters parameters) {
        super(context, settings, parameters);
    }

}
