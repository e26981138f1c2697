/*
 * Predicate object returning true only for NotebookLayout instances, false for null.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.NotebookLayout

object IsNotebookLayout :
        (Any?) -> Boolean {
    override fun invoke(it: Any?): Boolean = it is NotebookLayout
}
