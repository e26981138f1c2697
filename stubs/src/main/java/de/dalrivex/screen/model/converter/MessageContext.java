/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.converter;

import de.dalrivex.screen.model.core.Element;
import de.dalrivex.screen.model.messages.MessageEntry;
import de.dalrivex.screen.model.screen.Screen;
import java.util.UUID;

public class MessageContext {
    public MessageContext(ConverterFactory converterFactory) {
    }

    /** A new message entry with the given text and language, under a new key. */
    public MessageEntry createMessageEntry(
            String text, Element element, MessageEntry sourceEntry, String language, Screen screen) {
        MessageEntry entry = new MessageEntry();
        entry.setKey(UUID.randomUUID().toString());
        entry.setLabelValue(text);
        entry.setViewLanguage(language);
        return entry;
    }
}
