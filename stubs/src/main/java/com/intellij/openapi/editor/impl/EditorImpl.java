// Stand-in for the host platform: the base of the host's editors.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.util.UserDataHolderBase;

public abstract class EditorImpl extends UserDataHolderBase implements EditorEx {
}
