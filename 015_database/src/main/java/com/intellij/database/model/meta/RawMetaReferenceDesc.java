package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** A reference description written before the meta objects it names exist: they are looked up by class and kind when it is resolved. */
public final class RawMetaReferenceDesc {
  private final Class<?> myTargetClass;
  private final @Nullable RawMetaObject myScopeMeta;
  private final @Nullable BasicMetaReference<?, ?> myScopeRef;
  private final RawMetaObject[] myTargets;
  private final boolean myInline;

  public RawMetaReferenceDesc(@NotNull Class<?> targetClass, @Nullable RawMetaObject scope, RawMetaObject @NotNull [] targets, boolean inline) {
    myTargetClass = targetClass;
    myScopeMeta = scope;
    myScopeRef = null;
    myTargets = targets;
    myInline = inline;
  }

  public RawMetaReferenceDesc(@NotNull Class<?> targetClass, @Nullable BasicMetaReference<?, ?> scope, RawMetaObject @NotNull [] targets,
                              boolean inline) {
    myTargetClass = targetClass;
    myScopeMeta = null;
    myScopeRef = scope;
    myTargets = targets;
    myInline = inline;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public @NotNull BasicMetaReferenceDesc<?, ?> resolve() {
    List<BasicMetaObject<?>> targets = new ArrayList<>();
    for (RawMetaObject t : myTargets) targets.addAll(t.find());
    List<BasicMetaObject<?>> scope = myScopeMeta == null ? List.of() : myScopeMeta.find();
    return new BasicMetaReferenceDesc(myTargetClass, myScopeRef, scope.isEmpty() ? null : scope.get(0),
                                      targets.toArray(new BasicMetaObject[0]), myInline);
  }

  /** Meta objects named by the class of their elements and, optionally, their kind. */
  public static final class RawMetaObject {
    private final Class<?> myClass;
    private final @Nullable ObjectKind myKind;

    private RawMetaObject(@NotNull Class<?> clazz, @Nullable ObjectKind kind) {
      myClass = clazz;
      myKind = kind;
    }

    public static @NotNull RawMetaObject rawMeta(@NotNull Class<?> clazz) {
      return new RawMetaObject(clazz, null);
    }

    public static @NotNull RawMetaObject rawMeta(@NotNull Class<?> clazz, @NotNull ObjectKind kind) {
      return new RawMetaObject(clazz, kind);
    }

    /** The meta object of the wrapper elements of the kind. */
    public static @NotNull RawMetaObject rawWrapperMeta(@NotNull ObjectKind kind) {
      return new RawMetaObject(BasicElement.class, kind);
    }

    @NotNull List<BasicMetaObject<?>> find() {
      List<BasicMetaObject<?>> res = new ArrayList<>();
      for (BasicMetaObject<?> m : BasicMetaObject.ALL) {
        if (myClass.isAssignableFrom(m.clazz) && (myKind == null || m.kind == myKind)) res.add(m);
      }
      return res;
    }
  }
}
