/*
 * Groups the parameters of one route request, which NavigationApp passes with the destination to
 * GuidanceModel.setDestination. All fields are final and set once by the constructor. equals and
 * hashCode cover six of the seven fields and leave out destinationAddress, so two keys that differ
 * only there are equal and hash alike.
 */
package com.vellavex.navigation.main;

import com.vellavex.maplib.HybridMode;
import com.vellavex.route.RouteMode;
import com.vellavex.route.RouteOption;
import com.vellavex.route.Units;

import java.util.Set;

public final class RouteRequestKey {
    public final Units units;
    public final RouteMode routeMode;
    /**
     * Stored as passed in; later changes to that set change this key's hashCode and equals
     * results.
     */
    public final Set<RouteOption> routeOptions;
    public final HybridMode hybridMode;
    public final HybridMode fallbackHybridMode;
    public final String startAddress;
    public final String destinationAddress;

    public RouteRequestKey(final Units units, final RouteMode routeMode,
            final Set<RouteOption> routeOptions,
            final HybridMode hybridMode,
            final HybridMode fallbackHybridMode,
            final String startAddress,
            final String destinationAddress) {
        super();
        this.units = units;
        this.routeMode = routeMode;
        this.routeOptions = routeOptions;
        this.hybridMode = hybridMode;
        this.fallbackHybridMode = fallbackHybridMode;
        this.startAddress = startAddress;
        this.destinationAddress = destinationAddress;
    }

    @Override
    public final int hashCode() {
        // Folds startAddress, hybridMode, routeMode, routeOptions, fallbackHybridMode and units
        // with multiplier 31, counting null as 0; with every field null the result is 31^6 =
        // 887503681. Overflow wraps as ordinary int arithmetic.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + (this.startAddress == null ? 0 : this.startAddress.hashCode());
        result = prime * result
                + (this.hybridMode == null ? 0 : this.hybridMode.hashCode());
        result = prime * result
                + (this.routeMode == null ? 0 : this.routeMode.hashCode());
        result = prime * result
                + (this.routeOptions == null ? 0 : this.routeOptions.hashCode());
        result = prime
                * result
                + (this.fallbackHybridMode == null ? 0 : this.fallbackHybridMode
                        .hashCode());
        result = prime * result
                + (this.units == null ? 0 : this.units.hashCode());
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so this exact-class test only rejects objects of other types.
        if (getClass() != obj.getClass()) {
            return false;
        }
        RouteRequestKey other = (RouteRequestKey) obj;
        // Identical references, including both null, pass; null here against non-null there fails;
        // otherwise String.equals decides.
        if (this.startAddress != other.startAddress) {
            if (this.startAddress == null) {
                return false;
            } else if (!this.startAddress.equals(other.startAddress)) {
                return false;
            }
        }
        // hybridMode, routeMode, fallbackHybridMode and units are compared by reference, not
        // equals(), so distinct but equal instances make the keys unequal.
        if (this.hybridMode != other.hybridMode) {
            return false;
        } else if (this.routeMode != other.routeMode) {
            return false;
        } else if (this.routeOptions != other.routeOptions) {
            if (this.routeOptions == null) {
                return false;
            } else if (!this.routeOptions.equals(other.routeOptions)) {
                return false;
            }
        }
        if (this.fallbackHybridMode != other.fallbackHybridMode) {
            return false;
        } else if (this.units != other.units) {
            return false;
        }
        // destinationAddress is never compared, matching hashCode.
        return true;
    }

}
