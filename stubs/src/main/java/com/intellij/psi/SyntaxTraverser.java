// Stand-in for the host platform: traverses PSI trees (children: an element's children).
package com.intellij.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import com.intellij.openapi.util.Conditions;
import com.intellij.util.containers.FilteredTraverserBase;
import com.intellij.util.containers.TreeTraversal;

import java.util.Collections;
import java.util.List;

public class SyntaxTraverser<T> extends FilteredTraverserBase<T, SyntaxTraverser<T>> {
  protected SyntaxTraverser(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children,
                            TreeTraversal traversal, Condition<? super T> expand, Condition<? super T> regard,
                            Condition<? super T> filter, Condition<? super T> forceIgnore) {
    super(roots, children, traversal, expand, regard, filter, forceIgnore);
  }

  public static SyntaxTraverser<PsiElement> psiTraverser() {
    return new SyntaxTraverser<>(Collections.emptyList(), e -> List.of(e.getChildren()), TreeTraversal.PRE_ORDER_DFS,
                                 Conditions.alwaysTrue(), Conditions.alwaysTrue(), Conditions.alwaysTrue(), Conditions.alwaysFalse());
  }

  public static SyntaxTraverser<PsiElement> psiTraverser(PsiElement root) {
    return psiTraverser().withRoot(root);
  }

  @Override
  protected SyntaxTraverser<T> newInstance(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children,
                                           TreeTraversal traversal, Condition<? super T> expand, Condition<? super T> regard,
                                           Condition<? super T> filter, Condition<? super T> forceIgnore) {
    return new SyntaxTraverser<>(roots, children, traversal, expand, regard, filter, forceIgnore);
  }
}
