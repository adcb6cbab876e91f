// Stand-in for the host platform: a settings page with an id (found by the settings search and by id).
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();

  default Runnable enableSearch(String option) {
    return null;
  }
}
