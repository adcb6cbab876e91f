// Stand-in for the data grid platform: what values are formatted for when no grid shows them (an import's target).
package com.intellij.database.datagrid;

public interface FormatterCreatorTarget {
}
