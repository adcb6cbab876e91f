package com.intellij.database.model.properties.references;

import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaReferenceDesc;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A reference by name, optionally qualified by the names of the target's parents (outermost first). */
public final class BasicNameReference implements BasicReference {
  private final List<String> myNames;

  private BasicNameReference(@NotNull List<String> names) {
    myNames = names;
  }

  /** A reference by the name; null without one (the import's cross data source reference of a target not chosen yet). */
  public static @Nullable BasicNameReference create(@Nullable String name) {
    return name == null ? null : new BasicNameReference(List.of(name));
  }

  public static @NotNull BasicNameReference create(@NotNull String... qualifiedName) {
    return new BasicNameReference(List.copyOf(Arrays.asList(qualifiedName)));
  }

  /** A plain reference to the element by its name; null without an element. */
  public static @Nullable BasicNameReference create(@Nullable BasicElement target) {
    return target == null ? null : create(target.getName());
  }

  @Override
  public @NotNull String getName() {
    return myNames.get(myNames.size() - 1);
  }

  @Override
  public @Nullable String getParentName(int i) {
    int idx = myNames.size() - 1 - i;
    return idx < 0 ? null : myNames.get(idx);
  }

  @Override
  public @Nullable BasicReference subReference() {
    return myNames.size() < 2 ? null : new BasicNameReference(myNames.subList(0, myNames.size() - 1));
  }

  @Override
  public boolean isPlain() {
    return myNames.size() == 1;
  }

  @Override
  public <S extends BasicElement, T extends BasicElement> @Nullable T resolve(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                             @NotNull BasicResolveAssistant assistant) {
    return multiResolve(source, meta, assistant).first();
  }

  @Override
  public <S extends BasicElement, T extends BasicElement> @NotNull JBIterable<T> multiResolve(@NotNull S source,
                                                                                             @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                                             @NotNull BasicResolveAssistant assistant) {
    BasicElement scope = ReferenceScopes.scopeOf(source, meta, assistant);
    return assistant.findAllByNameInScope(scope, getName(), meta.targets).filter(t -> parentsMatch(t, assistant));
  }

  private boolean parentsMatch(@NotNull BasicElement target, @NotNull BasicResolveAssistant assistant) {
    BasicElement p = assistant.getParent(target);
    for (int i = 1; getParentName(i) != null; i++, p = assistant.getParent(p)) {
      if (p == null || !Objects.equals(p.getName(), getParentName(i))) return false;
    }
    return true;
  }

  @Override
  public <S extends BasicElement, T extends BasicElement> boolean matches(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                         @NotNull T target) {
    return getName().equals(target.getName());
  }

  @Override
  public long getObjectId() {
    return 0;
  }

  @Override
  public void exportProperties(@NotNull NameValueConsumer<? super String> consumer) {
    consumer.accept("name", String.join(".", myNames));
  }

  @Override
  public <S extends BasicElement> @NotNull BasicReference simplify(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, ?> meta,
                                                                  @NotNull BasicResolveAssistant assistant) {
    return isPlain() ? this : create(getName());
  }

  @Override
  public <T extends BasicElement> @Nullable T getInlineData(@NotNull BasicMetaReferenceDesc<?, T> meta) {
    return null;
  }

  @Override
  public @NotNull ObjectKind getKind(@NotNull BasicMetaReferenceDesc<?, ?> meta) {
    ObjectKind kind = meta.getKind();
    return kind == null ? ObjectKind.NONE : kind;
  }

  @Override
  public boolean isEquivalent(@Nullable BasicReference ref) {
    return ref instanceof BasicNameReference o && myNames.equals(o.myNames);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BasicNameReference r && myNames.equals(r.myNames);
  }

  @Override
  public int hashCode() {
    return myNames.hashCode();
  }

  @Override
  public String toString() {
    return String.join(".", myNames);
  }
}
