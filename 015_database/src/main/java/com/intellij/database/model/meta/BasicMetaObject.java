package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** The description of one kind of model element: its kind, the kind of its parent, the kinds of its children and its fields. */
public class BasicMetaObject<T extends BasicElement> {
  public final @NotNull ObjectKind kind;
  public final @NotNull Class<T> clazz;
  private final @Nullable BasicMetaObject<?> myParent;
  private final List<BasicMetaObject<?>> myChildren = new ArrayList<>();
  /** The meta objects of the kinds of children, as {@link #getChildren}. */
  public final List<BasicMetaObject<?>> children = java.util.Collections.unmodifiableList(myChildren);
  private final List<BasicMetaField<T>> myFields = new ArrayList<>();
  private final @Nullable Supplier<? extends T> myDataFactory;

  public BasicMetaObject(@NotNull ObjectKind kind, @NotNull Class<T> clazz, @Nullable BasicMetaObject<?> parent) {
    this(kind, clazz, parent, null);
  }

  public BasicMetaObject(@NotNull ObjectKind kind, @NotNull Class<T> clazz, @Nullable BasicMetaObject<?> parent,
                         @Nullable Supplier<? extends T> dataFactory) {
    this.kind = kind;
    this.clazz = clazz;
    myParent = parent;
    myDataFactory = dataFactory;
    if (parent != null) parent.myChildren.add(this);
    ALL.add(this);
  }

  /** Every meta object made, for the references described before their targets exist. */
  static final List<BasicMetaObject<?>> ALL = new java.util.concurrent.CopyOnWriteArrayList<>();

  public @NotNull ObjectKind getKind() {
    return kind;
  }

  public @Nullable BasicMetaObject<?> getParent() {
    return myParent;
  }

  /**
   * The level of introspection detail that reads the objects of the kind: the details of a multi-level object that is no area
   * themselves (a table's columns and keys) at level 2, the others at level 1.
   */
  public @NotNull com.intellij.database.model.properties.Level getIntroLevel() {
    boolean detail = myParent != null && com.intellij.database.model.basic.BasicMultiLevelObject.class.isAssignableFrom(myParent.clazz) &&
                     !com.intellij.database.model.basic.BasicMultiLevelIntrospectableArea.class.isAssignableFrom(myParent.clazz);
    return detail ? com.intellij.database.model.properties.Level.L2 : com.intellij.database.model.properties.Level.L1;
  }

  public @NotNull List<BasicMetaObject<?>> getChildren() {
    return Collections.unmodifiableList(myChildren);
  }

  /** Lists a meta object made elsewhere (with its own parent, or none) among the children of this one. */
  public void addSharedChild(@NotNull BasicMetaObject<?> child) {
    if (!myChildren.contains(child)) myChildren.add(child);
  }

  /** The child meta object of the kind, or null. */
  public @Nullable BasicMetaObject<?> getChild(@NotNull ObjectKind kind) {
    for (BasicMetaObject<?> child : myChildren) {
      if (child.kind == kind) return child;
    }
    return null;
  }

  /** Whether the elements of this meta object are instances of the class. */
  public <X> boolean kindOf(@NotNull Class<X> c) {
    return c.isAssignableFrom(clazz);
  }

  @SuppressWarnings("unchecked")
  public @Nullable <X extends BasicElement> BasicMetaObject<X> tryCast(@NotNull Class<X> c) {
    return kindOf(c) ? (BasicMetaObject<X>)this : null;
  }

  /** The element typed as one of this meta object, or null when it is of another. */
  @SuppressWarnings("unchecked")
  public @Nullable T tryCast(@Nullable BasicElement e) {
    return e != null && e.getMetaObject() == this ? (T)e : null;
  }

  private @Nullable BasicMetaModel<?> myModel;

  /** Set by the meta model whose root this is. */
  void setModel(@NotNull BasicMetaModel<?> model) {
    myModel = model;
  }

  /** The meta model this meta object is in (the one of its root), or null when its root is in none. */
  public @Nullable BasicMetaModel<?> getModelOpt() {
    BasicMetaObject<?> root = this;
    while (root.myParent != null) root = root.myParent;
    return root.myModel;
  }

  public @NotNull BasicMetaModel<?> getModel() {
    BasicMetaModel<?> model = getModelOpt();
    if (model == null) throw new IllegalStateException("no meta model of " + kind);
    return model;
  }

  /** The database system of the meta model, {@link com.intellij.database.Dbms#UNKNOWN} outside of one. */
  public @NotNull com.intellij.database.Dbms getDbms() {
    BasicMetaModel<?> model = getModelOpt();
    return model == null ? com.intellij.database.Dbms.UNKNOWN : model.dbms;
  }

  /** The meta objects of the collection as an array, in its order. */
  public static BasicMetaObject<?> @NotNull [] toArray(@NotNull java.util.Collection<? extends BasicMetaObject<?>> metaObjects) {
    return metaObjects.toArray(new BasicMetaObject<?>[0]);
  }

  /** A new element of this kind that belongs to no model: a holder of property values. */
  public @NotNull T newDataObject() {
    if (myDataFactory == null) throw new IllegalStateException("no data objects of " + kind);
    return myDataFactory.get();
  }

  public void addField(@NotNull BasicMetaField<T> field) {
    myFields.add(field);
  }

  public @NotNull List<BasicMetaField<T>> getFields() {
    return Collections.unmodifiableList(myFields);
  }

  public @Nullable BasicMetaField<T> getField(@NotNull BasicMetaId id) {
    for (BasicMetaField<T> f : myFields) {
      if (f.getId() == id) return f;
    }
    return null;
  }

  /** The properties of the elements, references included. */
  @SuppressWarnings("unchecked")
  public @NotNull JBIterable<BasicMetaProperty<T, ?>> getAllProperties() {
    return JBIterable.from(myFields).filter(BasicMetaProperty.class).map(p -> (BasicMetaProperty<T, ?>)p);
  }

  public @NotNull JBIterable<BasicMetaProperty<T, ?>> getProperties() {
    return getAllProperties().filter(p -> !(p instanceof BasicMetaReference) && !(p instanceof BasicMetaReferenceList));
  }

  public @NotNull JBIterable<BasicMetaProperty<T, ?>> getReferences() {
    return getAllProperties().filter(p -> p instanceof BasicMetaReference || p instanceof BasicMetaReferenceList);
  }

  @SuppressWarnings("unchecked")
  public @Nullable <V> BasicMetaProperty<T, V> getObjectProperty(@NotNull BasicMetaPropertyId<V> id) {
    BasicMetaField<T> f = getField(id);
    return f instanceof BasicMetaProperty ? (BasicMetaProperty<T, V>)f : null;
  }

  @SuppressWarnings("unchecked")
  public @Nullable <R extends BasicElement> BasicMetaReference<T, R> getReference(@NotNull BasicMetaReferenceId<R> id) {
    BasicMetaField<T> f = getField(id);
    return f instanceof BasicMetaReference ? (BasicMetaReference<T, R>)f : null;
  }

  @Override
  public String toString() {
    return kind.code();
  }
}
