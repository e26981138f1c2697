/*
 * Holds a shared label text for the original content pane.
 */
package de.dalrivex.screen.merger.config

const val ORIGINAL_CONTENT_PANE_LABEL = "<original content>"
