/*
 * Wraps an opaque object b and forwards each setter to a static helper picked once by SDK level
 * (16+, 15, 14, else), so every instance shares the same helper. equals and hashCode delegate to
 * b, so two wrappers around equal objects compare equal.
 */
package android.support.v4.view.a;

import android.os.Build;

public final class z {
    private static ac a;
    private final Object b;

    static {
        if (Build.VERSION.SDK_INT >= 16) {
            a = new ad();
        } else if (Build.VERSION.SDK_INT >= 15) {
            a = new ab();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new aa();
        } else {
            a = new ae();
        }
    }

    public z(Object object) {
        this.b = object;
    }

    /**
     * Builds a new wrapper around whatever object the helper's no-argument a() returns.
     */
    public static z a() {
        return new z(z.a.a());
    }

    public final void a(boolean value) {
        z.a.a(this.b, value);
    }

    /**
     * The int setters do not map by name: a→b, b→a, c→e, d→c, e→d, while f and g keep their names.
     */
    public final void a(int value) {
        z.a.b(this.b, value);
    }

    public final void b(int value) {
        z.a.a(this.b, value);
    }

    public final void c(int value) {
        z.a.e(this.b, value);
    }

    public final void d(int value) {
        z.a.c(this.b, value);
    }

    public final void e(int value) {
        z.a.d(this.b, value);
    }

    public final void f(int value) {
        z.a.f(this.b, value);
    }

    public final void g(int value) {
        z.a.g(this.b, value);
    }

    @Override
    public final int hashCode() {
        // A null b hashes to 0, consistent with equals treating two null-b wrappers as equal.
        return this.b == null ? 0 : this.b.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        z other = (z) obj;
        if (this.b == null) {
            if (other.b != null) {
                return false;
            }
        } else if (!this.b.equals(other.b)) {
            return false;
        }
        return true;
    }
}
