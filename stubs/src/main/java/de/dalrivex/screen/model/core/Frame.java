/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

public class Frame extends ElementContainer {
    public FrameType getFrameType() {
        return get("frameType");
    }

    public void setFrameType(FrameType frameType) {
        set("frameType", frameType);
    }

    public int getIndex() {
        return get("index");
    }

    public String getCustomHelp() {
        return get("customHelp");
    }

    public void setCustomHelp(String customHelp) {
        set("customHelp", customHelp);
    }
}
