/*
 * Holds one eagerly created, process-wide IntEventQueue that callers reach through getInstance.
 */
package com.fenlerix.android.jump.utils;

import com.fenlerix.android.util.IntEventQueue;

public final class JumpSingleton extends IntEventQueue {
    private static JumpSingleton instance = new JumpSingleton();

    private JumpSingleton() {
    }

    public static final JumpSingleton getInstance() {
        return instance;
    }
}
