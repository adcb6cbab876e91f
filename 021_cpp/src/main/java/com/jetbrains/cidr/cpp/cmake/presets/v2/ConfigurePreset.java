package com.jetbrains.cidr.cpp.cmake.presets.v2;

import com.google.gson.annotations.JsonAdapter;
import com.jetbrains.cidr.cpp.cmake.presets.parser.gson.ValueStrategyPairAdapter;
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.ValueStrategyPair;

import java.util.List;
import java.util.Map;

/** A configure preset as the older (gson) reader maps it: the JSON keys as fields, null when absent. */
public class ConfigurePreset {
  public String name;
  public Boolean hidden;
  public List<String> inherits;
  public String displayName;
  public String description;
  public String generator;
  public String binaryDir;
  public Map<String, String> environment;
  public Map<String, Object> vendor;
  /** A value is a string, a boolean or an object with "type" and "value". */
  public Map<String, Object> cacheVariables;
  @JsonAdapter(ValueStrategyPairAdapter.class) public ValueStrategyPair architecture;
  @JsonAdapter(ValueStrategyPairAdapter.class) public ValueStrategyPair toolset;
}
