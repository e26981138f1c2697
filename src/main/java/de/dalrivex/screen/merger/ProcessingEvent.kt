/*
 * Sealed marker type for events whose toString output builds the processing report.
 */
package de.dalrivex.screen.merger

sealed interface ProcessingEvent
