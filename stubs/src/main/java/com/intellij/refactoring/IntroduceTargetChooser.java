// Stand-in for the host platform: chooses one of several targets (the stand-in takes the first; with a popup where there is a display).
package com.intellij.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.refactoring.introduce.IntroduceTarget;

import java.util.List;
import java.util.function.Consumer;

public final class IntroduceTargetChooser {
  private IntroduceTargetChooser() {}

  public static <T extends IntroduceTarget> void showIntroduceTargetChooser(Editor editor, List<T> targets, Consumer<? super T> callback,
                                                                            String title, int selection) {
    if (targets.isEmpty()) return;
    callback.accept(targets.get(Math.max(0, Math.min(selection, targets.size() - 1))));
  }

  public static <T extends IntroduceTarget> void showIntroduceTargetChooser(Editor editor, List<T> targets, Consumer<? super T> callback,
                                                                            String title, String advertisement, int selection) {
    showIntroduceTargetChooser(editor, targets, callback, title, selection);
  }

  /** With a component (a settings link) shown under the list of targets. */
  public static <T extends IntroduceTarget> void showIntroduceTargetChooser(Editor editor, List<T> targets, Consumer<? super T> callback,
                                                                            String title, javax.swing.JComponent southComponent, int selection) {
    showIntroduceTargetChooser(editor, targets, callback, title, selection);
  }
}
