/*
 * Settings row for the Facebook link. On bind it shows either the connected user's name or a
 * "connect to" prompt. Tapping the row starts a login when not connected, and tapping the arrow
 * icon disconnects. All three paths go through the SocialController singleton and leave the row as
 * it is while that is null. After a login or a logout the row redraws itself and the new state is
 * sent to the tracker.
 */
package com.fenlerix.android.icoyote.facebook;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.tracking.JumpTrackerProxy;

public class FacebookPreference extends Preference {
    /**
     * View from the latest bind, kept so the login callback in onClick can redraw the row.
     */
    View rootView;

    public FacebookPreference(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    public FacebookPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each bind rewires the arrow's listener to the freshly bound view, so a click redraws the
     * view it belongs to.
     */
    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        this.rootView = view;
        refreshView(view);
        ((ImageView) view.findViewById(R.id.facebook_settings_arrow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                SocialController instance = SocialController.getInstance();
                if (instance != null) {
                    if (instance.isConnected(SocialController.SocialNetworkType.FACEBOOK)) {
                        instance.disconnect(SocialController.SocialNetworkType.FACEBOOK);
                        SocialController.saveEnabledFlag(SocialController.SocialNetworkType.FACEBOOK);
                        FacebookPreference.this.refreshView(view);
                        JumpTrackerProxy.getTracker().trackProperty("facebook", Boolean.valueOf(false));
                    }
                    // Runs on every arrow click, connected or not, writing false to
                    // facebook_enabled so the controller does not reconnect Facebook when its
                    // thread next starts.
                    SocialController.saveEnabledFlag(SocialController.SocialNetworkType.FACEBOOK);
                }
            }
        });
    }

    /**
     * When connected, the title reads "connected as" at the bottom with weight 1, and the summary
     * shows the name once it is fetched. When not connected, the title asks to connect, is centred
     * vertically with weight 2, and the summary is hidden.
     */
    final void refreshView(View view) {
        final TextView textView = (TextView) view.findViewById(R.id.facebook_title);
        final TextView textView2 = (TextView) view.findViewById(R.id.facebook_summary);
        SocialController instance = SocialController.getInstance();
        if (instance != null) {
            if (instance.isConnected(SocialController.SocialNetworkType.FACEBOOK)) {
                textView.setText(R.string.sn_settings_connected_as);
                textView.setGravity(Gravity.BOTTOM);
                textView2.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) textView.getLayoutParams()).weight = 1.0f;
                instance.fetchUserInfo(SocialController.SocialNetworkType.FACEBOOK, new UserInfoCallback() {
                    @Override
                    public final void onUserInfo(Bundle bundle) {
                        // When the lookup found no user the bundle has no "name", so getString
                        // returns null here.
                        textView2.setText(bundle.getString("name"));
                    }
                });
                return;
            }
            textView.setText(getContext().getString(R.string.sn_settings_connect_to, getContext().getString(R.string.sn_facebook_title)));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView2.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).weight = 2.0f;
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        SocialController instance = SocialController.getInstance();
        // A login starts only when not connected; a failed login leaves the row unchanged.
        if (instance != null && !instance.isConnected(SocialController.SocialNetworkType.FACEBOOK)) {
            instance.connect(SocialController.SocialNetworkType.FACEBOOK, new LoginCallback() {
                @Override
                public final void onLoginSucceeded() {
                    JumpTrackerProxy.getTracker().trackProperty("facebook", Boolean.valueOf(true));
                    FacebookPreference.this.refreshView(rootView);
                }

                @Override
                public final void onLoginFailed(String message) {
                }
            });
        }
    }
}
