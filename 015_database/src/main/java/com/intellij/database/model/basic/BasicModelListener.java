package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

/** Hears the changes of a {@link BasicModModel}. */
public interface BasicModelListener extends EventListener {
  void modelChanged(@NotNull BasicModModel model);
}
