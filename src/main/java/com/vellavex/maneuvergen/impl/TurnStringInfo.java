/*
 * Holds the text pieces and compound flag for one turn instruction; toString prints all five
 * fields, null ones as the word null.
 */
package com.vellavex.maneuvergen.impl;

public final class TurnStringInfo {
    public boolean compound = false;
    public String triggerString = null;
    public String distanceString = null;
    public String prefixString = null;
    public String continuePrefix = null;

    public final String toString() {
        return "{ compound = " + this.compound + ", triggerString = " + this.triggerString + ", distanceString = " + this.distanceString + ", prefixString = " + this.prefixString + ", continueprefix = " + this.continuePrefix + " }";
    }
}
