/*
 * Menu-style settings row. When clicked, it asks the hosting settings activity to show its
 * question and then notifies the sound manager that settings changed. Its next-arrow image is
 * hidden on every bind.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.activity.settings.SettingsActivity;

public class ReinitializePreference extends MenuPreference {

    private ImageView nextIcon2;

    public ReinitializePreference(Context context) {
        this(context, null);
    }

    public ReinitializePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReinitializePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.preference_screen);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);

        nextIcon2 = (ImageView) v.findViewById(R.id.image_next);
        return v;
    }

    @Override
    protected void onBindView(View itemView) {
        super.onBindView(itemView);

        // nextIcon2 is set by onCreateView, which Android runs before the first bind of a new row
        // view.
        nextIcon2.setVisibility(View.GONE);
    }

    @Override
    protected void onClick() {
        // Throws ClassCastException if the preference is hosted by any context other than
        // SettingsActivity.
        SettingsActivity activity = (SettingsActivity) getContext();
        activity.showQuestion();
        CoyoteSoundManager.onSettingsChanged();
    }
}
