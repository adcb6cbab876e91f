// Stand-in for the host platform: an editor with no component, made for a document where an action needs an editor.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;

public abstract class ImaginaryEditor implements Editor {
}
