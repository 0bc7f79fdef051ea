/*
 * Renders a footer row from its own layout, ignoring the parent, and fills the legal-message text
 * view with the formatted version message followed by the legal message.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

/**
 * Preference showing the application version followed by the legal message.
 */
public class FooterPreference  extends Preference {

    public FooterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // A null root is passed, so no layout parameters come from the parent.
        View view = View.inflate(getContext(), com.fenlerix.android.app.jump.R.layout.preference_footer, null);
        TextView coyoteLegalMessage = (TextView) view.findViewById(com.fenlerix.android.app.jump.R.id.coyote_legal_message);
        if (coyoteLegalMessage != null) {
            String versionName = ICoyoteNewApplication.getVersionNameCode();
            // The version message is formatted with the version name, and the legal message is
            // appended directly with no separator added.
            String message = getContext().getString(com.fenlerix.android.app.jump.R.string.coyote_version_message, versionName) + getContext().getString(com.fenlerix.android.app.jump.R.string.coyote_legal_message);
            coyoteLegalMessage.setText(message);
        }

        return view;
    }

}
