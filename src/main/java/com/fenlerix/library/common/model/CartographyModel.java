/*
 * Holds an immutable pair of a country string and an integer version, both fixed by the
 * constructor, and is Serializable with serialVersionUID set to 1.
 */
package com.fenlerix.library.common.model;

import java.io.Serializable;

public class CartographyModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String country;
    private final int version;

    public CartographyModel(String country, int version) {
        this.country = country;
        this.version = version;
    }

    public String getCountry() {
        return country;
    }

    public int getVersion() {
        return version;
    }

}
