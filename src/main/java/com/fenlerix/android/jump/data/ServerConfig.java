package com.fenlerix.android.jump.data;

public final class ServerConfig {

    public final String host;

    public final String appName;

    public final String apiVersion;

    public final int resultLimit;

    public ServerConfig(final String host,
            final String appName,
            final String apiVersion,
            final int resultLimit) {
        this.host = host;
        this.appName = appName;
        this.apiVersion = apiVersion;
        this.resultLimit = resultLimit;
    }

}
