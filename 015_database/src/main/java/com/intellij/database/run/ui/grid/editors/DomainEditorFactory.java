// Stand-in for the data grid platform: the editor factory of a domain's values (a text is parsed as a value of the domain's kind).
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.data.types.LogicalType;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.GridCellRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.dbimport.DatabaseImportTarget;
import org.jetbrains.annotations.NotNull;

import java.sql.Types;

public final class DomainEditorFactory implements FactoryWithDomainSupport {
  private final Domain myDomain;

  public DomainEditorFactory(@NotNull Domain domain) {
    myDomain = domain;
  }

  /** A text that is no value of the domain's kind is an UnparsedValue. */
  @Override
  public @NotNull ValueParser getValueParser(@NotNull GridCellRequest<GridRow, GridColumn> request) {
    return (text, document) -> {
      try {
        return DatabaseImportTarget.convert(text, jdbcType(myDomain.getLogicType()));
      }
      catch (IllegalArgumentException e) {
        return new UnparsedValue(text);
      }
    };
  }

  private static int jdbcType(@NotNull LogicalType type) {
    return switch (type) {
      case BOOLEAN -> Types.BOOLEAN;
      case NUMBER, UNSIGNED_NUMBER -> Types.BIGINT;
      case FIXED_POINT_NUMBER -> Types.DECIMAL;
      case DATE -> Types.DATE;
      case TIME -> Types.TIME;
      case TIMESTAMP -> Types.TIMESTAMP;
      default -> Types.VARCHAR;
    };
  }
}
