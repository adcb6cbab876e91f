// Stand-in for the host platform.
package com.intellij.featureStatistics;

import java.util.List;

/** Names a plugin's productivity features file and their filters (registered as productivityFeaturesProvider). */
public abstract class ProductivityFeaturesProvider {
  public List<String> getXmlFilesUrls() {
    return List.of();
  }

  public ApplicabilityFilter[] getApplicabilityFilters() {
    return new ApplicabilityFilter[0];
  }
}
