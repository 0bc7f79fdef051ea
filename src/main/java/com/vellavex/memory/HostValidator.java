package com.vellavex.memory;

import java.util.regex.Pattern;

/** Checks the guidance host setting: a dotted IPv4 address or a host name. */
public final class HostValidator {

    /**
     * Each octet is 0 to 255. Leading zeros such as "010" are accepted.
     */
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    /**
     * Labels of 1 to 63 letters, digits or hyphens, neither starting nor ending with a hyphen. The
     * lookahead caps the whole name at 253 characters. Underscores and a trailing dot are
     * rejected.
     */
    private static final Pattern HOST_NAME = Pattern.compile("(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*");

    private HostValidator() {
    }

    public static boolean matchesHost(String host) {
        if (host == null)
            return false;
        // all-numeric names must be valid addresses
        return host.matches("[\\d.]+") ? IPV4.matcher(host).matches() : HOST_NAME.matcher(host).matches();
    }
}
