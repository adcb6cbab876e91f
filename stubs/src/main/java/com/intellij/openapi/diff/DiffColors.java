// Stand-in for the host platform: the colors a diff marks inserted, changed and deleted lines with.
package com.intellij.openapi.diff;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;

public interface DiffColors {
  TextAttributesKey DIFF_INSERTED = TextAttributesKey.createTextAttributesKey("DIFF_INSERTED", new TextAttributes(null, new Color(0xBAEEBA), null));
  TextAttributesKey DIFF_MODIFIED = TextAttributesKey.createTextAttributesKey("DIFF_MODIFIED", new TextAttributes(null, new Color(0xBCCFF9), null));
  TextAttributesKey DIFF_DELETED = TextAttributesKey.createTextAttributesKey("DIFF_DELETED", new TextAttributes(null, new Color(0xD6D6D6), null));
}
