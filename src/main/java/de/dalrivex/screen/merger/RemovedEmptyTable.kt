/*
 * Stateless singleton event whose text is always indented four spaces.
 */
package de.dalrivex.screen.merger

data object RemovedEmptyTable : ProcessingEvent {
  override fun toString() = "- Removed the table because it has no fields anymore."
    .prependIndent("    ")
}
