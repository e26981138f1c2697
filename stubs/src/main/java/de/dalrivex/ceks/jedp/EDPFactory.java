/* Stand-in for the maker's EDP library and the ERP behind it (not the real ones), written from Screen Merger's calls. */
package de.dalrivex.ceks.jedp;

public final class EDPFactory {
    private EDPFactory() {
    }

    public static EDPSession createEDPSession() {
        return new EDPSession();
    }
}
