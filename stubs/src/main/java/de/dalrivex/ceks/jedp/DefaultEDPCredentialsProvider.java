/* Stand-in for the maker's EDP library and the ERP behind it (not the real ones), written from Screen Merger's calls. */
package de.dalrivex.ceks.jedp;

/** The password of a remote session. The stand-in has no server that could check it. */
public class DefaultEDPCredentialsProvider {
    private final String password;

    public DefaultEDPCredentialsProvider(String password) {
        this.password = password;
    }
}
