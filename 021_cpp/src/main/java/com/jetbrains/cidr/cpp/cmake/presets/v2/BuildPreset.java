package com.jetbrains.cidr.cpp.cmake.presets.v2;

import java.util.List;
import java.util.Map;

/** A build preset as the older (gson) reader maps it: the JSON keys as fields, null when absent. */
public class BuildPreset {
  public String name;
  public Boolean hidden;
  public List<String> inherits;
  public String displayName;
  public String description;
  public Map<String, String> environment;
  public Map<String, Object> vendor;
  public String configurePreset;
  public Integer jobs;
  public String configuration;
  public Boolean inheritConfigureEnvironment;
  public Boolean cleanFirst;
  public List<String> nativeToolOptions;
}
