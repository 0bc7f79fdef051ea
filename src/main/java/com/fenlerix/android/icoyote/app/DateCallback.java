/*
 * Receives the outcome of a date check: a success flag and the date obtained, which
 * DateCheckThread leaves null until some check has succeeded.
 */
package com.fenlerix.android.icoyote.app;

import java.util.Date;

interface DateCallback {
	void onDateResult(boolean success, Date date);
}
