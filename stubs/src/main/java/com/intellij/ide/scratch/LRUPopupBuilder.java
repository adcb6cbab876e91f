// Stand-in for the host platform: a popup that picks one of the registered languages (by display name).
package com.intellij.ide.scratch;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Comparator;
import java.util.List;

public final class LRUPopupBuilder {
  private LRUPopupBuilder() {
  }

  /** A popup titled {@code title} listing the languages files can have; the chosen one goes to {@code onChosen}. */
  public static @NotNull JBPopup forFileLanguages(@NotNull Project project, @NotNull String title, @Nullable Language selection,
                                                  @NotNull Consumer<? super Language> onChosen) {
    List<Language> languages = Language.getRegisteredLanguages().stream()
      .filter(l -> l != Language.ANY && !l.getDisplayName().isEmpty())
      .sorted(Comparator.comparing(Language::getDisplayName)).toList();
    return JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<>(title, languages) {
      @Override
      public @NotNull String getTextFor(Language value) {
        return value.getDisplayName();
      }

      @Override
      public PopupStep<?> onChosen(Language selectedValue, boolean finalChoice) {
        onChosen.consume(selectedValue);
        return FINAL_CHOICE;
      }
    });
  }
}
