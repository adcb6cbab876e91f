package com.jetbrains.cidr.cpp.cmake.model.api

/** The reply of the CMake File API can't be read: a file or a key is missing, or the JSON is malformed. */
class CMakeApiException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
  constructor(cause: Throwable) : this(cause.message, cause)
}
