/*
 * Answers layout questions by reading the matching flag from FeatureRegistry on every call.
 */
package de.dalrivex.screen.merger.config

object FeatureDecisions {
  fun placeCustomPanesBehindStandardPanes() = FeatureRegistry.getFeatureStatus(Features.STANDARD_PANES_FIRST)
  fun omitCustomizedMarkerInLabels() = FeatureRegistry.getFeatureStatus(Features.OMIT_CUSTOMIZED_MARKER)
}
