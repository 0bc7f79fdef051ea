package com.priretia.routing.model;

/**
 * Base type for a route request together with its serialized XML text.
 */
public abstract class RouteResult {

    /** Listener for this request. */
    public RouteListener listener;

    /** Opaque caller-supplied data carried with the request. */
    public Object userData;

    /** Serialized XML text. */
    public String body;

    /** Current state of the request. */
    public int state = 0;

    @Override
    public String toString() {
        // Returns the serialized XML, so a result whose body was never set prints as null.
        return body;
    }
}
