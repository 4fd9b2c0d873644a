package com.tellenix.lm.tools;

import java.net.URI;

/**
 * The host and port of the server's base URL; without a port, the scheme's default.
 */
public class ServerHostInfo {

    private final String hostAddress;
    private final int hostPort;

    public ServerHostInfo(String baseUrl) {
        URI uri = URI.create(baseUrl.replace("~", "%7E"));
        hostAddress = uri.getHost();
        hostPort = uri.getPort() >= 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getHostPort() {
        return hostPort;
    }

    @Override
    public String toString() {
        return hostAddress + ":" + hostPort;
    }
}
