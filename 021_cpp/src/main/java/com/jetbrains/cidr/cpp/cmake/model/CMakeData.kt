package com.jetbrains.cidr.cpp.cmake.model

/** Data of a reload kept by the name it belongs to (a profile's, a configuration's), in the order they were added. */
class CMakeData<T>(val data: Map<String, T>)
