// Stand-in for the host platform.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.util.Function;

import java.util.Collections;

/** A tree walker over nodes whose children a function gives. */
public class JBTreeTraverser<T> extends FilteredTraverserBase<T, JBTreeTraverser<T>> {
  public JBTreeTraverser(Function<? super T, ? extends Iterable<? extends T>> children) {
    this(Collections.emptyList(), children, TreeTraversal.PRE_ORDER_DFS, Conditions.alwaysTrue(), Conditions.alwaysTrue(),
         Conditions.alwaysTrue(), Conditions.alwaysFalse());
  }

  protected JBTreeTraverser(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children,
                            TreeTraversal traversal, Condition<? super T> expand, Condition<? super T> regard,
                            Condition<? super T> filter, Condition<? super T> forceIgnore) {
    super(roots, children, traversal, expand, regard, filter, forceIgnore);
  }

  public static <T> JBTreeTraverser<T> from(Function<? super T, ? extends Iterable<? extends T>> children) {
    return new JBTreeTraverser<>(children);
  }

  public static <T> JBTreeTraverser<T> of(Function<? super T, ? extends Iterable<? extends T>> children) {
    return new JBTreeTraverser<>(children);
  }

  @Override
  protected JBTreeTraverser<T> newInstance(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children,
                                           TreeTraversal traversal, Condition<? super T> expand, Condition<? super T> regard,
                                           Condition<? super T> filter, Condition<? super T> forceIgnore) {
    return new JBTreeTraverser<>(roots, children, traversal, expand, regard, filter, forceIgnore);
  }
}
