// Stand-in for the SQL language plugin: the types of the nodes of SQL trees (statements, references).
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

public interface SqlCompositeElementTypes {
  IElementType SQL_SELECT_STATEMENT = new SqlCompositeElementType("SQL_SELECT_STATEMENT");
  IElementType SQL_INSERT_STATEMENT = new SqlCompositeElementType("SQL_INSERT_STATEMENT");
  IElementType SQL_UPDATE_STATEMENT = new SqlCompositeElementType("SQL_UPDATE_STATEMENT");
  IElementType SQL_DELETE_STATEMENT = new SqlCompositeElementType("SQL_DELETE_STATEMENT");
  IElementType SQL_MERGE_STATEMENT = new SqlCompositeElementType("SQL_MERGE_STATEMENT");
  IElementType SQL_CREATE_STATEMENT = new SqlCompositeElementType("SQL_CREATE_STATEMENT");
  IElementType SQL_ALTER_STATEMENT = new SqlCompositeElementType("SQL_ALTER_STATEMENT");
  IElementType SQL_DROP_STATEMENT = new SqlCompositeElementType("SQL_DROP_STATEMENT");
  IElementType SQL_CALL_STATEMENT = new SqlCompositeElementType("SQL_CALL_STATEMENT");
  IElementType SQL_BLOCK_STATEMENT = new SqlCompositeElementType("SQL_BLOCK_STATEMENT");
  IElementType SQL_STATEMENT = new SqlCompositeElementType("SQL_STATEMENT");
  IElementType SQL_TABLE_REFERENCE = new SqlCompositeElementType("SQL_TABLE_REFERENCE");
  IElementType SQL_COLUMN_REFERENCE = new SqlCompositeElementType("SQL_COLUMN_REFERENCE");
  IElementType SQL_REFERENCE = new SqlCompositeElementType("SQL_REFERENCE");
  IElementType SQL_EXPRESSION = new SqlCompositeElementType("SQL_EXPRESSION");
  IElementType SQL_TYPE_ELEMENT = new SqlCompositeElementType("SQL_TYPE_ELEMENT");
}
