/*
 * Bundles several element identities of one meta object into a single identity, with helpers that
 * collapse a sequence of identities into none, one, or such a bundle, and that expand a bundle
 * back into its parts. Equality and hashing use the meta object and the ordered list, so the same
 * identities in another order form a different identity.
 */
package com.intellij.database.schemaEditor;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MultiElementIdentity<E extends BasicElement> implements ElementIdentity<E> {
  private final @NotNull BasicMetaObject<E> myMeta;
  private final @NotNull List<ElementIdentity<E>> myIdentities;

  public MultiElementIdentity(@NotNull BasicMetaObject<E> meta, @NotNull List<ElementIdentity<E>> identities) {
    myMeta = meta;
    // List.copyOf makes an unmodifiable copy and throws on null entries, so later edits to the
    // caller's list have no effect here.
    myIdentities = List.copyOf(identities);
  }

  @Override
  public @NotNull BasicMetaObject<E> getMetaObject() {
    return myMeta;
  }

  public @NotNull List<ElementIdentity<E>> getIdentities() {
    return myIdentities;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    return o instanceof MultiElementIdentity<?> identity
           && myMeta.equals(identity.myMeta)
           && myIdentities.equals(identity.myIdentities);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myMeta, myIdentities);
  }

  public static @NotNull <E extends BasicElement> MultiElementIdentity<E> create(@NotNull List<ElementIdentity<E>> identities) {
    // The meta object comes from the first identity only; an empty list fails here with a
    // NullPointerException.
    ElementIdentity<E> any = Objects.requireNonNull(ContainerUtil.getFirstItem(identities));
    return new MultiElementIdentity<>(any.getMetaObject(), identities);
  }

  public static @Nullable <E extends BasicElement> ElementIdentity<E> asSingleIdentity(@NotNull JBIterable<ElementIdentity<E>> objects) {
    ElementIdentity<E> identity = objects.single();
    // A lone identity is returned as is, an empty sequence gives null, and two or more are wrapped
    // in a MultiElementIdentity.
    if (identity != null) return identity;
    if (objects.isEmpty()) return null;
    return MultiElementIdentity.create(objects.toList());
  }

  public static @Nullable ElementIdentity<?> asSingleIdentityFiltered(@NotNull JBIterable<ElementIdentity<?>> objects) {
    ElementIdentity<?> identity = objects.first();
    // The first identity's meta object decides the filter, so identities that cannot be cast to it
    // are left out of the result.
    return asSingleIdentityFiltered(objects, identity == null ? null : identity.getMetaObject());
  }

  public static @Nullable <E extends BasicElement> ElementIdentity<E> asSingleIdentityFiltered(@NotNull JBIterable<ElementIdentity<?>> objects,
                                                                                               @Nullable BasicMetaObject<E> mo) {
    return mo == null ? null :
           MultiElementIdentity.asSingleIdentity(objects.filterMap(id -> ElementIdentity.tryCast(id, mo)));
  }

  public static @Nullable <E extends BasicElement> List<ElementIdentity<E>> getIdentities(@Nullable ElementIdentity<E> identity) {
    return identity instanceof MultiElementIdentity ? ((MultiElementIdentity<E>)identity).getIdentities() : null;
  }

  public static @NotNull <E extends BasicElement> JBIterable<ElementIdentity<E>> expand(@Nullable ElementIdentity<E> e) {
    List<ElementIdentity<E>> identities = MultiElementIdentity.getIdentities(e);
    // A bundle expands to its parts; any other identity yields a one-item sequence.
    return identities != null ? JBIterable.from((((MultiElementIdentity<E>)e).getIdentities())) : JBIterable.of(e);
  }
}
