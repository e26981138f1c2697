/* Stand-in for the maker's EDP library and the ERP behind it (not the real ones), written from Screen Merger's calls. */
package de.dalrivex.ceks.jedp;

/** Where a remote session connects to. */
public class EDPConnectionProperties {
    private final String host;
    private final int port;
    private final String clientDir;
    private final String description;

    public EDPConnectionProperties(String host, int port, String clientDir, String description) {
        this.host = host;
        this.port = port;
        this.clientDir = clientDir;
        this.description = description;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getClientDir() {
        return clientDir;
    }

    public String getDescription() {
        return description;
    }
}
