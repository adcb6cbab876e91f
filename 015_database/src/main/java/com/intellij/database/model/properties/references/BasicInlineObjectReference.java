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

/** A reference that holds its target itself: an object that lives inside its owner (such as a type of a column). */
public final class BasicInlineObjectReference implements BasicReference {
  private final BasicElement myObject;
  private final boolean myMutable;

  private BasicInlineObjectReference(@NotNull BasicElement object, boolean mutable) {
    myObject = object;
    myMutable = mutable;
  }

  public static @NotNull BasicInlineObjectReference create(@NotNull BasicElement object) {
    return new BasicInlineObjectReference(object, false);
  }

  /** A reference whose object may still be changed. */
  public static @NotNull BasicInlineObjectReference createMutable(@NotNull BasicElement object) {
    return new BasicInlineObjectReference(object, true);
  }

  public boolean isMutable() {
    return myMutable;
  }

  public @NotNull BasicElement getObject() {
    return myObject;
  }

  @Override
  public <T extends BasicElement> @Nullable T getInlineData(@NotNull BasicMetaReferenceDesc<?, T> meta) {
    return meta.targetClass.isInstance(myObject) ? meta.targetClass.cast(myObject) : null;
  }

  @Override
  public <S extends BasicElement, T extends BasicElement> @Nullable T resolve(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                             @NotNull BasicResolveAssistant assistant) {
    return getInlineData(meta);
  }

  @Override
  public <S extends BasicElement, T extends BasicElement> @NotNull JBIterable<T> multiResolve(@NotNull S source,
                                                                                             @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                                             @NotNull BasicResolveAssistant assistant) {
    return JBIterable.of(getInlineData(meta)).filterNotNull();
  }

  @Override
  public <S extends BasicElement, T extends BasicElement> boolean matches(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, T> meta,
                                                                         @NotNull T target) {
    return target == myObject;
  }

  @Override
  public @NotNull String getName() {
    return myObject.getName();
  }

  @Override
  public long getObjectId() {
    return 0;
  }

  @Override
  public void exportProperties(@NotNull NameValueConsumer<? super String> consumer) {
    consumer.accept("inline", myObject.getName());
  }

  @Override
  public <S extends BasicElement> @NotNull BasicReference simplify(@NotNull S source, @NotNull BasicMetaReferenceDesc<S, ?> meta,
                                                                  @NotNull BasicResolveAssistant assistant) {
    return this;
  }

  @Override
  public @NotNull ObjectKind getKind(@NotNull BasicMetaReferenceDesc<?, ?> meta) {
    return myObject.getKind();
  }

  @Override
  public @Nullable String getParentName(int i) {
    return null;
  }

  @Override
  public @Nullable BasicReference subReference() {
    return null;
  }

  @Override
  public boolean isPlain() {
    return false;
  }

  @Override
  public boolean isEquivalent(@Nullable BasicReference ref) {
    return ref instanceof BasicInlineObjectReference o && o.myObject == myObject;
  }

  @Override
  public String toString() {
    return "inline " + myObject.getName();
  }
}
