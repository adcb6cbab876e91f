package com.jetbrains.cidr.cpp.cmake.presets.v3;

/** A version 3 build preset as the older (gson) reader maps it; its condition is read by the newer reader only. */
public class BuildPreset extends com.jetbrains.cidr.cpp.cmake.presets.v2.BuildPreset {
}
