package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The parameters of a statement: the values of its placeholders, and (for a call) the types of its out parameters. */
public final class StatementParameters {
  /** No parameters. */
  public static final StatementParameters empty = new StatementParameters();

  private final List<Object> myValues = new ArrayList<>();
  private final Map<Integer, Integer> myOutTypes = new LinkedHashMap<>();
  private int @Nullable [] myOffsets;

  /** Registers an out parameter of a call: its 1-based index and SQL type ({@link java.sql.Types}). */
  public @NotNull StatementParameters parameter(int index, int sqlType) {
    myOutTypes.put(index, sqlType);
    return this;
  }

  /** The values of the placeholders, in order: plain values, or {@link Value}s that tell their SQL type. */
  public @NotNull StatementParameters parameters(@NotNull List<?> values) {
    myValues.addAll(values);
    return this;
  }

  /** Where the placeholders are in the statement's text. */
  public @NotNull StatementParameters placeholdersOffsets(int @Nullable [] offsets) {
    myOffsets = offsets;
    return this;
  }

  public int @Nullable [] getPlaceholdersOffsets() {
    return myOffsets;
  }

  public @NotNull List<Object> getValues() {
    return Collections.unmodifiableList(myValues);
  }

  public @NotNull ParameterizedStatementData asData(@NotNull String sql) {
    return new ParameterizedStatementData(sql, this, false);
  }

  /** The statement is a call ({@code {call ...}} or {@code begin ... end}) with out parameters. */
  public @NotNull ParameterizedStatementData asCallBasis(@NotNull String sql) {
    return new ParameterizedStatementData(sql, this, true);
  }

  void bind(@NotNull PreparedStatement statement) throws SQLException {
    for (int i = 0; i < myValues.size(); i++) {
      Object value = myValues.get(i);
      if (value instanceof Value v) {
        if (v.getObject() == null) statement.setNull(i + 1, v.getSqlType());
        else statement.setObject(i + 1, v.getObject(), v.getSqlType());
      }
      else {
        statement.setObject(i + 1, value);
      }
    }
    if (statement instanceof CallableStatement call) {
      for (Map.Entry<Integer, Integer> e : myOutTypes.entrySet()) call.registerOutParameter(e.getKey(), e.getValue());
    }
  }

  /** A placeholder's value with its SQL type ({@link java.sql.Types}). */
  public interface Value {
    @Nullable Object getObject();

    int getSqlType();
  }
}
