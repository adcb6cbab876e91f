package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.HostFamily;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.model.properties.references.BasicInlineObjectReference;
import com.intellij.database.model.properties.references.BasicNameReference;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/** Helpers over meta objects: their tree, the families, properties and references of elements. */
public final class BasicMetaUtils {
  /** Orders meta objects as the explorer shows their kinds. */
  public static final Comparator<BasicMetaObject<?>> PRESENTATION_COMPARATOR = Comparator.comparing(m -> m.kind);

  private BasicMetaUtils() {
  }

  @SuppressWarnings("unchecked")
  public static @NotNull <E extends BasicElement> BasicMetaObject<E> getMetaObject(@NotNull E e) {
    return (BasicMetaObject<E>)e.getMetaObject();
  }

  /** Raw, so that Java callers take it as the meta object they expect and Kotlin callers as any meta object. */
  @SuppressWarnings("rawtypes")
  public static @Nullable BasicMetaObject findChild(@Nullable BasicMetaObject<?> meta, @NotNull ObjectKind kind) {
    return meta == null ? null : meta.getChild(kind);
  }

  public static int getDepth(@NotNull BasicMetaObject<?> meta) {
    int d = 0;
    for (BasicMetaObject<?> p = meta.getParent(); p != null; p = p.getParent()) d++;
    return d;
  }

  public static boolean isAncestor(@Nullable BasicMetaObject<?> ancestor, @Nullable BasicMetaObject<?> meta, boolean strict) {
    for (BasicMetaObject<?> m = strict && meta != null ? meta.getParent() : meta; m != null; m = m.getParent()) {
      if (m == ancestor) return true;
    }
    return false;
  }

  public static @Nullable BasicMetaObject<?> commonAncestor(@Nullable BasicMetaObject<?> a, @Nullable BasicMetaObject<?> b) {
    for (BasicMetaObject<?> m = a; m != null; m = m.getParent()) {
      if (isAncestor(m, b, false)) return m;
    }
    return null;
  }

  /**
   * The children of the element that are of the meta object: a changeable element's own family of them (none for a data object, which
   * has no children), else a view of its children.
   */
  @SuppressWarnings("unchecked")
  /** The changeable element's family of the meta object, where new children of it are made. */
  public static @Nullable <T extends BasicElement> com.intellij.database.model.families.ModFamily<T> getFamily(@Nullable com.intellij.database.model.basic.BasicModElement e,
                                                                                                            @Nullable BasicMetaObject<T> meta) {
    return (com.intellij.database.model.families.ModFamily<T>)getFamily((BasicElement)e, meta);
  }

  public static @Nullable <T extends BasicElement> Family<T> getFamily(@Nullable BasicElement e, @Nullable BasicMetaObject<T> meta) {
    if (e == null || meta == null || !e.getMetaObject().getChildren().contains(meta)) return null;
    if (e instanceof BasicModElement mod) {
      Family<?> family = mod.familyOf(meta.getKind());
      return family != null && family.getMetaObject() == meta ? (Family<T>)family : null;
    }
    return new ChildrenFamily<>(e, meta);
  }

  /** The target of the reference of the element. */
  public static @Nullable <S extends BasicElement, T extends BasicElement> T resolve(@NotNull S e, @NotNull BasicMetaReferenceId<T> refId,
                                                                                    @NotNull BasicResolveAssistant assistant) {
    BasicMetaReference<S, T> ref = getMetaObject(e).getReference(refId);
    return ref == null ? null : resolve(e, ref.getReferenceDesc(), ref.get(e), assistant);
  }

  public static @Nullable <S extends BasicElement, T extends BasicElement> T resolve(@NotNull S e, @NotNull BasicMetaReference<S, T> ref) {
    return resolve(e, ref.getReferenceDesc(), ref.get(e));
  }

  public static @Nullable <S extends BasicElement, T extends BasicElement> T resolve(@NotNull S e, @NotNull BasicMetaReferenceDesc<S, T> desc,
                                                                                    @Nullable BasicReference ref) {
    return resolve(e, desc, ref, DefaultResolveAssistant.INSTANCE);
  }

