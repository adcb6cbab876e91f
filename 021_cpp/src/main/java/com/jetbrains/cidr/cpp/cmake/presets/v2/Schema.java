package com.jetbrains.cidr.cpp.cmake.presets.v2;

import java.util.List;

/** A version 2 presets file as the older (gson) reader maps it; an absent list stays null. */
public class Schema {
  private List<ConfigurePreset> configurePresets;
  private List<BuildPreset> buildPresets;

  public List<ConfigurePreset> getConfigurePresets() {
    return configurePresets;
  }

  public List<BuildPreset> getBuildPresets() {
    return buildPresets;
  }
}
