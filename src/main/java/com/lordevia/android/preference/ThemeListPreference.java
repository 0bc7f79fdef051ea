/*
 * A preference row that shows the selected theme and opens a theme list fragment, passing the
 * current value in its extras. The value lives in a field and is persisted on every setValue.
 * Binding the row finds the downloaded theme whose key equals the persisted value and shows its
 * title. Between onShow and onHide it listens for shared preference changes to its own key, adopts
 * the new value, and reverts if the change listener rejects it. When the preference is not
 * persistent, the value is carried through saved instance state instead.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader.ThemeDownload;
import com.fenlerix.theme.ThemeManager;

import java.util.Collection;

public class ThemeListPreference extends MenuPreference implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Label view found on each bind. It stays null until the first bind, so the change handler
     * checks it.
     */
    private TextView valueView4;

    private String value;

    private final ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();

    public ThemeListPreference(Context context) {
        this(context, null);
    }

    public ThemeListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_screen);
    }

    @Override
    public String getFragment() {
        // A fragment set in the preference attributes wins; ThemeListPreferenceFragment is used
        // only when none is given.
        String fragment = super.getFragment();
        if (TextUtils.isEmpty(fragment)) {
            fragment = ThemeListPreferenceFragment.class.getName();
        }
        return fragment;
    }

    @Override
    public Bundle getExtras() {
        final Bundle extras = super.getExtras();
        // Hands the current value to the opened fragment, and a null value is put as null.
        extras.putCharSequence(Intent.EXTRA_TEXT, value);
        return extras;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        valueView4 = (TextView) view.findViewById(R.id.value);
        Collection<ThemeDownload> downloads = ThemeDownloader.getInstance(getContext()).getDownloads();
        // The field value is the fallback when nothing is stored. If no download matches, or the
        // list is null, the label keeps its previous text.
        String persistedValue = getPersistedString(value);
        if (downloads != null) {
            for (ThemeDownload download : downloads) {
                if (download.getThemeKey().equals(persistedValue)) {
                    valueView4.setText(download.getTitle());
                    break;
                }
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    public void setValue(String value) {
        this.value = value;
        persistString(value);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore the stored string is used, falling back to the field; otherwise the attribute
        // default from onGetDefaultValue is applied and persisted.
        setValue(restoreValue ? getPersistedString(value) : (String) defaultValue);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Paired with the unregister in onHide, so changes are followed only while the row is
        // shown.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onHide() {
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onHide();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (TextUtils.equals(getKey(), key)) {
            final String oldValue = value;
            final String newValue = sharedPreferences.getString(key, null);
            setValue(newValue);

            if (valueView4 != null) {
                // The raw stored string is shown here, while onBindView shows the matching
                // download's title.
                valueView4.setText(newValue);
            }

            if (!callChangeListener(newValue)) {
                // The new value was already persisted, so a rejection persists the old value
                // again.
                setValue(oldValue);
            }
            String.format("onSharedPreferenceChanged(%s)", key);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }
        final SavedState savedState = new SavedState(superState);
        savedState.value = value;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The exact class test passes states of other types, including subclasses, straight to the
        // superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.value);
    }

    static class SavedState extends Preference.BaseSavedState {
        String value;

        public SavedState(Parcel source) {
            super(source);
            // Read order must match writeToParcel: superclass state first, then the value string.
            value = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
