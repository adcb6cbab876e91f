// Stand-in for the host platform.
package com.intellij.openapi.editor

import com.intellij.openapi.util.TextRange

/** The marker's range now, or null once the marker is no longer valid. */
val RangeMarker.asTextRange: TextRange?
  get() = if (isValid) TextRange(startOffset, endOffset) else null
