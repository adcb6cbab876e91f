package com.jetbrains.cidr.cpp.cmake

/** Where a new profile is kept: in the workspace file, this machine's own. */
val DEFAULT_STORAGE_LOCATION: CMakeSettings.State.Location = CMakeSettings.State.Location.NOT_SHARED
