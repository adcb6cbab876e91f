/*
 * Identifies an element by a chain of parent ids ending in a root id that holds the element
 * matcher, plus a meta object, an optional inline reference and an order number. Each new id
 * registers itself in the matcher's cache. Callers record meta objects already pulled through
 * onPull so that work is not repeated. toString rebuilds the path from the root, naming each step
 * by the first non-empty name any of the matcher's owners reports for it.
 */
package com.intellij.database.schemaEditor.owner;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.ContextMetaObjectFactory;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <ul>
 * <li>It represents the path to an element </li>
 * <li>It is an identity within the element owner</li>
 * </ul>
 */
class Id<E extends BasicElement> implements ElementIdentity<E>, Comparable<Id<?>> {
  /**
   * Holds the parent id, or the matcher when this id is the root of the path; getParentId and
   * getMatcher tell them apart by type.
   */
  private final Object myParentIdOrMatcher;
  private final BasicMetaObject<E> myMetaObject;
  private final BasicMetaReference<?, E> myInlined;
  /**
   * Sole key for compareTo, so ids with equal order compare as equal regardless of parent or kind.
   */
  private final int myOrder;

  // meta objects already pulled for this id
  private final Set<BasicMetaObject<?>> myPulled = new HashSet<>();

  Id(@Nullable Id<?> parentId, @NotNull ElementMatcherImpl matcher, @NotNull BasicMetaObject<E> metaObject, int order) {
    this(parentId, matcher, null, metaObject, order);
  }

  Id(@Nullable Id<?> parentId, @NotNull ElementMatcherImpl matcher,
            @Nullable BasicMetaReference<?, E> inlined, @NotNull BasicMetaObject<E> metaObject, int order) {
    ContextMetaObjectFactory.assertBound(metaObject);
    myParentIdOrMatcher = parentId == null ? matcher : parentId;
    myMetaObject = metaObject;
    myOrder = order;
    myInlined = inlined;
    // The matcher is found through the parent chain, so myParentIdOrMatcher must be assigned
    // before this call.
    getMatcher().cache(this);
  }

  boolean onPull(BasicMetaObject<?> meta) {
    // Returns true only the first time a given meta object is recorded for this id.
    return myPulled.add(meta);
  }

  boolean isPulled(BasicMetaObject<?> meta) {
    return myPulled.contains(meta);
  }

  @SuppressWarnings("unchecked")
  @NotNull
  private ElementMatcherImpl getMatcher() {
    Id<?> p = getParentId();
    // Recurses up to the root id, the one that stores the matcher.
    return p == null ? (ElementMatcherImpl)myParentIdOrMatcher : p.getMatcher();
  }

  @NotNull
  @Override
  public BasicMetaObject<E> getMetaObject() {
    return myMetaObject;
  }

  @Nullable
  <S extends BasicElement> BasicMetaReference<S, E> getInlined(S parent) {
    // The parent argument only fixes the type parameter; the same stored reference is returned.
    return (BasicMetaReference<S, E>)getInlined();
  }

  @Nullable
  BasicMetaReference<?, E> getInlined() {
    return myInlined;
  }

  @Nullable
  public Id<?> getParentId() {
    return ObjectUtils.tryCast(myParentIdOrMatcher, Id.class);
  }

  @Override
  public int compareTo(@NotNull Id<?> o) {
    return Integer.compare(myOrder, o.myOrder);
  }

  @Override
  public String toString() {
    // generate follows parent links until null, giving this id first; reversing puts the root
    // first.
    List<Id<?>> path = JBIterable.<Id<?>>generate(this, id -> id.getParentId()).addAllTo(new ArrayList<>());
    Collections.reverse(path);
    String res = StringUtil.join(path, id -> id.getPathItem(), ".");
    // An unnamed last step already shows kind and order in brackets, so they are appended only
    // after a named last step, giving a path that ends in name:code #order.
    if (!res.endsWith("]")) res += ":" + getKindAndOrder();
    return res;
  }

  private String getPathItem() {
    // The root contributes an empty item, so every joined path with more than one step starts with
    // a dot.
    if (myMetaObject.kind == ObjectKind.ROOT) return "";
    String anyName = findName();
    return anyName == null ? "[+" + getKindAndOrder() + "]" : anyName;
  }

  @Nullable
  private String findName() {
    for (ElementOwnerImpl owner : getMatcher().getOwners()) {
      E r = owner.findElement(this);
      // Owners where the element is missing or has an empty name are skipped.
      if (!ElementMatcherImpl.isNull(r) && !r.getName().isEmpty()) return r.getName();
    }
    return null;
  }

  @NotNull
  private String getKindAndOrder() {
    return myMetaObject.kind.code() + " #" + myOrder;
  }
}
