/*
 * Sealed result root that declares no members or state.
 */
package de.dalrivex.screen.merger

sealed class RetrieveVariablesResult {
}
