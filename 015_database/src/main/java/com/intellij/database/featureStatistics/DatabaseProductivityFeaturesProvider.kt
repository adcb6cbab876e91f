/*
 * Supplies the database productivity features, read from DatabaseProductivityFeatures.xml and
 * gated by DatabaseFeaturesApplicabilityFilter.
 */
package com.intellij.database.featureStatistics

import com.intellij.featureStatistics.ApplicabilityFilter
import com.intellij.featureStatistics.ProductivityFeaturesProvider

class DatabaseProductivityFeaturesProvider : ProductivityFeaturesProvider() {
  override fun getXmlFilesUrls(): List<String> = listOf("DatabaseProductivityFeatures.xml")

  override fun getApplicabilityFilters(): Array<ApplicabilityFilter> = arrayOf(DatabaseFeaturesApplicabilityFilter())
}
