/*
 * Immutable, serializable description of a software update download, whose local file name is cut
 * from the URL once, when the object is constructed.
 */
package com.fenlerix.library.common.model.download;

import java.io.Serializable;

public class SoftwareUpdateDownloadModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String md5;
    private final int softwareVersion;
    private final String downloadFileName;

    public SoftwareUpdateDownloadModel(final String url, final String md5, final int softwareVersion) {
        this.url = url;
        this.md5 = md5;
        this.softwareVersion = softwareVersion;
        // Computed eagerly, so a null url throws NullPointerException from lastIndexOf inside
        // getFilename.
        this.downloadFileName = getFilename(url);
    }

    /**
     * Keeps the text after the last slash, then drops everything from the last question mark;
     * "a/b/app.bin?x=1" gives "app.bin", while "a/b/" keeps the whole string because the slash is
     * the last character.
     */
    private static String getFilename(String url) {
        int slashIdx = url.lastIndexOf('/');
        if (slashIdx >= 0 && slashIdx < url.length() - 1) {
            url = url.substring(slashIdx + 1);
        }
        int queryIdx = url.lastIndexOf('?');
        if (queryIdx >= 0) {
            url = url.substring(0, queryIdx);
        }
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public int getSoftwareVersion() {
        return softwareVersion;
    }

    public String getDownloadFilename() {
        return downloadFileName;
    }
}
