// Stand-in for the host platform: popups made of steps.
package com.intellij.openapi.ui.popup;

/** One level of a popup: its title and what choosing an entry does (a next step, or the end). */
public interface PopupStep<T> {
  /** Returned by onChosen to end the popup. */
  PopupStep<?> FINAL_CHOICE = null;

  String getTitle();

  PopupStep<?> onChosen(T selectedValue, boolean finalChoice);

  default boolean hasSubstep(T selectedValue) {
    return false;
  }

  default void canceled() {}

  /** What runs once the popup has closed after the final choice; null for nothing. */
  default Runnable getFinalRunnable() {
    return null;
  }
}
