/*
 * Interface with no methods, implemented by BinaryLocationFormat and TextLocationFormat.
 */
package com.rennorex.location;

public interface LocationFormat {

}
