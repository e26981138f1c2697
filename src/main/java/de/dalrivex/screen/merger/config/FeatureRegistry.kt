/*
 * Keeps an in-memory switch for each feature, with every listed feature starting disabled. Reads
 * of an absent key fall back to false, and features() returns a copy.
 */
package de.dalrivex.screen.merger.config

object FeatureRegistry {
  private val features = mutableMapOf(
    Features.STANDARD_PANES_FIRST to false,
    Features.OMIT_CUSTOMIZED_MARKER to false
  )

  fun getFeatureStatus(feature: Features) : Boolean {
    return features[feature] ?: false
  }

  fun setFeatureStatus(feature: Features, isEnabled: Boolean) {
    features[feature] = isEnabled
  }

  fun features() : Map<Features, Boolean> {
    return features.toMap()
  }
}
