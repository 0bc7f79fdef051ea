package com.priretia.routing.model;

import com.priretia.util.XmlElement;

/**
 * Reads the numeric {@code id} attribute of an element.
 * Stateless utility class.
 */
public final class RouteIdParser {

    /**
     * Extracts the numeric id from the {@code id} attribute.
     *
     * @param ackElement the element to read
     * @return parsed id
     * @throws NumberFormatException if the attribute value is not a valid integer
     */
    public static int parseRouteId(XmlElement ackElement) {
        // A missing id attribute gives whatever getAttribute returns. A value that is not a
        // decimal int, including one outside the int range, throws NumberFormatException.
        return Integer.parseInt(ackElement.getAttribute("id"));
    }
}
