// Stand-in for the host platform.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.util.Function;

import java.util.*;

/**
 * A tree walker: roots, a children function, an order, and conditions: which nodes to expand (their children are
 * walked), which to regard at all, which to leave out of the result (filter) and which to drop with their subtrees.
 */
public abstract class FilteredTraverserBase<T, Self extends FilteredTraverserBase<T, Self>> implements Iterable<T> {
  protected final Iterable<? extends T> myRoots;
  protected final Function<? super T, ? extends Iterable<? extends T>> myChildren;
  protected final TreeTraversal myTraversal;
  protected final Condition<? super T> myExpand;
  protected final Condition<? super T> myRegard;
  protected final Condition<? super T> myFilter;
  protected final Condition<? super T> myForceIgnore;
  /** Whether a walk gives each node once (see {@link #unique()}). */
  private boolean myUnique;

  protected FilteredTraverserBase(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children,
                                  TreeTraversal traversal, Condition<? super T> expand, Condition<? super T> regard,
                                  Condition<? super T> filter, Condition<? super T> forceIgnore) {
    myRoots = roots;
    myChildren = children;
    myTraversal = traversal;
    myExpand = expand;
    myRegard = regard;
    myFilter = filter;
    myForceIgnore = forceIgnore;
  }

  protected abstract Self newInstance(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children,
                                      TreeTraversal traversal, Condition<? super T> expand, Condition<? super T> regard,
                                      Condition<? super T> filter, Condition<? super T> forceIgnore);

  private Self carry(Self copy) {
    ((FilteredTraverserBase<?, ?>)copy).myUnique = myUnique;
    return copy;
  }

  /** The same walk that gives a node reached again (through another parent or root) only the first time. */
  public final Self unique() {
    Self copy = carry(newInstance(myRoots, myChildren, myTraversal, myExpand, myRegard, myFilter, myForceIgnore));
    ((FilteredTraverserBase<?, ?>)copy).myUnique = true;
    return copy;
  }

  public final Self withRoot(T root) {
    return withRoots(root == null ? Collections.emptyList() : Collections.singletonList(root));
  }

  public final Self withRoots(Iterable<? extends T> roots) {
    return carry(newInstance(roots, myChildren, myTraversal, myExpand, myRegard, myFilter, myForceIgnore));
  }

  @SafeVarargs
  public final Self withRoots(T... roots) {
    return withRoots(Arrays.asList(roots));
  }

  public final Self withTraversal(TreeTraversal traversal) {
    return carry(newInstance(myRoots, myChildren, traversal, myExpand, myRegard, myFilter, myForceIgnore));
  }

  public final Self expand(Condition<? super T> c) {
    Condition<? super T> prev = myExpand;
    return carry(newInstance(myRoots, myChildren, myTraversal, t -> prev.value(t) && c.value(t), myRegard, myFilter, myForceIgnore));
  }

  public final Self regard(Condition<? super T> c) {
    Condition<? super T> prev = myRegard;
    return carry(newInstance(myRoots, myChildren, myTraversal, myExpand, t -> prev.value(t) && c.value(t), myFilter, myForceIgnore));
  }

  public final Self filter(Condition<? super T> c) {
    Condition<? super T> prev = myFilter;
    return carry(newInstance(myRoots, myChildren, myTraversal, myExpand, myRegard, t -> prev.value(t) && c.value(t), myForceIgnore));
  }

  public final <C> JBIterable<C> filter(Class<C> type) {
    return traverse().filter(type);
  }

  public final Self forceIgnore(Condition<? super T> c) {
    Condition<? super T> prev = myForceIgnore;
    return carry(newInstance(myRoots, myChildren, myTraversal, myExpand, myRegard, myFilter, t -> prev.value(t) || c.value(t)));
  }

  /** Expands the nodes that match, and leaves them out of the result. */
  public final Self expandAndSkip(Condition<? super T> c) {
    return expand(c).filter(Conditions.not(c));
  }

  public final Self expandAndFilter(Condition<? super T> c) {
    return expand(c).filter(c);
  }

  /** The regarded children of a node. */
  public final JBIterable<T> children(T node) {
    if (node == null || !myExpand.value(node)) return JBIterable.empty();
    Iterable<? extends T> cs = myChildren.fun(node);
    return JBIterable.<T>from(cs).filter(t -> t != null && myRegard.value(t) && !myForceIgnore.value(t));
  }

  public final JBIterable<T> traverse(TreeTraversal traversal) {
    JBIterable<T> walk = traversal.<T>traversal(JBIterable.<T>from(myRoots).filter(t -> !myForceIgnore.value(t)), this::children).filter(myFilter);
    return myUnique ? walk.unique() : walk;
  }

  public final JBIterable<T> traverse() {
    return traverse(myTraversal);
  }

  public final JBIterable<T> preOrderDfsTraversal() {
    return traverse(TreeTraversal.PRE_ORDER_DFS);
  }

  public final JBIterable<T> postOrderDfsTraversal() {
    return traverse(TreeTraversal.POST_ORDER_DFS);
  }

  public final JBIterable<T> bfsTraversal() {
    return traverse(TreeTraversal.PLAIN_BFS);
  }

  public final List<T> toList() {
    return traverse().toList();
  }

  public final boolean isEmpty() {
    return traverse().isEmpty();
  }

  public final T first() {
    return traverse().first();
  }

  /** The first root. */
  public final T getRoot() {
    return getRoots().first();
  }

  public final JBIterable<T> getRoots() {
    return JBIterable.from(myRoots);
  }

  @Override
  public final Iterator<T> iterator() {
    return traverse().iterator();
  }
}
