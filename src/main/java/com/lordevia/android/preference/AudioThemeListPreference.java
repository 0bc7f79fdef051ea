/*
 * A preference row that holds one audio theme key as a persisted string and opens a theme list
 * fragment to choose it. When bound, it looks up the persisted key among the downloader's theme
 * downloads and shows the title of the matching download in the value view. While shown, it
 * listens for shared preference changes, so a key written elsewhere updates the held value and the
 * displayed text, and the old value returns if the change listener rejects the new one. When the
 * preference is not persistent, the value survives state saves through a SavedState parcel.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader.ThemeDownload;
import com.fenlerix.theme.ThemeManager;

import java.util.Collection;

public class AudioThemeListPreference extends MenuPreference implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Current theme key. It is also passed to the fragment as the text extra and serves as the
     * fallback default for getPersistedString.
     */
    private String value;
    /**
     * Assigned on each bind and null before the first bind, so the change handler checks it before
     * use.
     */
    private TextView valueView2;
    private final ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();

    public AudioThemeListPreference(Context context) {
        this(context, (AttributeSet) null);
    }

    public AudioThemeListPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AudioThemeListPreference(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setLayoutResource(R.layout.preference_screen);
    }

    public String getFragment() {
        String fragment = super.getFragment();
        // Used only when no fragment was set on the preference, so opening it still reaches the
        // theme list.
        return TextUtils.isEmpty(fragment) ? AudioThemeListPreferenceFragment.class
                                               .getName() : fragment;
    }

    public Bundle getExtras() {
        Bundle extras = super.getExtras();
        // The fragment reads this extra in onCreate as the chosen key and uses it to preselect a
        // row.
        extras.putCharSequence("android.intent.extra.TEXT", this.value);
        return extras;
    }

    protected void onBindView(View view) {
        String persistedString;
        super.onBindView(view);
        this.valueView2 = (TextView) view.findViewById(R.id.value);
        Collection<ThemeDownload> downloads = AudioThemeDownloader.getInstance(getContext())
                                                  .getDownloads();
        // The held value is the default when nothing has been stored yet.
        persistedString = getPersistedString(this.value);
        if (downloads == null) {
            return;
        }
        // The first download with a matching key sets the text. If none matches, the value view
        // keeps whatever text it already had.
        for (ThemeDownload themeDownload : downloads) {
            if (themeDownload.getThemeKey().equals(persistedString)) {
                this.valueView2.setText(themeDownload.getTitle());
                return;
            }
        }
    }

    protected Object onGetDefaultValue(TypedArray typedArray, int n) {
        // Reads the default value attribute as a string, which is null when the attribute is
        // absent.
        return typedArray.getString(n);
    }

    public void setValue(String value) {
        this.value = value;
        // Each call writes the value through persistString, which keeps the field and storage in
        // step when the preference is persistent.
        this.persistString(value);
    }

    protected void onSetInitialValue(boolean b, Object o) {
        // On restore, the stored key is kept, with the current value as fallback. Otherwise the
        // XML default is adopted and persisted.
        this.setValue(b ? this.getPersistedString(this.value) : ((String) o));
    }

    @Override
    public final void onShow() {
        super.onShow();

        // Paired with the unregister call in onHide, so change callbacks arrive only while the
        // preference is shown.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onHide() {
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onHide();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final
    String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // Only changes to this preference's own key are handled.
        if (TextUtils.equals(getKey(), key)) {
            final String oldValue = this.value;
            final String updatedValue = sharedPreferences.getString(key, null);
            this.setValue(updatedValue);

            if (valueView2 != null) {
                // The raw key is shown here, whereas onBindView shows the matching download's
                // title.
                this.valueView2.setText(updatedValue);
            }
            // The new value is stored before the listener is asked. A veto writes the previous key
            // back through setValue.
            if (!callChangeListener(updatedValue)) {
                this.setValue(oldValue);
            }

            String.format("onSharedPreferenceChanged(%s)", key);
        }
    }

    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // A persistent preference gets its value back from storage in onSetInitialValue, so only a
        // non-persistent one needs it in the parcel.
        if (!isPersistent()) {
            SavedState myState = new SavedState(superState);
            myState.value = this.value;
            superState = myState;
        }

        return superState;
    }

    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Exact class comparison rather than instanceof, so only states built by
        // onSaveInstanceState are unwrapped. Any other state goes straight to the superclass.
        if (parcelable != null && parcelable.getClass()
                .equals(SavedState.class)) {
            SavedState myState = (SavedState) parcelable;
            super.onRestoreInstanceState(myState.getSuperState());
            this.setValue(myState.value);
        } else {
            super.onRestoreInstanceState(parcelable);
        }
    }

    /**
     * Parcel layout is the superclass state followed by one string. The read in the Parcel
     * constructor must stay in the same order as writeToParcel.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public final SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public final SavedState[] newArray(int n) {
                return new SavedState[n];
            }
        };
        String value;

        public SavedState(Parcel parcel) {
            super(parcel);
            this.value = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int n) {
            super.writeToParcel(parcel, n);
            parcel.writeString(this.value);
        }

        /**
         * Used when saving; onSaveInstanceState fills in value afterwards.
         */
        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }
    }
}
