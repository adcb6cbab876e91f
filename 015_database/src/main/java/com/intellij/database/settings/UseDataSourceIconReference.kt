/*
 * Exposes the useDataSourceIcon flag of one QueryFileAppSettings receiver as a mutable property
 * reference. Get and set cast the receiver, and set requires a Boolean value.
 */
package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UseDataSourceIconReference(instance: Any)
  : MutablePropertyReference0Impl(instance, QueryFileAppSettings::class.java, "useDataSourceIcon", "getUseDataSourceIcon()Z", 0) {
  override fun get() = (receiver as QueryFileAppSettings).useDataSourceIcon
  override fun set(value: Any?) {
    (receiver as QueryFileAppSettings).useDataSourceIcon = value as Boolean
  }
}
