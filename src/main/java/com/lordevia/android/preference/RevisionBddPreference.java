/*
 * Read-only settings row showing the alert database version. Each time its view is created, it
 * registers with MonitoringManager as an alert-database listener, replacing any earlier
 * registration, and attaches a RevisionBddAlertDetachListener. When the database reports ready,
 * the version text is built and shown.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.monitoring.AlertDatabaseListener2;
import com.fenlerix.android.monitoring.MonitoringManager;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;

public class RevisionBddPreference extends MenuPreference implements AlertDatabaseListener2 {

    /**
     * Null until onAlertDatabaseReady runs; TextView.setText(null) then shows empty text.
     */
    private String version;
    TextView value;
    private ImageView nextIcon;

    private boolean registered;

    public RevisionBddPreference(Context context) {
        this(context, null);
    }

    public RevisionBddPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevisionBddPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.preference_screen);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        if (registered)
            MonitoringManager.getInstance().removeAlertListener(this);
        View v = super.onCreateView(parent);

        value = (TextView) v.findViewById(R.id.value);
        nextIcon = (ImageView) v.findViewById(R.id.image_next);
        MonitoringManager.getInstance().addAlertListener(this);
        registered = true;

        v.addOnAttachStateChangeListener(new RevisionBddAlertDetachListener(this, v));
        return v;
    }

    @Override
    protected void onBindView(View itemView) {
        super.onBindView(itemView);

        // The row is disabled and its arrow hidden only once the value view exists.
        if (value != null) {
            value.setText(version);
            nextIcon.setVisibility(View.GONE);
            setEnabled(false);
        }
    }

    @Override
    public final void onAlertDatabaseReady(AlertDatabaseModel databaseModel) {
        // For example, getOtherVersion returning 12 gives "v12". The string is kept in the field
        // so later binds show it again.
        version = "v" + String.valueOf(databaseModel.getOtherVersion());
        value.setText(version);
    }
}
