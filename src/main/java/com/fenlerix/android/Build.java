/*
 * Final holder whose nested enum names two build kinds: Store and BetaTest.
 */
package com.fenlerix.android;

public final class Build {
    public enum Type {
        Store, BetaTest
    }
}
