/*
 * Empty final class holding nothing beyond a public no-argument constructor.
 */
package com.fenlerix.android.app.res;

public final class ResourceStub
{
    public ResourceStub() {
        super();
    }
}
