package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.ParamEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A parameter with a fixed set of values: a combo box of the variants its configuration lists. */
public class ComboBoxTypeDescriptor extends BaseTypeDescriptor {
  public ComboBoxTypeDescriptor(@NotNull String id) {
    super(id);
  }

  @Override
  public @NotNull ParamEditor createField(@NotNull String type, @NotNull String param, @Nullable String configuration,
                                          @NotNull DataInterchange interchange) {
    return new ComboBoxParamEditor(interchange, formatCaption(type, param), configuration);
  }
}