  public static @Nullable <S extends BasicElement, T extends BasicElement> T resolve(@Nullable S e, @NotNull BasicMetaReferenceDesc<S, T> desc,
                                                                                    @Nullable BasicReference ref,
                                                                                    @NotNull BasicResolveAssistant assistant) {
    return ref == null || e == null ? null : ref.resolve(e, desc, assistant);
  }

  public static boolean isEquivalent(@Nullable BasicReference a, @Nullable BasicReference b) {
    return a == null ? b == null : a.isEquivalent(b);
  }

  /** Whether the two references of the elements point at the same target. */
  public static <S extends BasicElement, T extends BasicElement> boolean isEquivalent(@NotNull S e1, @NotNull S e2,
                                                                                   @NotNull BasicMetaReferenceDesc<S, T> desc,
                                                                                   @Nullable BasicReference r1, @Nullable BasicReference r2) {
    if (isEquivalent(r1, r2)) return true;
    T t1 = resolve(e1, desc, r1);
    return t1 != null && t1 == resolve(e2, desc, r2);
  }

  /** A reference from the element to the target by names, qualified by the target's parents as far as needed to resolve to it alone. */
  public static @NotNull <S extends BasicElement, T extends BasicElement> BasicReference createPortableReference(@NotNull S e, @NotNull T target,
                                                                                                               @NotNull BasicMetaReferenceDesc<S, T> desc,
                                                                                                               @NotNull BasicResolveAssistant assistant) {
    List<String> names = new ArrayList<>();
    names.add(target.getName());
    BasicReference ref = BasicNameReference.create(target.getName());
    for (BasicElement p = assistant.getParent(target); p != null && !resolvesTo(ref, e, desc, target, assistant); p = assistant.getParent(p)) {
      names.add(0, p.getName());
      ref = BasicNameReference.create(names.toArray(String[]::new));
    }
    return ref;
  }

  public static @Nullable <S extends BasicElement, T extends BasicElement> BasicReference createPortableReference(@NotNull S e,
                                                                                                                @NotNull BasicMetaReferenceDesc<S, T> desc,
                                                                                                                @NotNull BasicReference ref,
                                                                                                                @NotNull BasicResolveAssistant assistant) {
    if (ref instanceof BasicInlineObjectReference) return ref;
    T target = ref.resolve(e, desc, assistant);
    return target == null ? ref : createPortableReference(e, target, desc, assistant);
  }

  public static @Nullable <S extends BasicElement, T extends BasicElement> BasicReference createPortableReference(@NotNull S e, @NotNull T target,
                                                                                                                @NotNull BasicMetaReferenceId<T> refId,
                                                                                                                @NotNull BasicResolveAssistant assistant) {
    BasicMetaReference<S, T> ref = getMetaObject(e).getReference(refId);
    return ref == null ? null : createPortableReference(e, target, ref.getReferenceDesc(), assistant);
  }

  private static <S extends BasicElement, T extends BasicElement> boolean resolvesTo(BasicReference ref, S e, BasicMetaReferenceDesc<S, T> desc,
                                                                                   T target, BasicResolveAssistant assistant) {
    JBIterable<T> all = ref.multiResolve(e, desc, assistant);
    return all.size() == 1 && all.first() == target;
  }

  /** Copies the writable properties of one element to another of the same meta object; returns whether a value changed. */
  public static <E extends BasicElement> boolean copyProperties(@NotNull E from, @NotNull E to, boolean withInternal, boolean withReferences) {
    boolean changed = false;
    for (BasicMetaProperty<E, ?> p : getMetaObject(from).getAllProperties()) {
      changed |= copy(p, from, to, withInternal, withReferences);
    }
    return changed;
  }

  /** Copies the properties of one element to another by their ids, the elements being of any meta objects; returns whether a value changed. */
  @SuppressWarnings("unchecked")
  public static boolean copyMatchedProperties(@NotNull BasicElement from, @NotNull BasicElement to, boolean withInternal, boolean withSources,
                                              boolean withReferences) {
    boolean changed = false;
    BasicMetaObject<BasicElement> toMeta = getMetaObject(to);
    for (BasicMetaProperty<BasicElement, ?> p : getMetaObject(from).getAllProperties()) {
      if (!withSources && isSourceText(p)) continue;
      BasicMetaField<BasicElement> target = toMeta.getField(p.getId());
      if (!(target instanceof BasicMetaProperty<BasicElement, ?> tp) || tp.isReadOnly()) continue;
      if (!withInternal && p.isInternal()) continue;
      if (!withReferences && (p instanceof BasicMetaReference || p instanceof BasicMetaReferenceList)) continue;
      Object value = p.get(from);
      if (!Objects.equals(value, tp.get(to))) {
        ((BasicMetaProperty<BasicElement, Object>)tp).set(to, value);
        changed = true;
      }
    }
    return changed;
  }

