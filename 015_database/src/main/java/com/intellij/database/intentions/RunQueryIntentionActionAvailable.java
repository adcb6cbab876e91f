package com.intellij.database.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

/** Tells whether queries may be run from an editor; any extension that says no disables running there. */
public interface RunQueryIntentionActionAvailable {
  ExtensionPointName<RunQueryIntentionActionAvailable> EP_NAME = ExtensionPointName.create("com.intellij.database.runQueryIntentionActionAvailable");

  boolean isAvailable(@NotNull Editor editor);
}
