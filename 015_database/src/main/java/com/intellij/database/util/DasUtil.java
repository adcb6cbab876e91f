package com.intellij.database.util;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Helpers on model objects: conditions, parents, traversal. */
public final class DasUtil {
  public static final Function<DasObject, String> TO_NAME = o -> o == null ? null : o.getName();

  private static final DasModel EMPTY_MODEL = JBIterable::empty;

  private DasUtil() {
  }

  /** The model with no objects. */
  public static @NotNull DasModel emptyModel() {
    return EMPTY_MODEL;
  }

  public static <T extends DasObject> @NotNull Condition<T> byKind(@NotNull ObjectKind kind) {
    return o -> o != null && o.getKind() == kind;
  }

  public static <T> @NotNull Condition<T> byClass(@NotNull Class<?> clazz) {
    return clazz::isInstance;
  }

  public static <T extends DasObject> @NotNull Condition<T> byName(@Nullable String name) {
    return o -> o != null && o.getName().equals(name);
  }

  public static @NotNull String getName(@Nullable DasObject o) {
    return o == null ? "" : o.getName();
  }

  /** Walks objects from the roots given to it, children after their parent. */
  public static @NotNull JBTreeTraverser<DasObject> dasTraverser() {
    return JBTreeTraverser.from(o -> o.getDasChildren(null));
  }

  /** The object's parents, the nearest first. */
  public static @NotNull JBIterable<DasObject> dasParents(@Nullable DasObject o) {
    return JBIterable.generate(o == null ? null : o.getDasParent(), DasObject::getDasParent);
  }

  public static @Nullable DasObject getParentOfKind(@Nullable DasObject o, @NotNull ObjectKind kind, boolean strict) {
    for (DasObject p = o == null ? null : strict ? o.getDasParent() : o; p != null; p = p.getDasParent()) {
      if (p.getKind() == kind) return p;
    }
    return null;
  }

  public static <T> @Nullable T getParentOfClass(@Nullable DasObject o, @NotNull Class<T> clazz, boolean strict) {
    for (DasObject p = o == null ? null : strict ? o.getDasParent() : o; p != null; p = p.getDasParent()) {
      if (clazz.isInstance(p)) return clazz.cast(p);
    }
    return null;
  }

  /** Whether the ancestor is a parent of the object (or, when not strict, the object itself). */
  public static boolean isAncestor(@Nullable DasObject ancestor, @Nullable DasObject o, boolean strict) {
    if (ancestor == null || o == null) return false;
    for (DasObject p = strict ? o.getDasParent() : o; p != null; p = p.getDasParent()) {
      if (p.equals(ancestor)) return true;
    }
    return false;
  }

  public static @NotNull JBIterable<? extends DasColumn> getColumns(@Nullable DasObject table) {
    return table == null ? JBIterable.empty() : table.getDasChildren(ObjectKind.COLUMN).filter(DasColumn.class);
  }

  /** The table's own foreign keys, the ones its model holds. */
  public static @NotNull JBIterable<? extends DasForeignKey> getForeignKeys(@Nullable DasObject table) {
    return table == null ? JBIterable.empty() : table.getDasChildren(ObjectKind.FOREIGN_KEY).filter(DasForeignKey.class);
  }

  /** Whether one of the objects the reference resolves to has the name. */
  public static boolean containsName(@Nullable String name, @NotNull MultiRef<? extends DasObject> ref) {
    return name != null && ref.resolveObjects().find(o -> name.equals(o.getName())) != null;
  }

  /** A reference to the given objects, read in their order. */
  public static <T extends DasObject> @NotNull MultiRef<T> asRef(@NotNull Iterable<? extends T> objects) {
    return () -> JBIterable.from(objects);
  }

  /** The nearest namespace (schema or database) holding the object, or the object when it is one. */
  /** The primary key of the table (of the same family of objects as the table: the key's element for a table's element). */
  @SuppressWarnings("unchecked")
  public static <K extends com.intellij.database.model.DasTableKey> @Nullable K getPrimaryKey(@Nullable DasObject table) {
    if (table == null) return null;
    for (DasObject key : table.getDasChildren(com.intellij.database.model.ObjectKind.KEY)) {
      if (key instanceof com.intellij.database.model.DasTableKey k && k.isPrimary()) return (K)k;
    }
    return null;
  }

  public static @Nullable DasNamespace getNamespace(@Nullable DasObject o) {
    return getParentOfClass(o, DasNamespace.class, false);
  }

  /** The name of the database holding the object, or "". */
  public static @NotNull String getCatalog(@Nullable DasObject o) {
    return getName(getParentOfKind(o, ObjectKind.DATABASE, false));
  }
}
