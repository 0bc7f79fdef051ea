/*
 * Immutable, serializable description of an alert database download: source URL, MD5 text, target
 * version, country and category, plus a local file name derived from the last three.
 */
package com.fenlerix.library.common.model.download;

import java.io.Serializable;

public class AlertDatabaseDownloadModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String md5;
    private final int newVersion;
    private final String country;
    private final int dbCategory;

    public AlertDatabaseDownloadModel(final String url, final String md5, final int newVersion, final String country, final int dbCategory) {
        this.url = url;
        this.md5 = md5;
        this.newVersion = newVersion;
        this.country = country;
        this.dbCategory = dbCategory;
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

    public int getDbCategory() {
        return dbCategory;
    }

    /**
     * Country "FR", version 12 and category 3 give "ADB_FR_v12_c3"; two models that differ only in
     * URL or MD5 share a file name.
     */
    public String getDownloadFilename() {
        return "ADB_"+country+"_v"+newVersion+"_c"+dbCategory;
    }
}
