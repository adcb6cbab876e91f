/*
 * Gives the ModalityState under which work for a schema editor dialog runs, and runs computations
 * under a progress indicator that carries it. getModalityState prefers the state of the dialog's
 * window. With no window, it uses a per-dialog test modality once setUpTestModalities has run, and
 * otherwise the default state. The test set-up installs a weak map that creates one modality per
 * dialog on demand. It clears that map when the given parent is disposed.
 */
package com.intellij.database.schemaEditor;

import com.intellij.database.util.AsyncUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.impl.ModalityStateEx;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ConcurrentFactoryMap;

import java.awt.Window;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbEditorModality {
  /**
   * Shared static state, null outside a test set-up; dialogs are held as weak keys so entries
   * vanish with their dialogs.
   */
  private static Map<DialogWrapper, Pair<ModalityState, ProgressIndicator>> ourTestModalities = null;

  /**
   * Runs the computation under a progress indicator that carries the dialog's modality.
   */
  public static <T> T withDialogModality(DialogWrapper dialog, Computable<T> compute) {
    ModalityState state = getModalityState(dialog);
    EmptyProgressIndicator indicator = new EmptyProgressIndicator(state);
    // The computation and the indicator are handed to AsyncUtil.underProgress, so the code it runs
    // sees the dialog's modality.
    return AsyncUtil.underProgress(compute::compute, indicator);
  }

  public static void setUpTestModalities(@NotNull Disposable parent) {
    class DialogModality extends EmptyProgressIndicator {
    }
    // Only one set-up may be active; a second call before the parent is disposed fails.
    if (ourTestModalities != null) {
      throw new AssertionError("Already set");
    }
    ourTestModalities = ConcurrentFactoryMap.createWeakMap(dialog -> {
      DialogModality progress = new DialogModality();
      // Each dialog gets its own indicator appended to the non-modal state, so different dialogs
      // get distinct modalities. The map then returns the same pair for repeated lookups of one
      // dialog.
      return Pair.create(((ModalityStateEx)ModalityState.nonModal()).appendProgress(progress), progress);
    });
    Disposer.register(parent, () -> {
      // Clearing the map on disposal lets a later test install it again.
      ourTestModalities = null;
    });
  }

  public static @NotNull ModalityState getModalityState(DialogWrapper dialog) {
    Window window = dialog.getWindow();
    // A dialog that has a window always takes its modality from that window, even during tests.
    if (window != null) return ModalityState.stateForComponent(window);
    if (ourTestModalities != null) {
      return ourTestModalities.get(dialog).first;
    }
    else {
      return ModalityState.defaultModalityState();
    }
  }

  public static @NotNull ModalityState assertDialogModality(@Nullable ModalityState modalityState) {
    if (modalityState == null) {
      throw new AssertionError("Expected dialog modality got " + modalityState);
    }
    return modalityState;
  }
}
