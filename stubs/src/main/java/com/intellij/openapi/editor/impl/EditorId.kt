// Stand-in for the host platform.
@file:JvmName("EditorIdKt")
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import kotlinx.serialization.Serializable
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The id of an open editor, handed between the frontend and the backend. */
@Serializable
data class EditorId(val id: Int)

private val counter = AtomicInteger()
private val ids = WeakHashMap<Editor, EditorId>()

/** The id of an editor the factory holds; null once it is released. */
fun Editor.editorIdOrNull(): EditorId? {
  if (EditorFactory.getInstance().allEditors.none { it === this }) return null
  return synchronized(ids) { ids.getOrPut(this) { EditorId(counter.incrementAndGet()) } }
}

fun Editor.editorId(): EditorId = editorIdOrNull() ?: error("editor $this is not open")

/** The open editor with this id, or null. */
fun EditorId.findEditorOrNull(): Editor? = synchronized(ids) { ids.entries.firstOrNull { it.value == this }?.key }
  ?.takeIf { e -> EditorFactory.getInstance().allEditors.any { it === e } }
