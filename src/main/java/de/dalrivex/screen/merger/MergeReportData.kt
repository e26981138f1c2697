/*
 * Pairs the processing report text with whether unsupported fields occurred.
 */
package de.dalrivex.screen.merger

data class MergeReportData(val processingReport: String, val hadUnsupportedFields: Boolean)
