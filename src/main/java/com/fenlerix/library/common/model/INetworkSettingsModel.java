/*
 * Holds a web service's method, host, port and path, fixed in the constructor; the fields are
 * package-private with no getters, so only same-package code reads them.
 */
package com.fenlerix.library.common.model;

public class INetworkSettingsModel {
    final String mWebServiceMethod;
    final String mWebServiceHost;
    final int mWebServicePort;
    final String mWebServicePath;

    public INetworkSettingsModel(String pWebServiceMethod, String pWebServiceHost, int pWebServicePort, String pWebServicePath) {
        mWebServicePort = pWebServicePort;
        mWebServiceHost = pWebServiceHost;
        mWebServiceMethod = pWebServiceMethod;
        mWebServicePath = pWebServicePath;
    }
}
