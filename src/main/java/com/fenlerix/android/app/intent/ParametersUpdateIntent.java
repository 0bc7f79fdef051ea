/*
 * Sends a list of parameter models as a parcelable list extra. The action string comes from Type
 * and tells server-driven updates apart from other updates.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;
import android.os.Parcelable;

import com.fenlerix.android.parameter.ParameterModel;

import java.util.ArrayList;
import java.util.List;

public class ParametersUpdateIntent extends Intent {

    public enum Type {
        SERVER_UPDATE("ParametersIntentServerUpdate"),
        UPDATE("ParametersIntentUpdate");

        /**
         * Holds the action string that the constructor passes to the Intent.
         */
        final String name;

        Type(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }
    }

    public ParametersUpdateIntent(Type type, List<ParameterModel> parameters) {
        super(type.getName());
        // The list must be an ArrayList at run time or this cast throws ClassCastException; the
        // entries are written under "param".
        putParcelableArrayListExtra("param", (ArrayList<? extends Parcelable>) parameters);
    }// end constructor

}
