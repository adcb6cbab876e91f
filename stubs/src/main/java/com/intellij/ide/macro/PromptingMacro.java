// Stand-in for the host platform: a macro that asks the user for its value.
package com.intellij.ide.macro;

public abstract class PromptingMacro extends Macro {
}
