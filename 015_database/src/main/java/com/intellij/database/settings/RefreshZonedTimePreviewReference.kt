package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Unlike the others, the owner is DatabaseSettingsDataViews, not DatabaseSettings, so the receiver
 * must be that panel object.
 */
internal class RefreshZonedTimePreviewReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettingsDataViews::class.java, "refreshZonedTimePreview", "getRefreshZonedTimePreview()Lkotlin/jvm/functions/Function0;", 0) {
  override fun get() = ((receiver) as DatabaseSettingsDataViews).refreshZonedTimePreview

  /**
   * The unchecked cast to () -> Unit checks only the raw type; a function of no arguments with
   * another return type passes here.
   */
  override fun set(value: Any?) {
    ((receiver) as DatabaseSettingsDataViews).refreshZonedTimePreview = value as () -> Unit
  }
}
