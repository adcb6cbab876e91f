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
  /** What the nodes of a tree are: their types, ranges, texts and parents. */
  public abstract static class Api<T> {
    public abstract com.intellij.psi.tree.IElementType typeOf(T node);

    public abstract com.intellij.openapi.util.TextRange rangeOf(T node);

    public abstract CharSequence textOf(T node);

    public abstract T parent(T node);

    public abstract com.intellij.util.containers.JBIterable<? extends T> children(T node);

    public final Function<T, com.intellij.psi.tree.IElementType> TO_TYPE = this::typeOf;
    public final Function<T, com.intellij.openapi.util.TextRange> TO_RANGE = this::rangeOf;
    public final Function<T, CharSequence> TO_TEXT = this::textOf;
  }

  /** The API of PSI trees. */
  public static final class PsiApi extends Api<PsiElement> {
    public static final PsiApi INSTANCE = new PsiApi();

    @Override
    public com.intellij.psi.tree.IElementType typeOf(PsiElement node) {
      return node instanceof com.intellij.host.HostPsiElement h ? h.getElementType() : null;
    }

    @Override
    public com.intellij.openapi.util.TextRange rangeOf(PsiElement node) {
      return node.getTextRange();
    }

    @Override
    public CharSequence textOf(PsiElement node) {
      return node.getText();
    }

    @Override
    public PsiElement parent(PsiElement node) {
      return node.getParent();
    }

    @Override
    public com.intellij.util.containers.JBIterable<? extends PsiElement> children(PsiElement node) {
      return com.intellij.util.containers.JBIterable.of(node.getChildren());
    }
  }

  public final Api<T> api;

  protected SyntaxTraverser(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children,
                            TreeTraversal traversal, Condition<? super T> expand, Condition<? super T> regard,
                            Condition<? super T> filter, Condition<? super T> forceIgnore) {
    this(roots, children, traversal, expand, regard, filter, forceIgnore, null);
  }

  @SuppressWarnings("unchecked")
  protected SyntaxTraverser(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children,
                            TreeTraversal traversal, Condition<? super T> expand, Condition<? super T> regard,
                            Condition<? super T> filter, Condition<? super T> forceIgnore, Api<T> api) {
    super(roots, children, traversal, expand, regard, filter, forceIgnore);
    this.api = api != null ? api : (Api<T>)PsiApi.INSTANCE;
  }

  /** A traverser of a tree described by its API. */
  public static <T> SyntaxTraverser<T> syntaxTraverser(Api<T> api) {
    return new SyntaxTraverser<>(java.util.Collections.emptyList(), api::children, TreeTraversal.PRE_ORDER_DFS,
                                 Conditions.alwaysTrue(), Conditions.alwaysTrue(), Conditions.alwaysTrue(), Conditions.alwaysFalse(), api);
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
    return new SyntaxTraverser<>(roots, children, traversal, expand, regard, filter, forceIgnore, api);
  }
}
