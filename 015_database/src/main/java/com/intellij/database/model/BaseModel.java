package com.intellij.database.model;

import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.meta.BasicResolveAssistant;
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
}