  /** Copies the source text properties of one element to another. */
  public static boolean copySourceText(@NotNull BasicElement from, @NotNull BasicElement to, boolean withInternal, boolean withReferences) {
    boolean changed = false;
    BasicMetaObject<BasicElement> toMeta = getMetaObject(to);
    for (BasicMetaProperty<BasicElement, ?> p : getMetaObject(from).getAllProperties()) {
      if (!isSourceText(p)) continue;
      BasicMetaField<BasicElement> target = toMeta.getField(p.getId());
      if (target instanceof BasicMetaProperty<BasicElement, ?> tp && tp.getId() == p.getId()) {
        changed |= copy(p, from, to, withInternal, withReferences);
      }
    }
    return changed;
  }

  private static boolean isSourceText(@NotNull BasicMetaProperty<?, ?> p) {
    return p.getId().getName().equals("SourceText");
  }

  @SuppressWarnings("unchecked")
  private static <E, T> boolean copy(BasicMetaProperty<E, T> p, E from, E to, boolean withInternal, boolean withReferences) {
    if (p.isReadOnly() || !withInternal && p.isInternal()) return false;
    if (!withReferences && (p instanceof BasicMetaReference || p instanceof BasicMetaReferenceList)) return false;
    T value = p.get(from);
    if (Objects.equals(value, p.get(to))) return false;
    p.set(to, value);
    return true;
  }

  /** Whether two elements are of one meta object and have equal property values. */
  public static boolean equals(@Nullable BasicElement a, @Nullable BasicElement b) {
    if (a == b) return true;
    if (a == null || b == null || a.getMetaObject() != b.getMetaObject()) return false;
    for (BasicMetaProperty<BasicElement, ?> p : getMetaObject(a).getAllProperties()) {
      if (!Objects.equals(p.get(a), p.get(b))) return false;
    }
    return true;
  }

  public static @Nullable <E extends BasicElement, T> String getPropertyStringValue(@NotNull E e, @NotNull BasicMetaProperty<E, T> property) {
    return property.getId().type.toString(property.get(e));
  }

  /** Marks the element's references as resolved: the models here resolve a reference when it is read, so none is marked. */
  public static void makeResolved(@NotNull BasicElement e) {
  }

  /** Makes the inline objects the element refers to changeable. */
  @SuppressWarnings("unchecked")
  public static void makeInlinesMutable(@NotNull BasicElement e) {
    for (BasicMetaProperty<BasicElement, ?> p : getMetaObject(e).getAllProperties()) {
      if (p instanceof BasicMetaReference<?, ?> && !p.isReadOnly() && p.get(e) instanceof BasicInlineObjectReference inline && !inline.isMutable()) {
        ((BasicMetaReference<BasicElement, ?>)p).set(e, BasicInlineObjectReference.createMutable(inline.getObject()));
      }
    }
  }

  /** The children of an element of one meta object. */
  private static final class ChildrenFamily<T extends BasicElement> implements HostFamily<T> {
    private final BasicElement myHost;
    private final BasicMetaObject<T> myMeta;

    ChildrenFamily(@NotNull BasicElement host, @NotNull BasicMetaObject<T> meta) {
      myHost = host;
      myMeta = meta;
    }

    @Override
    public @NotNull BasicElement getHost() {
      return myHost;
    }

    @Override
    public @NotNull BasicMetaObject<T> getMetaObject() {
      return myMeta;
    }

    @Override
    public @NotNull Iterator<T> iterator() {
      return JBIterable.from(myHost.getChildren()).filter(c -> c.getMetaObject() == myMeta).map(c -> myMeta.clazz.cast(c)).iterator();
    }
  }
}
