@file:JvmName("TreePatternExt")

package com.intellij.database.util

import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import java.util.NavigableMap

/** The entries of the kind under the node, by their keys (see [TreePatternFun.extractMap]); none under no node. */
fun TreePatternNode?.extractMap(kind: ObjectKind): NavigableMap<TreePatternEntryKey, TreePatternNode> = TreePatternFun.extractMap(this, kind)

/** Whether the scope holds the namespace (see [TreePatternUtils.matches]). */
operator fun TreePattern.contains(namespace: DasObject): Boolean = TreePatternUtils.matches(this, namespace)
