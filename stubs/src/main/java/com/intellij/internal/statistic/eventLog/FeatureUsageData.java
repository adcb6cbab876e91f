// Stand-in for the host platform: the data of one usage event, by field name.
package com.intellij.internal.statistic.eventLog;

import java.util.HashMap;
import java.util.Map;

public class FeatureUsageData {
  private final Map<String, Object> myData;

  public FeatureUsageData() {
    this(new HashMap<>());
  }

  public FeatureUsageData(Map<String, Object> data) {
    myData = data;
  }

  public Map<String, Object> getData() {
    return myData;
  }

  public FeatureUsageData addData(String key, Object value) {
    myData.put(key, value);
    return this;
  }
}
