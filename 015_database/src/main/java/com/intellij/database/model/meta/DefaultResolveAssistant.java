package com.intellij.database.model.meta;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.families.Family;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.function.Predicate;

/** Looks the candidates up by walking the elements below the scope. */
public class DefaultResolveAssistant implements BasicResolveAssistant {
  public static final DefaultResolveAssistant INSTANCE = new DefaultResolveAssistant();

  protected @NotNull JBIterable<BasicElement> below(@Nullable BasicElement root) {
    if (root == null) return JBIterable.empty();
    return JBTreeTraverser.<BasicElement>from(e -> e.getChildren()).withRoot(root).preOrderDfsTraversal().skip(1);
  }

  @Override
  public @NotNull <T extends BasicElement> JBIterable<T> findAllById(@Nullable BasicElement root, long objectId,
                                                                     @NotNull BasicMetaReferenceDesc<?, T> meta) {
    return findAllById(root, objectId).filterMap(e -> meta.tryCastAsTarget(e.getMetaObject()) == null ? null : meta.targetClass.cast(e));
  }

  @Override
  public @NotNull JBIterable<BasicElement> findAllById(@Nullable BasicElement root, long objectId) {
    return below(root).filter(e -> e instanceof BasicIdentifiedElement i && i.getObjectId() == objectId);
  }

  @Override
  public @NotNull <T extends BasicElement> JBIterable<T> findAllByNameInScope(@Nullable BasicElement root, @NotNull String name,
                                                                              BasicMetaObject<? extends T> @NotNull [] targets) {
    return findAllInScope(root, e -> name.equals(e.getName()), targets);
  }

  @SuppressWarnings("unchecked")
  @Override
  public @NotNull <T extends BasicElement> JBIterable<T> findAllInScope(@Nullable BasicElement root, @NotNull Predicate<T> condition,
                                                                        BasicMetaObject<? extends T> @NotNull [] targets) {
    return below(root).filter(e -> Arrays.asList(targets).contains(e.getMetaObject())).map(e -> (T)e).filter(condition::test);
  }

  @Override
  public <F extends Family<?>> F access(F f) {
    return f;
  }

  @Override
  public @Nullable BasicElement getParent(@Nullable BasicElement e) {
    return e == null ? null : e.getParent();
  }
}
