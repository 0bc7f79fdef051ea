/*
 * Implements a list-valued preference whose row shows the label of the selected entry and opens a
 * fragment to choose one. By default that is ListPreferenceFragment, which gets the entries, the
 * values and the current value through getExtras. Between onShow and onHide it listens for
 * shared-preference changes to its key, stores the new value, refreshes the label, reverts the
 * value if the change listener rejects it, and asks the application to sync settings. The value
 * goes into instance state only when the preference is not persistent.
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
import com.fenlerix.android.n3.app.N3Application;
import com.fenlerix.theme.ThemeManager;

public class ListPreference extends MenuPreference implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * getTextArray indexes follow this array's order: 0 is entries and 1 is entryValues.
   */
  private static final int attributes[] =
    new int[] {android.R.attr.entries, android.R.attr.entryValues, android.R.attr.defaultValue};

  protected CharSequence[] entries;
  protected CharSequence[] entryValues;
  protected String value;
  private final ThemeManager theme;

  private TextView valueView3;

  public ListPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    theme = CoyoteApplication.getInstance().getThemeManager();
    setLayoutResource(R.layout.preference_screen);

    TypedArray a = context.obtainStyledAttributes(attrs, attributes, defStyle, 0);
    entries = a.getTextArray(0);
    entryValues = a.getTextArray(1);
    a.recycle();

    initialize();
  }

  public ListPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ListPreference(Context context) {
    this(context, null);
  }

  /**
   * A hook for subclasses that runs at the end of construction, after entries and values are read.
   */
  protected void initialize() {
  }

  @Override
  public String getFragment() {
    String result = super.getFragment();
    // A fragment declared on the preference takes precedence; the list fragment is used only when
    // none is set.
    if (TextUtils.isEmpty(result)) result = ListPreferenceFragment.class.getName();
    return result;
  }

  @Override
  public Bundle getExtras() {
    Bundle extras = super.getExtras();
    // These keys are written into the preference's own extras Bundle on every call, so the
    // fragment always sees the current arrays and value.
    extras.putCharSequenceArray("ListPreference.Entries", entries);
    extras.putCharSequenceArray("ListPreference.Values", entryValues);
    extras.putCharSequence(Intent.EXTRA_TEXT, value);
    return extras;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    final String key = getKey();
    // Three keys replace the XML entries with fixed labels whose values equal the labels, so the
    // text itself is what gets persisted.
    if ("sound_theme".equals(key)) {
      entries = new String[] {"Th\u00e8me 1", "Th\u00e8me 2", "Th\u00e8me 3", "Th\u00e8me 4", "Th\u00e8me 5"};
      entryValues = entries;
    }
    else if ("sound_alert_theme".equals(key)) {
      entries = new String[] {"Th\u00e8me 1", "Th\u00e8me 2", "Th\u00e8me 3", "Th\u00e8me 4", "Th\u00e8me 5"};
        entryValues = entries;
    }
    else if ("sound_guidance_voice".equals(key)) {
      entries = new String[] {"D\u00e9faut", "Voix 2", "Voix 3", "Voix 4", "Voix 5"};
      entryValues = entries;
    }

    valueView3 = (TextView) view.findViewById(R.id.value);
    boolean emptyPreference = (entries == null || entries.length == 0 || entryValues == null || entryValues.length == 0);
    if (!emptyPreference) {  // show the current entry only when entries and values are set
      // The in-memory value is the fallback when nothing has been persisted yet.
      final String persistedValue = getPersistedString(value);
      final int currentIndex = findIndex(entryValues, persistedValue);
      // An unknown or missing value leaves the label as it was.
      if (currentIndex != -1 && currentIndex < entryValues.length) valueView3.setText(entries[currentIndex]);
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
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    // Restores the stored value or uses the default read by onGetDefaultValue; either way setValue
    // writes it back to storage.
    final String newValue = restorePersistedValue ? getPersistedString(value) : (String) defaultValue;
    setValue(newValue);
  }

  public static int findIndex(CharSequence[] entryValues, CharSequence value) {
    if (value != null && entryValues != null) {
      // The scan runs from the end, so with duplicates the last match wins: for values
      // {"a","b","a"} and "a" the result is 2. A null value or null array gives -1.
      for (int i = entryValues.length - 1; i >= 0; --i) {
        if (TextUtils.equals(entryValues[i], value)) return i;
      }
    }
    return -1;
  }

  @Override
  public final void onShow() {
    super.onShow();
    // Registering here and unregistering in onHide limits updates to while the preference is
    // shown; the two calls must stay paired.
    getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public final void onHide() {
    getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onHide();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    super.onSharedPreferenceChanged(sharedPreferences, key);
    // Changes to any other key are passed to the superclass only.
    if (TextUtils.equals(getKey(), key)) {
      final String oldValue = value;
      // A removed key reads as null and is stored as null.
      final String currentValue = sharedPreferences.getString(key, null);
      setValue(currentValue);
      if (valueView3 != null) {
        final int currentIndex = findIndex(entryValues, currentValue);
        // When the value is not among entryValues, the raw value is shown: for example "Voix 2"
        // under sound_guidance_voice finds index 1 and shows entries[1], while an unknown value
        // shows its own text.
        valueView3.setText(currentIndex != -1 && entries != null && currentIndex < entries.length ? entries[currentIndex] : currentValue);
      }
      // The new value is already persisted at this point, so a rejection persists the old value
      // again.
      if (!callChangeListener(currentValue)) setValue(oldValue);
        N3Application application = N3Application.getInstance2();
        String.format("onSharedPreferenceChanged(%s)", key);
        // Settings are synced for every change to this key, including rejected ones.
        application.syncSettings();
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // A persistent preference keeps its value in shared preferences, so no extra state is saved.
    if (isPersistent()) return superState;

    final SavedState myState = new SavedState(superState);
    myState.value = value;

    return myState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (state != null && state.getClass().equals(SavedState.class)) {
      SavedState myState = (SavedState) state;
      super.onRestoreInstanceState(myState.getSuperState());
      // Restoring also persists the restored value.
      setValue(myState.value);
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  private static class SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      @Override
      public final SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public final SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };

    String value;

    public SavedState(Parcel source) {
      super(source);
      // The value is read back in the single-string layout that writeToParcel writes after the
      // superclass state.
      this.value = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeString(value);
    }

    public SavedState(Parcelable superState) {
      super(superState);
    }
  }
}
