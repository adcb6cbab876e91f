/*
 * Tracks which identity (Id) stands for which model element in a schema editor, in both
 * directions, and records which identities have been dropped. An owner built without an original
 * is the original owner; one built with an original pulls missing elements, children and families
 * from it through a pull helper, and several operations refuse to run on the original. Ids are
 * made on demand and linked to their parents' Ids, children are listed through the shared
 * matcher's cache, and objects are created lazily under their parents, inside a model modification
 * when the parent has a model. Listeners hear each time an Id gets a target element.
 */
package com.intellij.database.schemaEditor.owner;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicHierarchicalObject;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.database.model.properties.references.BasicInlineObjectReference;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.ElementOwnerResolveAssistant;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Ref;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ElementOwnerImpl implements ElementOwner {
  /**
   * Fired from addTargetImpl, so listeners hear about every Id-to-element binding, including
   * repeated ones for an already known element.
   */
  private final EventDispatcher<ElementListener> myDispatcher = EventDispatcher.create(ElementListener.class);
  private final ElementMatcherImpl myMatcher;
  private final ElementOwnerPullHelper myOriginalHelper;
  /**
   * Element-to-Id map with weak keys, so entries go away once an element is no longer reachable
   * elsewhere.
   */
  private final ConcurrentMap<BasicElement, Id<?>> myIds = ContainerUtil.createConcurrentWeakMap();
  /**
   * Id-to-element map with weak values; findElementImpl reads it, so an element kept only here can
   * disappear and its Id then resolves to nothing.
   */
  private final ConcurrentMap<Id<?>, BasicElement> myRev = CollectionFactory.createConcurrentWeakValueMap();
  private final Set<Id<?>> myDrops = ConcurrentCollectionFactory.createConcurrentSet();
  /**
   * Holds data objects and roots strongly so that their weak entries in myRev stay reachable.
   */
  private final Set<BasicElement> myStrongRefs = ConcurrentCollectionFactory.createConcurrentSet();
  private final BasicResolveAssistant myResolveAssistant = new ElementOwnerResolveAssistant(this);

  /**
   * A null original makes this the original owner; addResolution and addMatchAndPull then throw.
   */
  ElementOwnerImpl(@NotNull ElementMatcherImpl matcher, @Nullable ElementOwnerImpl originalOwner) {
    myMatcher = matcher;
    myOriginalHelper = originalOwner == null ? null : new ElementOwnerPullHelper(this, originalOwner);
  }

  /**
   * Hides inline Ids, those whose getInlined() is non-null, from the matcher's cached Ids.
   */
  @Override
  public Iterable<? extends ElementIdentity<?>> getCached() {
    //noinspection unchecked
    return JBIterable.from(myMatcher.getCachedIds()).filter(o -> ((Id<?>)o).getInlined() == null);
  }

  @NotNull
  private <T extends BasicElement> Id<T> computeIdIfAbsent(@NotNull T element, @NotNull Function<T, Id<T>> compute) {
    //noinspection unchecked
    return (Id<T>)myIds.computeIfAbsent(element, e -> compute.apply((T)e));
  }

  @NotNull
  protected <E extends BasicElement> Id<E> createId(@NotNull E element) {
    Id<E> id = createIdImpl(element);
    return id;
  }
  private <T extends BasicElement, S extends BasicElement> Id<T> createInlineId(S owner, BasicMetaReference<S, T> ref, T orig) {
    return createInlineIdImpl(owner, ref, orig);
  }

  @NotNull
  private <T extends BasicElement, S extends BasicElement> Id<T> createInlineIdImpl(S owner, BasicMetaReference<S, T> ref, T orig) {
    // An inline Id is keyed by the inlined element itself, but its parent is the Id of the owning
    // element and it carries the meta reference used to reach it.
    Id<T> res = computeIdIfAbsent(orig, e -> new Id<>(createIdImpl(owner), myMatcher, ref, BasicMetaUtils.getMetaObject(orig), myMatcher.allocateId()));
    // Runs even when the Id already existed, refreshing the reverse entry, clearing any drop mark
    // and notifying listeners again.
    addTargetImpl(res, orig);
    return res;
  }

  <E extends BasicElement> boolean remap(@NotNull Id<E> id, @Nullable E element, @Nullable E newElement) {
    if (element != null && !myRev.remove(id, element)) return false;
    boolean wasStrong = element != null && myStrongRefs.remove(element);
    if (newElement != null) {
      myIds.put(newElement, id);
      myRev.put(id, newElement);
      if (wasStrong) {
        myStrongRefs.add(newElement);
      }
    } else {
      myDrops.add(id);
    }
    return true;
  }

  protected <E extends BasicElement> void addResolution(@NotNull Id<E> id, @NotNull E element) {
    if (myOriginalHelper == null) throw new AssertionError("Attempt to add resolution for original element");
    addResolutionImpl(id, element);
  }

  /**
   * putIfAbsent makes the first binding win: the same Id again stops the walk, because its
   * ancestors were already resolved, and a different Id for the same element is an error.
   */
  private <E extends BasicElement> void addResolutionImpl(@Nullable Id<E> id, @Nullable E element) {
    if (id == null || element == null) return;
    Id<?> prev = myIds.putIfAbsent(element, id);
    if (prev != null && prev != id) {
      throw new AssertionError("Attempt to override existing resolution");
    }
    if (prev != null) return;

    addTargetImpl(id, element);
    // Resolves ancestors too, pairing each parent id with the element's parent until either runs
    // out at null.
    //noinspection unchecked,rawtypes
    addResolutionImpl((Id)id.getParentId(), element.getParent());
  }

  /**
   * Binding an element clears the Id's drop mark, so a dropped Id can be revived by resolving it
   * again.
   */
  private <E extends BasicElement> void addTargetImpl(@NotNull Id<E> id, @Nullable E element) {
    myRev.put(id, element);
    if (element instanceof BasicDataObject || element instanceof BasicRoot) {
      myStrongRefs.add(element);
    }
    myDrops.remove(id);
    myDispatcher.getMulticaster().onAdded(element, id);
  }

  /**
   * Builds Ids from the root down through the compute callback: for a column under a table under a
   * schema, the schema Id is made first, then the table's, then the column's, and each level is
   * bound and announced. A null element ends the recursion and becomes a null parent Id.
   */
  private <E extends BasicElement> Id<E> createIdImpl(@Nullable E element) {
    if (element == null) return null;
    Id<E> res = computeIdIfAbsent(element,
                               e -> new Id<>(createIdImpl(element.getParent()), myMatcher, BasicMetaUtils.getMetaObject(element),
                                             myMatcher.allocateId()));
    addTargetImpl(res, element);
    return res;
  }

  /**
   * Identities that asId does not turn into an Id are ignored.
   */
  @Override
  public <E extends BasicElement> void addMatch(@NotNull ElementIdentity<E> identity, @NotNull E element) {
    Id<E> id = ElementMatcherImpl.asId(identity);
    if (id != null) addResolution(id, element);
  }

  @Override
  public <E extends BasicElement> void addMatchAndPull(@NotNull ElementIdentity<E> identity, @NotNull E element) {
    Id<E> id = ElementMatcherImpl.asId(identity);
    if (id == null) return;
    if (myOriginalHelper == null) throw new AssertionError("Attempt to add match for original element");
    myOriginalHelper.addMatchAndPull(id, element);
  }

  @Nullable
  private <E extends BasicElement> Id<E> findId(@NotNull E e) {
    //noinspection unchecked
    return (Id<E>)myIds.get(e);
  }

  @Override
  @Nullable
  public <E extends BasicElement> Id<E> findIdentity(@Nullable E e) {
    return e == null ? null : findId(e);
  }

  /**
   * Reuses a known Id, otherwise creates Ids for the element and any unidentified ancestors.
   */
  @Override
  @NotNull
  public <E extends BasicElement> Id<E> identify(@NotNull E e) {
    Id<E> id = findId(e);
    if (id != null) return id;
    return createId(e);
  }

  /**
   * In a derived owner, pulling the owning element from the original may already bind the inlined
   * element, so the map is checked again before a fresh inline Id is made.
   */
  @Override
  @NotNull
  public <S extends BasicElement, T extends BasicElement>
  Id<T> identifyInlineRef(@NotNull S owner, @NotNull BasicMetaReference<S, T> metaRef, @NotNull T e) {
    Id<T> id = findId(e);
    if (id != null) return id;
    if (myOriginalHelper != null) {
      Id<S> ownerId = identify(owner);
      myOriginalHelper.pullFromOriginal(ownerId);
      id = findId(e);
      if (id != null) return id;
    }
    return createInlineId(owner, metaRef, e);
  }

  /**
   * Keeps only children of the requested meta object that are not dropped and still resolve to an
   * element here.
   */
  @Override
  @NotNull
  public <E extends BasicElement> JBIterable<ElementIdentity<E>> getChildren(@NotNull ElementIdentity<?> identity,
                                                                             @NotNull BasicMetaObject<E> childMeta) {
    Id<?> id = ElementMatcherImpl.asId(identity);
    if (id == null) return JBIterable.empty();
    fillChildrenCacheUsingOriginal(id, childMeta);
    //noinspection unchecked
    return JBIterable
      .from(myMatcher.getCachedChildren(id))
      .<Id<?>>map(o -> (Id<?>)o)
      .filter(
        idd -> idd.getMetaObject() == childMeta &&
               !isDropped(idd) &&
               findElement(idd) != null)
      .<ElementIdentity<E>>filterMap(idd -> ElementIdentity.tryCast(idd, childMeta))
      .<ElementIdentity<E>>collect();
  }

  @Override
  @Nullable
  public ElementIdentity<?> getParent(@NotNull ElementIdentity<?> identity) {
    Id<?> id = ElementMatcherImpl.asId(identity);
    return id == null ? null : id.getParentId();
  }

  /**
   * Derived owners hand off to the original owner, since the children cache lives in the shared
   * matcher. The original reads the children once per identity and meta, as gated by onPull.
   * Data-object children get fresh Ids under the parent, and other children are identified with
   * their ancestors.
   */
  private <P extends BasicElement, E extends BasicElement>
  void fillChildrenCacheUsingOriginal(@NotNull Id<P> identity, @NotNull BasicMetaObject<E> childMeta) {
    if (myOriginalHelper != null) {
      myOriginalHelper.getOriginalOwner().fillChildrenCacheUsingOriginal(identity, childMeta);
      return;
    }
    if (!identity.onPull(childMeta)) return;

    P original = findElement(identity);
    if (original == null) return;

    for (E child : myMatcher.getObjectChildren(original, identity, childMeta)) {
      if (child instanceof BasicDataObject) {
        Id<E> cId = create(identity, childMeta);
        addResolutionImpl(cId, child);
      }
      else {
        identify(child);
      }
    }
  }

  /**
   * Recurses up the parents: a missing column whose table is also missing first creates the table,
   * then the column under it. An unresolved identity without a parent yields null.
   */
  @Override
  @Nullable
  public <E extends BasicElement> E findOrCreate(@NotNull ElementIdentity<E> identity) {
    Id<E> id = ElementMatcherImpl.asId(identity);
    E res = find(identity);
    if (res != null) {
      return ensureMutable(id, res);
    }

    Id<?> parentId = id == null ? null : id.getParentId();
    if (parentId == null) return null;
    BasicElement parent = findOrCreate(parentId);

    return createObject(parentId, parent, id);
  }

  /**
   * When the parent belongs to a model, creation runs inside model.mod and the result is carried
   * out through a Ref.
   */
  @Nullable
  private <E extends BasicElement> E createObject(@NotNull Id<?> parentId, @Nullable BasicElement parent, @NotNull Id<E> id) {
    BasicModModel model = parent instanceof BasicHierarchicalObject ? ((BasicHierarchicalObject)parent).getModel() : null;
    if (model == null) {
      return createObjectImpl(parentId, parent, id);
    }

    Ref<E> res = Ref.create();
    model.mod(root -> res.set(createObjectImpl(parentId, parent, id)));
    return res.get();
  }

  @Nullable
  private <E extends BasicElement> E createObjectImpl(@NotNull Id<?> parentId, @Nullable BasicElement parent, @NotNull Id<E> id) {
    BasicMetaReference<BasicElement, E> inlined = id.getInlined(parent);
    E res;
    if (inlined != null) {
      // An inlined child is a standalone data object attached to its parent through a mutable
      // inline reference.
      res = id.getMetaObject().newDataObject();
      if (parent != null) {
        inlined.set(parent, BasicInlineObjectReference.createMutable(res));
      }
    }
    else {
      res = createObj(parentId, parent, id.getMetaObject());
    }
    if (res == null) return null;
    // The original owner binds the new object only when it has no model.
    if (myOriginalHelper != null) {
      addResolution(id, res);
    }
    else if (res.getModel() == null) {
      addResolutionImpl(id, res);
    }
    return res;
  }

  /**
   * Only inline elements are replaced. A replacement copy is written back into the parent's inline
   * reference so the parent points at the editable copy.
   */
  @NotNull
  private <E extends BasicElement> E ensureMutable(@Nullable Id<E> id, @NotNull E element) {
    Id<?> parentId = id == null ? null : id.getParentId();
    if (parentId == null) return element;

    E replacement = ensureMutableImpl(id, element);
    if (replacement == element) {
      return element;
    }

    BasicElement parent = findOrCreate(parentId);
    if (parent == null) return replacement;

    BasicMetaReference<BasicElement, E> inlined = id.getInlined(parent);
    if (inlined != null) {
      inlined.set(parent, BasicInlineObjectReference.createMutable(replacement));
    }

    return replacement;
  }

  private <E extends BasicElement> E ensureMutableImpl(@NotNull Id<E> id, @NotNull E element) {
    if (id.getInlined() == null) {
      return element;
    }
    BasicDataObject o = ObjectUtils.tryCast(element, BasicDataObject.class);
    // A frozen inline data object is copied. If the Id has no reverse entry, or remap fails
    // because that entry changed, the original element is returned unchanged.
    if (o != null && o.isFrozen()) {
      BasicElement existing = myRev.get(id);
      if (existing == null) return element;
      E res = (E)o.copy();
      return remap(id, element, res) ? res : element;
    }
    return element;
  }

  @Override
  public boolean isDropped(@NotNull ElementIdentity<?> identity) {
    // An identity that was never dropped, or is not an Id, is not in the set.
    return myDrops.contains(identity);
  }

  @Override
  @Nullable
  public <E extends BasicElement> E find(@NotNull ElementIdentity<E> identity) {
    // A dropped identity hides its element even if it is still bound. Otherwise it is looked up
    // locally, then pulled from the original in a derived owner.
    if (isDropped(identity)) return null;
    Id<E> id = ElementMatcherImpl.asId(identity);
    if (id == null) return null;
    E res = findElement(id);
    if (res == null && myOriginalHelper != null) {
      res = myOriginalHelper.pullFromOriginal(id);
    }
    return res;
  }

  @Nullable
  private <E extends BasicElement> E createObj(Id<?> parentId, BasicElement parent, final BasicMetaObject<E> meta) {
    //noinspection unchecked,rawtypes
    return (E)createObjMod(parentId, (BasicModElement)parent, (BasicMetaObject)meta);
  }

  @Nullable
  private <E extends BasicModElement> E createObjMod(Id<?> parentId, BasicModElement parent, final BasicMetaObject<E> meta) {
    // Without a family for this meta under the parent, a detached data object is returned. An
    // empty family of arranged elements in a derived owner is first filled from the original
    // before a new member is added.
    if (parent == null) return null;
    ModFamily<E> family = BasicMetaUtils.getFamily(parent, meta);
    if (family == null) return meta.newDataObject();

    if (family.isEmpty() && meta.kindOf(BasicArrangedElement.class) && myOriginalHelper != null) {
      myOriginalHelper.fillFamilyUsingOriginal(parentId, meta, family);
    }
    return family.createNewOne();
  }

  /**
   * Inline elements are detached by clearing the parent's reference, and model elements drop
   * themselves. Other data objects are only marked. The Id is marked dropped even when no element
   * was found.
   */
  @Override
  public <E extends BasicElement> void drop(@NotNull ElementIdentity<E> identity) {
    Id<E> id = ElementMatcherImpl.asId(identity);
    if (id == null) return;
    E e = find(id);
    if (e != null) {
      if (id.getInlined() != null) {
        dropInlineRef(id);
      }
      else if (!(e instanceof BasicDataObject)) {
        ((BasicModElement)e).drop();
      }
    }
    myDrops.add(id);
  }

  private <E extends BasicElement> void dropInlineRef(Id<E> id) {
    Id<?> parentId = id.getParentId();
    //noinspection unchecked,rawtypes
    dropInlineRef((Id)parentId, (BasicMetaReference)id.getInlined());
  }

  private <S extends BasicElement, T extends BasicElement> void dropInlineRef(Id<S> parentId, BasicMetaReference<S, T> inlined) {
    // If the parent cannot be found, nothing is cleared.
    S parent = parentId == null ? null : find(parentId);
    if (parent != null) {
      inlined.set(parent, null);
    }
  }

  @Override
  @NotNull
  public <E extends BasicElement> Id<E> create(@Nullable ElementIdentity<?> parent, @NotNull BasicMetaObject<E> meta) {
    return myMatcher.create(parent, meta);
  }

  @Override
  @NotNull
  public <E extends BasicElement> Id<E> register(@Nullable ElementIdentity<?> parent, @NotNull E object) {
    // The object's parent, when it has one, must be the element this owner resolves for the given
    // parent identity.
    BasicElement p = object.getParent();
    if (p != null && p != findElement(parent)) {
      throw new AssertionError("Invalid parent provided");
    }
    Id<E> res = create(parent, BasicMetaUtils.getMetaObject(object));
    // Binds the fresh Id and walks up the parents; since the parent is already bound to the given
    // identity, the walk stops there.
    addResolutionImpl(res, object);
    if (myOriginalHelper != null) {
      // Derived owners install their resolve assistant on the registered object's model.
      BasicModModel model = ObjectUtils.tryCast(object.getModel(), BasicModModel.class);
      if (model != null) {
        BaseModel.setResolveAssistant(model, getResolveAssistant());
      }
    }
    return res;
  }

  @Override
  @NotNull
  public ElementMatcher getMatcher() {
    return myMatcher;
  }

  @Override
  @Nullable
  public ElementOwnerImpl getOriginal() {
    return myOriginalHelper == null ? null : myOriginalHelper.getOriginalOwner();
  }

  @Override
  @NotNull
  public BasicResolveAssistant getResolveAssistant() {
    return myResolveAssistant;
  }

  @Override
  public void addListener(@NotNull ElementListener listener, @NotNull Disposable parent) {
    myDispatcher.addListener(listener, parent);
  }

  @Override
  @Nullable
  public <E extends BasicElement> E findElement(@Nullable ElementIdentity<E> id) {
    E res = findElementImpl(id);
    // The matcher's null marker element is reported as absent.
    return ElementMatcherImpl.isNull(res) ? null : res;
  }

  @Nullable
  <E extends BasicElement> E findElementImpl(@Nullable ElementIdentity<E> id) {
    BasicElement res = id == null ? null : myRev.get(id);
    // tryCast against the Id's meta object drops a bound element of a different kind.
    return res == null ? null : id.getMetaObject().tryCast(res);
  }
}
