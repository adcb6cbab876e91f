/*
 * Keeps a set of element owners, allocates sequential identity numbers, and resolves identities to
 * elements, parents and meta children. Owners come from createOwner, and each is linked to the
 * optional original owner built in the constructor. Lookups such as getOwner and findElement scan
 * the owners in set iteration order and return the first hit. Identities from create and
 * createInlineRef are Id objects built from the parent Id and a fresh counter value. cache records
 * each Id under its parent, so children can be listed later. Meta-tree navigation and child
 * listing go to the ChildProvider when one is given, otherwise to the meta objects and families
 * themselves.
 */
package com.intellij.database.schemaEditor.owner;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElementMatcherImpl implements ElementMatcher {
  @Nullable private final ElementOwnerImpl myOriginalOwner;
  private final ChildProvider myChildProvider;
  /**
   * getAndIncrement hands out 0, then 1, then 2, and so on; being atomic, concurrent callers never
   * receive the same number before the int wraps around.
   */
  private final AtomicInteger myCounter = new AtomicInteger();

  /**
   * Owners are held weakly, so an owner nothing else references can drop out of every lookup
   * without a call to removeOwner.
   */
  private final Set<ElementOwnerImpl> myOwners = Collections.synchronizedSet(ContainerUtil.createWeakSet());
  /**
   * Maps each cached Id to its cached child Ids; both the keys and the child sets are weak, so Ids
   * no longer referenced elsewhere fall out of the cache.
   */
  private final MultiMap<Id<?>, Id<?>> myCachedChildrenIds = new MultiMap<>(CollectionFactory.<Id<?>, Collection<Id<?>>>createConcurrentWeakMap()) {
    @NotNull
    @Override
    protected Collection<Id<?>> createCollection() {
      return Collections.synchronizedSet(ContainerUtil.createWeakSet());
    }
  };

  public ElementMatcherImpl(boolean createOriginalOwner, @Nullable ChildProvider childProvider) {
    // The original owner is created while myOriginalOwner is still null, so the ElementOwnerImpl
    // it builds is given null as its own original owner.
    myOriginalOwner = createOriginalOwner ? createOwner() : null;
    myChildProvider = childProvider;
  }

  int allocateId() {
    return myCounter.getAndIncrement();
  }

  @Override
  @NotNull
  public ElementOwnerImpl createOwner() {
    ElementOwnerImpl res = new ElementOwnerImpl(this, myOriginalOwner);
    addOwner(res);
    return res;
  }

  @Override
  public void removeOwner(@NotNull ElementOwner owner) {
    myOwners.remove(owner);
  }

  private void addOwner(@NotNull ElementOwnerImpl owner) {
    myOwners.add(owner);
  }

  @Override
  @Nullable
  public ElementOwner getOriginalOwner() {
    return myOriginalOwner;
  }

  @Override
  @Nullable
  public ElementOwnerImpl getOwner(@NotNull BasicElement e) {
    // Returns the first owner whose findIdentity knows the element, or null when no owner does.
    return ContainerUtil.find(myOwners, owner -> owner.findIdentity(e) != null);
  }

  void cache(@NotNull Id<?> id) {
    // getModifiable registers the id as a key even when it has no children, so getCachedIds also
    // lists leaf ids.
    myCachedChildrenIds.getModifiable(id);
    Id<?> parent = id.getParentId();
    if (parent != null) {
      myCachedChildrenIds.putValue(parent, id);
    }
  }

  Iterable<Id<?>> getCachedIds() {
    return myCachedChildrenIds.keySet();
  }

  Iterable<Id<?>> getCachedChildren(Id<?> id) {
    return myCachedChildrenIds.get(id);
  }

  protected static boolean isNull(BasicElement res) {
    // A modifiable element marked dropped counts as absent, just like null.
    return res == null || res instanceof BasicModElement && ((BasicModElement)res).isDropped();
  }

  @Override
  @Nullable
  public ElementIdentity<?> getParent(@NotNull ElementIdentity<?> identity) {
    // asId yields null for any identity that is not an Id, which leads to the multi-identity
    // branch.
    Id<?> id = asId(identity);
    if (id == null) {
      if (identity instanceof MultiElementIdentity<?>) {
        MultiElementIdentity<?> mi = (MultiElementIdentity<?>)identity;
        // Each member's parent is resolved recursively, and unique removes repeats, so members
        // sharing one parent add it once before the result is combined.
        JBIterable<ElementIdentity<?>> parents = JBIterable.from(mi.getIdentities()).map(child -> getParent((ElementIdentity<?>)child));
        return MultiElementIdentity.asSingleIdentityFiltered(parents.unique());
      }
      else {
        return null;
      }
    }
    else {
      return id.getParentId();
    }
  }

  @Nullable
  public <E extends BasicElement> E findElement(@NotNull ElementIdentity<E> id) {
    for (ElementOwnerImpl owner : myOwners) {
      E element = owner.findElement(id);
      if (element != null) return element;
    }
    return null;
  }

  @NotNull
  <P extends BasicElement, E extends BasicElement> Iterable<E> getObjectChildren(@NotNull P original,
                                                                                 @NotNull ElementIdentity<P> identity,
                                                                                 @NotNull BasicMetaObject<E> childMeta) {
    // Without a provider, children come from the element's family for that child meta; a missing
    // family gives an empty iterable.
    if (myChildProvider == null) {
      Family<E> family = BasicMetaUtils.getFamily(original, childMeta);
      //noinspection RedundantCast
      return family == null ? (Iterable<E>)JBIterable.<E>empty() : family;
    }
    else {
      return myChildProvider.getChildren(original, identity, childMeta);
    }
  }

  Set<ElementOwnerImpl> getOwners() {
    return myOwners;
  }

  @NotNull
  @Override
  public <S extends BasicElement, T extends BasicElement> Id<T> createInlineRef(@NotNull ElementIdentity<S> parentId,
                                                                               @NotNull BasicMetaReference<S, T> ref,
                                                                               @NotNull BasicMetaObject<T> meta) {
    // A parent identity that is not an Id turns into a null parent here, because asId returns
    // null.
    return new Id<>(asId(parentId), this, ref, meta, allocateId());
  }

  @Nullable
  @Override
  public <E extends BasicElement> BasicMetaReference<?, E> getInlineMetaRef(@NotNull ElementIdentity<E> identity) {
    Id<E> id = asId(identity);
    return id != null ? id.getInlined() : null;
  }

  @Nullable
  @Override
  public BasicMetaObject<?> getMetaParent(@Nullable BasicMetaObject<?> meta) {
    // With no provider a null meta gives null; a provider receives the null meta and decides
    // itself.
    return myChildProvider == null ? (meta == null ? null : meta.getParent()) : myChildProvider.getParent(meta);
  }

  @NotNull
  public Iterable<BasicMetaObject<?>> getMetaChildren(@Nullable BasicMetaObject<?> meta) {
    // Without a provider, a null meta has no children, so the result is empty.
    return myChildProvider == null ? (meta == null ? JBIterable.<BasicMetaObject<?>>empty() : JBIterable.from(meta.children)) : myChildProvider.getChildren(meta);
  }

  @NotNull
  @Override
  public <E extends BasicElement> Id<E> create(@Nullable ElementIdentity<?> parent, @NotNull BasicMetaObject<E> meta) {
    return new Id<>(asId(parent), this, meta, allocateId());
  }

  @Nullable
  public <E extends BasicElement> E find(@NotNull ElementOwner base, @NotNull ElementIdentity<E> identity) {
    return base.find(identity);
  }

  /**
   * Lets callers replace how element children and the meta tree are found; getObjectChildren,
   * getMetaParent and getMetaChildren use it instead of their default logic.
   */
  public interface ChildProvider {
    @NotNull
    <P extends BasicElement, E extends BasicElement> Iterable<E> getChildren(@NotNull P original,
                                                                             @NotNull ElementIdentity<P> identity,
                                                                             @NotNull BasicMetaObject<E> childMeta);

    @Nullable
    BasicMetaObject<?> getParent(@Nullable BasicMetaObject<?> meta);

    @NotNull
    Iterable<BasicMetaObject<?>> getChildren(@Nullable BasicMetaObject<?> meta);
  }

  @Nullable
  static <E extends BasicElement> Id<E> asId(@Nullable ElementIdentity<E> identity) {
    // tryCast gives null both for a null identity and for any identity that is not an Id.
    return ObjectUtils.tryCast(identity, Id.class);
  }
}
