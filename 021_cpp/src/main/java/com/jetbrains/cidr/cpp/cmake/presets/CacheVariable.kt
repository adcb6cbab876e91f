package com.jetbrains.cidr.cpp.cmake.presets

/** A cache variable as a presets file declares it: its value (a [MacroString] not yet bound to a preset) and type. */
class ParsedCacheVariable(val value: Any, val type: String?)

/** A configure preset's cache variable after inheritance; a macro value is expanded for the preset it is bound to. */
class CacheVariable(value: Any, val type: String?) {
  constructor(parsed: ParsedCacheVariable) : this(parsed.value, parsed.type)

  val value: Any by lazy { if (value is MacroString) value.expand() else value }
}
