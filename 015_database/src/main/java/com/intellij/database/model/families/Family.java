package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

/** The children of one element that share a meta object, such as the columns of a table. */
public interface Family<E extends BasicElement> extends Iterable<E>, com.intellij.database.model.basic.BasicNode {
  @NotNull BasicMetaObject<E> getMetaObject();

  default @NotNull JBIterable<E> jbi() {
    return JBIterable.from(this);
  }

  default int size() {
    return jbi().size();
  }

  default boolean isEmpty() {
    return !iterator().hasNext();
  }

  default boolean isNotEmpty() {
    return !isEmpty();
  }

  @Override
  default @NotNull String getDisplayName() {
    return getMetaObject().kind.getPluralPresentableName();
  }

  default boolean hasChildren() {
    return isNotEmpty();
  }
}
