// Stand-in for the host platform: list cell renderers that show a text for each item.
@file:JvmName("BuilderKt")
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

/** Shows each item as the text the function gives; null items as nullValue. */
fun <T> textListCellRenderer(nullValue: String? = "", textProvider: (T & Any) -> String?): ListCellRenderer<T?> =
  object : ListCellRenderer<T?> {
    private val delegate = DefaultListCellRenderer()

    override fun getListCellRendererComponent(list: JList<out T?>, value: T?, index: Int, selected: Boolean, focused: Boolean) =
      delegate.getListCellRendererComponent(list, if (value == null) nullValue else textProvider(value), index, selected, focused)
  }

fun <T> textListCellRenderer(textProvider: (T?) -> String?): ListCellRenderer<T?> =
  object : ListCellRenderer<T?> {
    private val delegate = DefaultListCellRenderer()

    override fun getListCellRendererComponent(list: JList<out T?>, value: T?, index: Int, selected: Boolean, focused: Boolean) =
      delegate.getListCellRendererComponent(list, textProvider(value), index, selected, focused)
  }
