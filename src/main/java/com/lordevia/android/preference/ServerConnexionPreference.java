/*
 * Read-only settings row showing the server connection status reported by MonitoringManager. Like
 * the other monitored rows, it swaps its network-listener registration on every view creation and
 * attaches a ServerConnexionNetworkDetachListener. Of the listener callbacks, only onStatusChanged
 * acts: it stores the status text and posts a ServerStatusUpdateTask to the main thread.
 * onBindView shows the stored text, with the row disabled and without the next arrow.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.monitoring.MonitoringManager;
import com.fenlerix.android.monitoring.NetworkMonitorListener;
import com.fenlerix.monitoring.Network;

public class ServerConnexionPreference extends MenuPreference implements NetworkMonitorListener {

    TextView value;
    /**
     * Last status text received. It is null before the first status event, which leaves the value
     * blank on bind.
     */
    String status;
    private ImageView nextIcon;
    private boolean registered;

    public ServerConnexionPreference(Context context) {
        this(context, null);
    }

    public ServerConnexionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServerConnexionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.preference_screen);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        if(registered)
            MonitoringManager.getInstance().removeNetworkListener(this);
        View v = super.onCreateView(parent);

        value = (TextView) v.findViewById(R.id.value);
        nextIcon = (ImageView) v.findViewById(R.id.image_next);
        MonitoringManager.getInstance().addNetworkListener(this);
        registered = true;

        v.addOnAttachStateChangeListener(new ServerConnexionNetworkDetachListener(this, v));
        return v;
    }

    @Override
    protected void onBindView(View itemView) {
        super.onBindView(itemView);

        // There is no null check here, unlike RevisionBddPreference, so the layout must contain
        // both R.id.value and R.id.image_next.
        value.setText(status);
        nextIcon.setVisibility(View.GONE);
        setEnabled(false);
    }

    /**
     * Network type, signal, operator, session and traffic events are ignored; only the status
     * matters to this row.
     */
    @Override
    public final void onNetworkTypeChanged(int networkType, String networkTypeName) { }

    @Override
    public final void onSignalStrengthChanged(int signalStrength) { }

    @Override
    public final void onOperatorChanged(String operatorName) { }

    @Override
    public final void onSessionCountChanged(int sessionCount) { }

    @Override
    public final void onRxBytesChanged(int rxBytes) { }

    @Override
    public final void onTxBytesChanged(int txBytes) { }

    @Override
    public final void onStatusChanged(Network.NetworkStatus status) {
        // The field is written on the calling thread, then the task is posted to the main looper,
        // the thread that owns Android views.
        this.status = status.getStatus();
        new Handler(Looper.getMainLooper()).post(new ServerStatusUpdateTask(this));
    }
}
