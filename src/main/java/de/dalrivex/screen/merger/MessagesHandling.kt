/*
 * Creates, copies and rekeys message entries for screens during a merge. Every new entry is built
 * through a MessageContext with a fresh ConverterFactory. Its language comes from the source
 * entry, then the screen, and is "de" when neither has one. commonMessageKeys returns the label
 * keys found in both screens. Those keys can be passed to createNewMessageKeysFor, which moves
 * each one to a random UUID key in that screen.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.merger.config.FeatureDecisions
import de.dalrivex.screen.model.converter.ConverterFactory
import de.dalrivex.screen.model.converter.MessageContext
import de.dalrivex.screen.model.core.Element
import de.dalrivex.screen.model.core.HasMessage
import de.dalrivex.screen.model.messages.MessageEntry
import de.dalrivex.screen.model.screen.Screen
import de.dalrivex.screen.model.screen.util.MessageUtility
import java.util.UUID
import mu.KotlinLogging
import org.eclipse.emf.ecore.EObject

/**
 * Appends "+" to the source label unless FeatureDecisions says to omit it, so "Name" becomes
 * "Name+". A null source gives just "+", or an empty label when the marker is omitted.
 */
fun copyMessageEntryWithAddedMarker(sourceMessageEntry: MessageEntry?, element: Element, screen: Screen): MessageEntry {
    val newMessageEntry = MessageContext(ConverterFactory())
        .createMessageEntry(
            "${sourceMessageEntry?.labelValue.orEmpty()}${if (FeatureDecisions.omitCustomizedMarkerInLabels()) "" else CUSTOMIZED_MARKER}",
            element,
            sourceMessageEntry,
            sourceMessageEntry?.viewLanguage ?: screen.viewLanguage ?: "de",
            screen
        )
    // Replaces whatever key createMessageEntry assigned with a fresh UUID.
    newMessageEntry.key = createUniqueMessageKey()
    return newMessageEntry
}

/**
 * Passes no source entry and keeps the key that createMessageEntry assigns.
 */
fun createNewMessageEntry(text: String, element: Element, screen: Screen): MessageEntry {
    return MessageContext(ConverterFactory())
        .createMessageEntry(text, element, null, screen.viewLanguage ?: "de", screen)
}

/**
 * Changes the message keys of the message entries in this screen that use one of the given keys
 * to new unique keys.
 */
fun Screen.createNewMessageKeysFor(messageKeys: Set<String>) {
    // All elements that share one old key receive the same new key, so they still share a message.
    // Each old key gets its own UUID.
    messageKeys.forEach { oldMessageKey ->
        val elementsWithSameMessage = MessageUtility.findElementsWithMessageKey(oldMessageKey, this)
        val newMessageKey = createUniqueMessageKey()
        logger.debug { "Replacing message key in customized screen: $oldMessageKey -> $newMessageKey" }
        MessageUtility.changeMessageKeys(newMessageKey, elementsWithSameMessage)
    }
}

private fun createUniqueMessageKey() = UUID.randomUUID().toString()

fun commonMessageKeys(customized: Screen, standard: Screen): Set<String> {
    val commonKeys = keys(customized) intersect keys(standard)
    logger.debug { "The customized screen shares following message keys with the standard screen: $commonKeys" }
    return commonKeys
}

/**
 * Walks the whole containment tree and collects each HasMessage label key. Elements without a
 * label or key are skipped, and duplicate keys collapse in the set.
 */
private fun keys(screen: EObject) = screen.eAllContents()
    .asSequence()
    .filterIsInstance<HasMessage>()
    .mapNotNull { it.label?.key }
    .toSet()

private val logger = KotlinLogging.logger {}
private const val CUSTOMIZED_MARKER = "+"
