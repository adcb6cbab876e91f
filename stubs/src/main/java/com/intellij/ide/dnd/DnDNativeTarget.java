// Stand-in for the host platform: a drop target that also takes drops from other programs (files).
package com.intellij.ide.dnd;

public interface DnDNativeTarget extends DnDTarget {
}
