// Stand-in for the host platform: a macro that reads the editor (caret, selection).
package com.intellij.ide.macro;

public abstract class EditorMacro extends Macro {
}
