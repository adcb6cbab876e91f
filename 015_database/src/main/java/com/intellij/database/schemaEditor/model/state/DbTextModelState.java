/*
 * Describes model state that can be edited as text, plus two shared stateless accessors that
 * expose either a single string-valued state or a text state through one get/set interface.
 * Callers can therefore edit both kinds alike.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public interface DbTextModelState extends DbModelState {
  @NotNull String getText();
  void setText(@NotNull String text);

  boolean isSmall();
  boolean isMultiline();

  static <S extends DbSingleValueModelState<String>> DbTextStateAccessor<S> valueAccessor() {
    // The unchecked cast is sound for any subtype, since the shared accessor only calls getValue
    // and setValue.
    return (DbTextStateAccessor<S>)VALUE_ACCESSOR;
  }
  DbTextStateAccessor<DbSingleValueModelState<String>> VALUE_ACCESSOR = new DbTextStateAccessor<DbSingleValueModelState<String>>() {
    @Override
    public @NotNull String getText(@NotNull DbSingleValueModelState<String> s) {
      // A null value reads as the empty string, so getText never returns null.
      return StringUtil.notNullize(s.getValue());
    }

    @Override
    public void setText(@NotNull DbSingleValueModelState<String> s, @NotNull String text) {
      s.setValue(text);
    }
  };

  static <S extends DbTextModelState> DbTextStateAccessor<S> accessor() {
    // A single shared instance serves every subtype S; it only calls getText and setText on
    // DbTextModelState.
    return (DbTextStateAccessor<S>)ACCESSOR;
  }

  DbTextStateAccessor<DbTextModelState> ACCESSOR = new DbTextStateAccessor<DbTextModelState>() {
    @Override
    public @NotNull String getText(@NotNull DbTextModelState s) {
      return s.getText();
    }

    @Override
    public void setText(@NotNull DbTextModelState s, @NotNull String text) {
      s.setText(text);
    }
  };

  interface DbTextStateAccessor<S extends DbModelState> {
    @NotNull String getText(@NotNull S s);
    void setText(@NotNull S s, @NotNull String text);
  }
}
