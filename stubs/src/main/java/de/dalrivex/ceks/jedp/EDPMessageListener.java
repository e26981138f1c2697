/* Stand-in for the maker's EDP library and the ERP behind it (not the real ones), written from Screen Merger's calls. */
package de.dalrivex.ceks.jedp;

/** Receives the error or the status messages of a session. */
@FunctionalInterface
public interface EDPMessageListener {
    void messageReceived(String message);
}
