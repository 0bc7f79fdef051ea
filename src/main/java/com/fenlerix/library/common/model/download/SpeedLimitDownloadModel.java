/*
 * Immutable, serializable description of a speed limit database download, carrying whether it is a
 * full or partial update, plus a derived local file name.
 */
package com.fenlerix.library.common.model.download;

import java.io.Serializable;

public class SpeedLimitDownloadModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String md5;
    private final int newVersion;
    private final String country;
    private final boolean isFullUpdate;

    public SpeedLimitDownloadModel(final String url, final String md5, final int newVersion, final String country, final boolean isFullUpdate) {
        this.url = url;
        this.md5 = md5;
        this.newVersion = newVersion;
        this.country = country;
        this.isFullUpdate = isFullUpdate;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public String getCountry() {
        return country;
    }

    public boolean isFullUpdate() {
        return isFullUpdate;
    }

    /**
     * Country "FR", version 7 and a full update give "SLDB_FR_v7_full"; a partial update of the
     * same version gives a different name ending in "_partial".
     */
    public String getDownloadFilename() {
        return "SLDB_"+country+"_v"+newVersion+"_"+(isFullUpdate ? "full" : "partial");
    }
}
