package com.intellij.database.psi;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A data source as an element: the root of its model's elements. */
public interface DbDataSource extends DbElement, DasDataSource {
  @Override
  @NotNull RawDataSource getDelegate();

  @Override
  @NotNull String getName();

  /** The element of a model object of this data source, or null when the object isn't in its model. */
  @Nullable DbElement findElement(@Nullable DasObject object);
}
