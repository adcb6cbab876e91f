// Stand-in for the host platform: a node of a structure view (the stand-in shows no structure view).
package com.intellij.ide.structureView;

import com.intellij.pom.Navigatable;

public interface StructureViewTreeElement extends Navigatable {
}
