package com.intellij.database.model.meta;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.BasicReference;
import org.jetbrains.annotations.NotNull;

/** The id of a reference property: its values are {@link BasicReference}s to elements of the target class. */
public class BasicMetaReferenceId<T extends BasicElement> extends BasicMetaPropertyId<BasicReference> {
  public final @NotNull Class<T> targetClass;

  protected BasicMetaReferenceId(@NotNull String name, @NotNull Class<T> targetClass, @NotNull String titleKey) {
    super(name, BasicMetaType.createType(BasicReference.class, s -> null, String::valueOf), titleKey);
    this.targetClass = targetClass;
  }

  @SuppressWarnings("unchecked")
  public static @NotNull <T extends BasicElement> BasicMetaReferenceId<T> create(@NotNull String name, @NotNull Class<? super T> targetClass,
                                                                                @NotNull String titleKey) {
    return new BasicMetaReferenceId<>(name, (Class<T>)targetClass, titleKey);
  }
}
