// Stand-in for the host platform.
package com.intellij.completion.ml.settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Whether code completion ranks its items by the learned model, in all and per language; off until enabled. */
public final class CompletionMLRankingSettings {
  private static final CompletionMLRankingSettings INSTANCE = new CompletionMLRankingSettings();
  private volatile boolean rankingEnabled;
  private final Map<String, Boolean> languages = new ConcurrentHashMap<>();

  public static CompletionMLRankingSettings getInstance() {
    return INSTANCE;
  }

  public boolean isRankingEnabled() {
    return rankingEnabled;
  }

  public void setRankingEnabled(boolean value) {
    rankingEnabled = value;
  }

  public boolean isLanguageEnabled(String languageId) {
    return languages.getOrDefault(languageId, false);
  }

  public void setLanguageEnabled(String languageId, boolean value) {
    languages.put(languageId, value);
  }
}
