package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound property reference to refreshZonedDateTimePreview on a DatabaseSettingsDataViews receiver;
 * the cast fails if another receiver type is passed.
 */
internal class RefreshZonedDateTimePreviewReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettingsDataViews::class.java, "refreshZonedDateTimePreview", "getRefreshZonedDateTimePreview()Lkotlin/jvm/functions/Function0;", 0) {
  override fun get(): Any? {
    return (receiver as DatabaseSettingsDataViews).refreshZonedDateTimePreview
  }

  /**
   * A value that is not a function of no arguments fails the cast, and so does null.
   */
  override fun set(value: Any?) {
    (receiver as DatabaseSettingsDataViews).refreshZonedDateTimePreview = value as () -> Unit
  }
}
