package com.lordevia.android.preference;

/**
 * Interface describing a checkable preference.
 */
public interface Checkable {

    /**
     * @return true if this checkable preference is checked, false otherwise.
     */
    public boolean isChecked();
}
