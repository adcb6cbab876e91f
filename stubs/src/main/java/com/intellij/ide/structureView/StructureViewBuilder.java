// Stand-in for the host platform: builds the structure view of an editor (the stand-in shows none).
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
