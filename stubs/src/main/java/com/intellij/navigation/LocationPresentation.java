// Stand-in for the host platform: how a presentation's location is set apart from its text.
package com.intellij.navigation;

public interface LocationPresentation {
  String getLocationPrefix();

  String getLocationSuffix();
}
