// Stand-in for the host platform: finds where a class comes from, for usage statistics.
package com.intellij.internal.statistic.utils

/** A class of this program's classpath (its plugins are loaded from it) is safe to report; one of another loader is not. */
fun getPluginInfo(aClass: Class<*>): PluginInfo = PluginInfo(aClass.classLoader === PluginInfo::class.java.classLoader)
