// Stand-in for the data grid platform: an editor factory that also serves columns of domain types (types over a base type), as a
// type-based provider hands it out.
package com.intellij.database.run.ui.grid.editors;

public interface FactoryWithDomainSupport extends GridCellEditorFactory {
}
