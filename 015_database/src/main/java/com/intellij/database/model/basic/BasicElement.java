package com.intellij.database.model.basic;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An element of a {@link BasicModel}. */
public interface BasicElement extends DasObject, BasicObjectNode<BasicElement>, BasicMixinElement {
  @NotNull BasicModel getModel();

  @Nullable BasicElement getParent();

  @NotNull BasicMetaObject<?> getMetaObject();

  /** All children, in the order of their kinds and then as introspection found them. */
  @NotNull JBIterable<? extends BasicElement> getChildren();

  @Override
  default @NotNull BasicElement extractObject() {
    return this;
  }

  @Override
  default @NotNull String getDisplayName() {
    return getName();
  }

  @Override
  default @Nullable DasObject getDasParent() {
    return getParent();
  }

  /** The children of the kind, as a family; null when the element has no children of the kind. */
  default @Nullable com.intellij.database.model.families.Family<? extends BasicElement> familyOf(@NotNull com.intellij.database.model.ObjectKind kind) {
    com.intellij.database.model.meta.BasicMetaObject<?> meta = getMetaObject().getChild(kind);
    return meta == null ? null : new com.intellij.database.model.families.ElementFamily<>(this, meta);
  }

  /** The elements this one refers to (and so depends on); none unless the element refers to others. */
  default @NotNull JBIterable<? extends BasicElement> getPredecessors() {
    return JBIterable.empty();
  }

  /** Whether the element has children. */
  default boolean hasChildren() {
    return getChildren().isNotEmpty();
  }

  /** The families of the element's children, one for each kind of child its meta object has. */
  default @NotNull JBIterable<? extends com.intellij.database.model.families.Family<? extends BasicElement>> getFamilies() {
    return JBIterable.from(getMetaObject().getChildren()).filterMap(m -> familyOf(m.kind));
  }

  /** The family the element is in (its parent's children of its kind), or null for the root. */
  default @Nullable com.intellij.database.model.families.Family<? extends BasicElement> getParentFamily() {
    BasicElement parent = getParent();
    return parent == null ? null : parent.familyOf(getKind());
  }

  /** Whether the element changed on the server since it was introspected (elements that are not introspected on their own never do). */
  default boolean isOutdated() {
    return false;
  }

  /** The name it is known by among its kind (its name). */
  default @NotNull String getNaturalName() {
    return getName();
  }

  /** Hands each property with a value (references included) to the consumer: the name of the property's id and the value as text. */
  default void exportProperties(@NotNull java.util.function.BiConsumer<String, String> consumer) {
    for (com.intellij.database.model.meta.BasicMetaProperty<?, ?> p : getMetaObject().getAllProperties()) {
      Object value = p.get(this);
      if (value != null) consumer.accept(p.id.getName(), value.toString());
    }
  }

  /** Its identity as text: its name, after its parents' when qualified. */
  default @NotNull String identity(boolean qualified) {
    return com.intellij.database.util.ObjectPaths.getIdentity(this, false, qualified);
  }

  /** Whether the DBMS made the element on its own (not a statement); the JDBC introspector marks none. */
  default boolean isAutoCreated() {
    return false;
  }

  /** The name as the server has it; null when the element has none of its own. */
  default @Nullable String getRealName() {
    return getName();
  }

  /** The database the element is in, or null. */
  default @Nullable BasicDatabase getDatabase() {
    for (BasicElement e = getParent(); e != null; e = e.getParent()) {
      if (e instanceof BasicDatabase d) return d;
    }
    return null;
  }

  /** The schema the element is in, or null. */
  default @Nullable BasicSchema getSchema() {
    for (BasicElement e = getParent(); e != null; e = e.getParent()) {
      if (e instanceof BasicSchema s) return s;
    }
    return null;
  }
}
