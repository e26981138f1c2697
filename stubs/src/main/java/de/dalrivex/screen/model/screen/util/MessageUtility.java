/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.screen.util;

import de.dalrivex.screen.model.core.HasMessage;
import de.dalrivex.screen.model.screen.Screen;
import java.util.ArrayList;
import java.util.List;

public final class MessageUtility {
    private MessageUtility() {
    }

    /** The elements of the screen whose label has the given key. */
    public static List<HasMessage> findElementsWithMessageKey(String key, Screen screen) {
        List<HasMessage> elements = new ArrayList<>();
        screen.eAllContents().forEachRemaining(object -> {
            if (object instanceof HasMessage element && element.getLabel() != null
                    && key.equals(element.getLabel().getKey())) {
                elements.add(element);
            }
        });
        return elements;
    }

    public static void changeMessageKeys(String newKey, List<HasMessage> elements) {
        elements.forEach(element -> element.getLabel().setKey(newKey));
    }
}
