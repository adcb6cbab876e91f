package com.jetbrains.cidr

/**
 * Tells which plug-in a class of a C/C++ part belongs to, for the parts whose classes are shipped under another plug-in.
 */
interface CidrPluginPathMapper {
  /** The id of the plug-in the class belongs to; null when this mapper does not know the class. */
  fun getPluginId(clazz: Class<*>): String?
}
