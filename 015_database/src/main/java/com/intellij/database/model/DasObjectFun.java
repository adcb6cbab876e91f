package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbElement;
import org.jetbrains.annotations.Nullable;

/** Helpers over model objects. */
public final class DasObjectFun {
  private DasObjectFun() {
  }

  /** The model element behind the object: the object itself, or the element a PSI wrapper stands for. */
  public static @Nullable BasicElement getBasicElement(@Nullable Object object) {
    if (object instanceof BasicElement e) return e;
    if (object instanceof DbElement e && e.getDelegate() instanceof BasicElement b) return b;
    return null;
  }
}
