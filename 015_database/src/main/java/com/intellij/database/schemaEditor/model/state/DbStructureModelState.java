/*
 * Keeps the ordered top-level roots of a database structure view, where each root is either a
 * model reference or a named Group of references. Registering a model registers the root reference
 * with the model's controller, then lets a structure applier add every model reference the
 * controller knows as a root. Unregistering empties the roots first and then unregisters the root
 * reference. addRoot and removeRoot build a new list and hand it to setRoots, which reports a
 * modification only when the contents really change. Static helpers answer ancestry questions
 * against the roots and walk group children recursively.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbStructureFamilyModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbStructureModelApplier;
import com.intellij.database.schemaEditor.ui.DbEditorUtilsKt;
import com.intellij.openapi.util.Comparing;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbStructureModelState extends DbEditorModelBase.StateBase {
  public static final BasicMetaId ID = BasicMetaId.create("DbStructureModelState");

  private final DbModelRef<?, ?> myRootRef;
  /**
   * Mixes DbModelRef and Group elements. Inserts through addToRoots keep it sorted by
   * compareRoots: family references by weight, then groups by name, then object references by
   * identity, then anything else.
   */
  private final List<Object> myRoots = new ArrayList<>();

  public DbStructureModelState(@NotNull DbModelRef<?, ?> rootRef) {
    myRootRef = rootRef;
  }

  /**
   * Returns the live list rather than a copy, so changes made through it skip modified().
   */
  public @NotNull List<?> getRoots() {
    return myRoots;
  }

  @Override
  public boolean register(@NotNull DbEditorModel<?, ?> model) {
    // When the base class declines the model, nothing else is touched and false is returned.
    if (!super.register(model)) return false;
    myRootRef.register(model.getController());
    // appendRoots returns at once if the model's applier is not a DbStructureModelApplier, leaving
    // the roots as they were.
    appendRoots(model.castState(this));
    return true;
  }

  private <E extends BasicElement>
  void appendRoots(@NotNull DbEditorModel<E, DbStructureModelState> model) {
    DbStructureModelApplier<E> applier = ObjectUtils.tryCast(model.getApplier(), DbStructureModelApplier.class);
    if (applier == null) return;
    DbEditorModelController controller = model.getController();
    for (DbModelRef<?, ?> modelRef : controller.getAllModelsRefs()) {
      applier.addRoot(model, modelRef);
    }
  }

  @Override
  public boolean unregister(@NotNull DbEditorModel<?, ?> model) {
    if (!super.unregister(model)) return false;
    // Roots are emptied before the root reference is unregistered; setRoots only fires modified()
    // if the list was non-empty.
    setRoots(Collections.emptyList());
    myRootRef.unregister(model.getController());
    return true;
  }

  public void removeRoot(@NotNull DbModelRef<?, ? extends DbStructureNodeState> root) {
    // The mapper turns the matching reference into null, and mapNotNull drops it, also inside
    // groups. A group left with no children disappears, e.g. group "A" holding only r1 vanishes
    // when r1 is removed. The order is kept, so no re-sort is needed.
    setRoots(Group.mapWithGroups(getRoots(), DbModelRef.class,
                                 r -> r.equals(root) ? null : r));
  }

  public void addRoot(@NotNull DbModelRef<?, ? extends DbStructureNodeState> root, @Nullable String group) {
    List<Object> roots = new ArrayList<>(getRoots());
    if (group == null) {
      addToRoots(roots, root);
    }
    else {
      // The children of an existing group with that name are copied, so the old Group object is
      // never mutated; the rebuilt group replaces it at the same index, which stays sorted because
      // groups order by name.
      int idx = ContainerUtil.indexOf(roots, r -> r instanceof Group && ((Group<?>)r).name.equals(group));
      List<Object> children = new ArrayList<>();
      if (idx != -1) {
        children.addAll(((Group<?>)roots.get(idx)).children);
      }
      addToRoots(children, root);
      Group<Object> ng = new Group<>(group, children);
      if (idx != -1) {
        roots.set(idx, ng);
      }
      else {
        addToRoots(roots, ng);
      }
    }
    setRoots(roots);
  }

  private static void addToRoots(List<Object> roots, Object rt) {
    // Requires roots to be sorted already. A miss returns -(insertion point)-1, e.g. -3 becomes
    // index 2. On a hit the new element goes in before the equal one, so duplicates are not
    // rejected.
    int insIdx = Collections.binarySearch(roots, rt, DbStructureModelState::compareRoots);
    roots.add(insIdx >= 0 ? insIdx : -insIdx - 1, rt);
  }

  private void setRoots(@NotNull List<?> roots) {
    // Group.equals compares names and children, so an unchanged rebuilt list causes no
    // modification event.
    if (myRoots.equals(roots)) return;
    myRoots.clear();
    myRoots.addAll(roots);
    modified();
  }

  public boolean isUnderRoots(
    @NotNull DbEditorModelController controller,
    @NotNull DbModelRef<?, ? extends DbStructureNodeState> modelRef)
  {
    return hasAncestor(controller, myRoots, modelRef, false);
  }

  private static boolean hasAncestor(
    @NotNull DbEditorModelController controller,
    @NotNull List<?> ancestors,
    @NotNull DbModelRef<?, ? extends DbStructureNodeState> child,
    boolean strict)
  {
    for (Object ancestor : ancestors) {
      if (ancestor instanceof Group) {
        if (hasAncestor(controller, ((Group<?>)ancestor).children, child, strict)) return true;
      }
      else {
        //noinspection unchecked, rawtypes
        if (isAncestor(controller, (DbModelRef)ancestor, child, strict)) return true;
      }
    }
    return false;
  }

  public static boolean isAncestor(
    @NotNull DbEditorModelController controller,
    @NotNull DbModelRef<?, ? extends DbStructureNodeState> ancestor,
    @NotNull DbModelRef<?, ? extends DbStructureNodeState> child,
    boolean strict)
  {
    // A reference counts as its own ancestor only in non-strict mode.
    if (ancestor.equals(child)) return !strict;
    ElementIdentity<?> ancestorId = ancestor.getIdentity();
    ElementIdentity<?> childId = child.getIdentity();
    // The same identity object behind two different references: a family node is not treated as
    // containing the object node of the same element.
    if (ancestorId == childId) {
      return !(ancestor.getState() instanceof DbStructureFamilyModelState);
    }
    // A null result means the child's identity is not found below the ancestor's.
    ElementIdentity<?> underId = DbEditorUtilsKt.getAncestorUnder(controller.getMatcher(), ancestorId, childId);
    if (underId == null) return false;
    // A family node only covers descendants whose identity directly under it has the family's own
    // meta object.
    if (ancestor.getState() instanceof DbStructureFamilyModelState) {
      DbStructureFamilyModelState<?> fs = (DbStructureFamilyModelState<?>)ancestor.getState();
      return fs.getMetaObject() == underId.getMetaObject();
    }
    return true;
  }

  public boolean isInRoots(@NotNull DbModelRef<?, ? extends DbStructureNodeState> modelRef) {
    return isInRootsImpl(modelRef);
  }

  private boolean isInRootsImpl(@NotNull DbModelRef<?, ? extends DbStructureNodeState> modelRef) {
    // Looks at top-level references and at children of top-level groups, one level deep.
    return myRoots.contains(modelRef) || getContainingGroup(modelRef) != null;
  }

  public @Nullable Group<DbModelRef<?, ? extends DbStructureNodeState>> getContainingGroup(@NotNull DbModelRef<?, ? extends DbStructureNodeState> modelRef) {
    for (Object root : myRoots) {
      // Returns the first group containing the reference; later groups are not checked.
      if (root instanceof Group && ((Group<?>)root).children.contains(modelRef)) {
        //noinspection unchecked
        return (Group<DbModelRef<?, ? extends DbStructureNodeState>>)root;
      }
    }
    return null;
  }

  /**
   * Searches top-level groups only and returns the first with an equal name, or null.
   */
  public @Nullable Group<DbModelRef<?, ? extends DbStructureNodeState>> findGroup(@NotNull String name) {
    //noinspection unchecked, rawtypes
    return JBIterable.from(getRoots()).filter(Group.class).find(g -> g.name.equals(name));
  }

  @Nullable
  public static <E extends BasicElement, S extends DbStructureNodeState<?,?>>
  DbModelRef<?, ? extends DbStructureNodeState<?,?>> getParentModel(@NotNull DbEditorModelController controller, @Nullable DbModelRef<E,S> mm) {
    DbModelRef<?, ? extends DbStructureNodeState<?,?>> res = DbStructureFamilyModelState.getParentStructureNode(controller, mm);
    // Parents the builder hides from the structure are skipped by recursing upward until a visible
    // parent or null is reached.
    if (res != null && controller.getBuilder().isHideFromStructure(res)) {
      return getParentModel(controller, res);
    }
    return res;
  }

  /**
   * Identities that are not Comparable compare as 0, so their relative order comes from where
   * binarySearch happens to land.
   */
  @SuppressWarnings("rawtypes")
  private static int compareObjects(DbModelRef<?, ?> o1, DbModelRef<?, ?> o2) {
    ElementIdentity<?> id1 = o1.getIdentity();
    ElementIdentity<?> id2 = o2.getIdentity();
    //noinspection unchecked
    return id1 instanceof Comparable ? ((Comparable)id1).compareTo(id2) : 0;
  }

  private static int compareFamilies(DbStructureFamilyModelApplier<?, ?> f1, DbStructureFamilyModelApplier<?, ?> f2) {
    // Lower weight sorts first.
    return Integer.compare(f1.getWeight(), f2.getWeight());
  }

  private static int compareGroups(Group<?> g1, Group<?> g2) {
    return Comparing.compare(g1.name, g2.name);
  }

  /**
   * Pairs of the same kind use their own comparator. Mixed pairs put families before groups,
   * groups before object references, and those before anything else. Two references of some other
   * kind compare equal.
   */
  private static int compareRoots(Object o1, Object o2) {
    Group<?> g1 = ObjectUtils.tryCast(o1, Group.class), g2 = ObjectUtils.tryCast(o2, Group.class);
    DbModelRef<?, ?> m1 = ObjectUtils.tryCast(o1, DbModelRef.class), m2 = ObjectUtils.tryCast(o2, DbModelRef.class);
    DbStructureFamilyModelApplier<?, ?> f1 = m1 == null ? null : ObjectUtils.tryCast(m1.getApplier(), DbStructureFamilyModelApplier.class);
    DbStructureFamilyModelApplier<?, ?> f2 = m2 == null ? null : ObjectUtils.tryCast(m2.getApplier(), DbStructureFamilyModelApplier.class);
    DbStructureObjectModelState<?> os1 = m1 == null ? null : ObjectUtils.tryCast(m1.getState(), DbStructureObjectModelState.class);
    DbStructureObjectModelState<?> os2 = m2 == null ? null : ObjectUtils.tryCast(m2.getState(), DbStructureObjectModelState.class);
    if (g1 != null && g2 != null) return compareGroups(g1, g2);
    if (f1 != null && f2 != null) return compareFamilies(f1, f2);
    if (os1 != null && os2 != null) return compareObjects(m1, m2);
    if (f1 != null) return -1;
    if (f2 != null) return 1;
    if (g1 != null) return -1;
    if (g2 != null) return 1;
    if (os1 != null) return -1;
    if (os2 != null) return 1;
    return 0;
  }

  /**
   * Named bucket of roots whose value-based equals and hashCode let setRoots detect unchanged
   * lists.
   */
  public static class Group<T> {
    public final String name;
    public final List<T> children;

    public Group(@NotNull String name, @NotNull List<T> children) {
      this.name = name;
      this.children = children;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Group)) return false;
      Group<?> group = (Group<?>)o;
      return name.equals(group.name) && children.equals(group.children);
    }

    @Override
    public int hashCode() {
      return Objects.hash(name, children);
    }

    public static <T, U>
    List<Object> mapWithGroups(
      @NotNull List<?> list, @NotNull Class<T> clazz, @NotNull Function<T, U> mapper)
    {
      // The anonymous function passes itself to mapNotNull for the children, so nested groups are
      // rebuilt recursively with the same rules.
      return ContainerUtil.mapNotNull(list, new Function<Object, Object>() {
        @Override
        public Object fun(Object o) {
          T t = ObjectUtils.tryCast(o, clazz);
          if (t != null) return mapper.fun(t);
          // Any element that is not an instance of clazz is handled as a Group.
          Group<?> g = (Group<?>)o;
          List<Object> newChildren = ContainerUtil.mapNotNull(g.children, this);
          if (newChildren.isEmpty()) return null;
          return new Group<>(g.name, newChildren);
        }
      });
    }
  }
}
