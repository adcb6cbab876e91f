package com.intellij.database.script.generator;

import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Set;

/** What scripts a generator can write for a kind of object, by the server version. */
public final class ScriptingCapabilities {
  /** Whether something can be scripted for a server of a version. */
  @FunctionalInterface
  public interface Capability {
    Capability ALWAYS = version -> true;
    Capability NEVER = version -> false;

    boolean get(@NotNull Version version);
  }

  private final Capability myCreate;
  private final Capability myCreateAlone;
  private final Capability myDrop;
  private final Set<BasicMetaPropertyId<?>> myCreateProperties;
  private final Set<BasicMetaPropertyId<?>> myAlterProperties;
  private final Map<ScriptCategory, Capability> myOthers;

  public ScriptingCapabilities(@NotNull Capability create, @NotNull Capability createAlone, @NotNull Capability drop,
                               @NotNull Set<BasicMetaPropertyId<?>> createProperties, @NotNull Set<BasicMetaPropertyId<?>> alterProperties) {
    this(create, createAlone, drop, createProperties, alterProperties, Map.of());
  }

  /** @param others the scripts of the other categories (truncate, execute, ...) the generator writes for the object */
  public ScriptingCapabilities(@NotNull Capability create, @NotNull Capability createAlone, @NotNull Capability drop,
                               @NotNull Set<BasicMetaPropertyId<?>> createProperties, @NotNull Set<BasicMetaPropertyId<?>> alterProperties,
                               @NotNull Map<ScriptCategory, Capability> others) {
    myOthers = others;
    myCreate = create;
    myCreateAlone = createAlone;
    myDrop = drop;
    myCreateProperties = createProperties;
    myAlterProperties = alterProperties;
  }

  /** Creating the object with its parent. */
  public @NotNull Capability getCreate() {
    return myCreate;
  }

  /** Creating the object in a parent that exists. */
  public @NotNull Capability getCreateAlone() {
    return myCreateAlone;
  }

  public @NotNull Capability getDrop() {
    return myDrop;
  }

  /** Whether a script of the category can be written for the object. */
  public @NotNull Capability get(@NotNull ScriptCategory category) {
    return switch (category) {
      case CREATE_COMPLETE, CREATE_DEFINITION -> myCreate;
      case DROP_COMPLETE -> myDrop;
      case ALTER -> getAlterAnything();
      default -> myOthers.getOrDefault(category, Capability.NEVER);
    };
  }

  /** Whether a created object may have the property set. */
  public @NotNull Capability canCreateWith(@NotNull BasicMetaId property) {
    return myCreateProperties.contains(property) ? myCreate : Capability.NEVER;
  }

  /** Whether the property of an existing object can be changed. */
  public @NotNull Capability canAlter(@NotNull BasicMetaId property) {
    return myAlterProperties.contains(property) ? Capability.ALWAYS : Capability.NEVER;
  }

  /** Renaming an existing object. */
  public @NotNull Capability getRename() {
    return canAlter(com.intellij.database.model.basic.BasicModNamedElement.NAME);
  }

  public @NotNull Capability getAlterComment() {
    return canAlter(com.intellij.database.model.basic.BasicModNamedElement.COMMENT);
  }

  public @NotNull Capability getAlterAnything() {
    return myAlterProperties.isEmpty() ? Capability.NEVER : Capability.ALWAYS;
  }
}
