package com.intellij.database.model;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

/** The state models keep beside their elements: the resolve assistant their references use, and whether changes are announced. */
public final class BaseModel {
  private static final Map<BasicModel, BasicResolveAssistant> ourAssistants = new WeakHashMap<>();
  private static final Map<BasicModel, Boolean> ourForced = new WeakHashMap<>();
  private static final Map<BasicModel, Boolean> ourUnfired = new WeakHashMap<>();

  private BaseModel() {
  }

  /** Runs the change on the model's root inside one modification (of a model no view shows, such as a diff's alternate model). */
  public static void modifyFast(@NotNull BasicModModel model, @NotNull ModelModifier change) {
    model.mod(change);
  }

  public static synchronized void setResolveAssistant(@NotNull BasicModel model, @Nullable BasicResolveAssistant assistant) {
    if (assistant == null) ourAssistants.remove(model);
    else ourAssistants.put(model, assistant);
  }

  public static synchronized @Nullable BasicResolveAssistant getResolveAssistant(@NotNull BasicModel model) {
    return ourAssistants.get(model);
  }

  /** Makes the model announce each change at once (true) or when its modification ends (false). */
  public static synchronized void forceNotifications(@NotNull BasicModel model, boolean force) {
    ourForced.put(model, force);
    if (force) ourUnfired.remove(model);
  }

  /** Marks that the model changed without announcing it yet. */
  public static synchronized void markUnfired(@NotNull BasicModel model) {
    if (!Boolean.TRUE.equals(ourForced.get(model))) ourUnfired.put(model, true);
  }

  public static synchronized boolean hasUnfiredNotifications(@NotNull BasicModel model) {
    return Boolean.TRUE.equals(ourUnfired.get(model));
  }

  /** Whether the element is in memory: a model is in memory whole while its data source holds it as its model. */
  public static boolean isLoaded(@NotNull BasicElement element) {
    return com.intellij.database.BasicModelRegistry.instance().getDataSource(element.getModel()) != null;
  }

  /** Loads the element; one of a model its data source let go of can't be (its next synchronization reads a new model). */
  public static boolean forceLoad(@NotNull BasicElement element) {
    return isLoaded(element);
  }

  /**
   * Lets the model go from memory: its local data source drops it (its next synchronization reads it again). A model goes whole, so
   * with a condition that picks some of its elements nothing goes. Either way it goes at once, so the flag to go later is not needed.
   */
  public static void forceUnload(@NotNull BasicModel model, boolean later, @Nullable Condition<? super BasicElement> condition) {
    if (condition != null) return;
    LocalDataSource dataSource = com.intellij.database.BasicModelRegistry.instance().getLocalDataSource(model);
    if (dataSource != null) dataSource.clearModel();
  }

  /** Whether the element is under one that stands in for an unloaded part; models here are in memory whole, so none is. */
  public static boolean isUnderSubstituted(@NotNull BasicElement element) {
    return false;
  }

  /**
   * An element kept apart from its stored data: a delegate over a stored record, with the hash of each. The JDBC models' elements hold
   * their data themselves, so none of them is one.
   */
  public interface BaseElement {
    int getDelegateJavaHashCode();

    int getStoredHashCode();
  }
}
