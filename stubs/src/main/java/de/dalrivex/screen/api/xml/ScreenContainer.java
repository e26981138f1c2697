/* Stand-in for the maker's screen file library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.api.xml;

import de.dalrivex.screen.model.screen.Screen;

/** A screen together with its index. */
public class ScreenContainer {
    private final Screen screen;
    private final ScreenIndex index;

    public ScreenContainer(Screen screen, ScreenIndex index) {
        this.screen = screen;
        this.index = index;
    }

    public Screen getScreen() {
        return screen;
    }

    public ScreenIndex getIndex() {
        return index;
    }
}
