/*
 * Names the toggles that FeatureRegistry stores and FeatureDecisions reads.
 */
package de.dalrivex.screen.merger.config

enum class Features {
    STANDARD_PANES_FIRST,
    OMIT_CUSTOMIZED_MARKER
}
