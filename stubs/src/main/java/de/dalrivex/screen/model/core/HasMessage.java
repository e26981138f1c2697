/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

import de.dalrivex.screen.model.messages.MessageEntry;
import org.eclipse.emf.ecore.EObject;

/** An element with a label. */
public interface HasMessage extends EObject {
    default MessageEntry getLabel() {
        return (MessageEntry) eGet(eClass().getEStructuralFeature("label"));
    }

    default void setLabel(MessageEntry label) {
        eSet(eClass().getEStructuralFeature("label"), label);
    }
}
