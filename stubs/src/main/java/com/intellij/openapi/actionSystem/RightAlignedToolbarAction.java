// Stand-in for the host platform: a toolbar action shown at the right end of its toolbar.
package com.intellij.openapi.actionSystem;

public interface RightAlignedToolbarAction {
}
