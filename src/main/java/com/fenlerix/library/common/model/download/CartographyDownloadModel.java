/*
 * Immutable, serializable description of a cartography download: source URL, MD5 text,
 * description, packed and unpacked sizes, target database version, a hidden-download flag and
 * country. The local file name is derived only from the country and the version.
 */
package com.fenlerix.library.common.model.download;

import java.io.Serializable;

public class CartographyDownloadModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String md5;
    private final String description;
    private final int size;
    private final int uncompressedSize;
    private final int newDbVersion;
    private final boolean hiddenDownload;
    private final String country;

    public CartographyDownloadModel(final String url, final String md5, final String description, final int size, final int uncompressedSize, final int newDbVersion, final boolean hiddenDownload, final String country) {
        this.url = url;
        this.md5 = md5;
        this.description = description;
        this.size = size;
        this.uncompressedSize = uncompressedSize;
        this.newDbVersion = newDbVersion;
        this.hiddenDownload = hiddenDownload;
        this.country = country;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getDescription() {
        return description;
    }

    public int getSize() {
        return size;
    }

    public int getUncompressedSize() {
        return uncompressedSize;
    }

    public int getNewDbVersion() {
        return newDbVersion;
    }

    public boolean isHiddenDownload() {
        return hiddenDownload;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Country "FR" and version 5 give "CARTO_FR_5"; there is no "v" before the version, and the
     * size, description and flag do not affect the name.
     */
    public String getDownloadFilename() {
        return "CARTO_"+country+"_"+newDbVersion;
    }
}
