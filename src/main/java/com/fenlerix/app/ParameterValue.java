/*
 * Immutable pair of a text and a count.
 */
package com.fenlerix.app;

public final class ParameterValue {

    final String text;
    final int count;

    public ParameterValue(String text, int count) {
        this.text = text;
        this.count = count;
    }

    public final String getText() {
        return text;
    }

    public final int getCount() {
        return count;
    }

    @Override
    public final String toString() {
        // Example: text "speed" with count 3 gives "speed [3]"; a null text prints as "null [3]".
        return text + " [" + count + "]";
    }

}
