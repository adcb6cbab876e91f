package com.intellij.database.cli;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.ValidationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Checks a tool's dialog before it runs: what is wrong (and where), or null. */
public interface CliDialogValidator extends Disposable {
  @Nullable ValidationInfo createInfo(@NotNull CliModel model);
}
