/*
 * Implements ConfigSource with an empty body, adding no members of its own.
 */
package com.fenlerix.android.app;

import com.lordevia.config.ConfigSource;

public final class DefaultConfigSource implements ConfigSource {

}
