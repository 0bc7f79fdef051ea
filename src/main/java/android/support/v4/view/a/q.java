/*
 * Wraps a platform object in field b, creating it through a static helper chosen once by SDK level
 * (19+, 16+, else); the no-argument constructor builds b by passing this wrapper to that helper.
 * The static accessors b through e always return null or false.
 */
package android.support.v4.view.a;

import android.os.Build;

import java.util.List;

public final class q {
    private static r a;
    private final Object b;

    static {
        if (Build.VERSION.SDK_INT >= 19) {
            a = new t();
        } else if (Build.VERSION.SDK_INT >= 16) {
            a = new s();
        } else {
            a = new u();
        }
    }

    public q() {
        this.b = a.a(this);
    }

    public q(Object object) {
        this.b = object;
    }

    /**
     * Returns the wrapped object unchanged, which is null when the one-argument constructor was
     * given null.
     */
    public final Object a() {
        return this.b;
    }

    public static f b() {
        return null;
    }

    public static boolean c() {
        return false;
    }

    public static List<f> d() {
        return null;
    }

    public static f e() {
        return null;
    }
}
