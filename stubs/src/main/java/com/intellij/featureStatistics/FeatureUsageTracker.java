// Stand-in for the host platform: counts the uses of features (kept in memory).
package com.intellij.featureStatistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FeatureUsageTracker {
  private static final FeatureUsageTracker INSTANCE = new FeatureUsageTracker();
  private final Map<String, Integer> myUses = new ConcurrentHashMap<>();

  public static FeatureUsageTracker getInstance() {
    return INSTANCE;
  }

  public void triggerFeatureUsed(String featureId) {
    myUses.merge(featureId, 1, Integer::sum);
  }

  public int getUseCount(String featureId) {
    return myUses.getOrDefault(featureId, 0);
  }
}
