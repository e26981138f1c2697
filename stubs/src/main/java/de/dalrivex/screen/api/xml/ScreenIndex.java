/* Stand-in for the maker's screen file library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.api.xml;

import de.dalrivex.screen.model.screen.Screen;

/** The screen number (as text) and priority of a screen, taken from its id. */
public class ScreenIndex {
    private final String screenId;
    private final String priority;

    public ScreenIndex(Screen screen) {
        screenId = String.valueOf(screen.getId().getScreenNumber());
        priority = screen.getId().getPriority();
    }

    public String getScreenId() {
        return screenId;
    }

    public String getPriority() {
        return priority;
    }
}
