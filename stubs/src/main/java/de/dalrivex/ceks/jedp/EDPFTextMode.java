/* Stand-in for the maker's EDP library and the ERP behind it (not the real ones), written from Screen Merger's calls. */
package de.dalrivex.ceks.jedp;

/** How free text values are transferred. */
public class EDPFTextMode {
    private final int mode;

    public EDPFTextMode(int mode) {
        this.mode = mode;
    }
}
