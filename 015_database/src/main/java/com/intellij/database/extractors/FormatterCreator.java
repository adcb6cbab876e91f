// Stand-in for the data grid platform: makes the formatters of values (for imports, extractors, editors of a grid).
package com.intellij.database.extractors;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public interface FormatterCreator {
  Key<FormatterCreator> FORMATTER_CREATOR_KEY = Key.create("FormatterCreator");

  @NotNull ObjectFormatter create();

  static @NotNull FormatterCreator get(@NotNull DataGrid grid) {
    FormatterCreator creator = grid.getUserData(FORMATTER_CREATOR_KEY);
    if (creator != null) return creator;
    for (com.intellij.database.datagrid.FormatterCreatorProvider provider : com.intellij.database.datagrid.FormatterCreatorProvider.EP_NAME.getExtensionList()) {
      if (provider.isApplicable(grid)) return provider.createCache().fun(grid);
    }
    return new DatabaseFormatterCreator(DataGridUtilCore.getDbms(grid));
  }
}
