// Stand-in for the host platform: results are rendered where they are shown, so no contributor is wrapped for background rendering.
package com.intellij.ide.actions.searcheverywhere;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PSIPresentationBgRendererWrapper {
  private PSIPresentationBgRendererWrapper() {}

  public static @NotNull SearchEverywhereContributor<?> wrapIfNecessary(@NotNull SearchEverywhereContributor<?> contributor) {
    return contributor;
  }

  /** The item a wrapped result holds; null, as no result is wrapped here. */
  public static @Nullable Object getItem(@Nullable Object result) {
    return null;
  }
}
