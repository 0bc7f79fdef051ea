/*
 * Forwards every text change of the watched TextView to the helper's autofit from onTextChanged;
 * the before and after callbacks do nothing.
 */
package com.rennorex.android.layout;

import android.text.Editable;
import android.text.TextWatcher;

final class AutofitTextWatcher implements TextWatcher {

	final AutofitTextHelper owner;

	AutofitTextWatcher(AutofitTextHelper helper) {
		owner = helper;
	}

	public final void afterTextChanged(Editable s) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		owner.autofit();
	}
}
