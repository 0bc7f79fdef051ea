package com.fenlerix.android.drabefen;

import android.os.Binder;

/**
 * Binder subclass with no members of its own; it adds nothing beyond what Binder provides.
 */
public final class MLDisplayController extends Binder {
}
