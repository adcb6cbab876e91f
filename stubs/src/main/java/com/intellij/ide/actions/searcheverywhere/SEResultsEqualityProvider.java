// Stand-in for the host platform: decides what Search Everywhere does with a result that repeats one found already.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface SEResultsEqualityProvider {
  ExtensionPointName<SEResultsEqualityProvider> EP_NAME = ExtensionPointName.create("com.intellij.searchEverywhereResultsEqualityProvider");

  @NotNull SEEqualElementsActionType compareItems(@NotNull SearchEverywhereFoundElementInfo newItem,
                                                  @NotNull List<? extends @NotNull SearchEverywhereFoundElementInfo> alreadyFoundItems);

  default @NotNull SEEqualElementsActionType compareItemsCollection(@NotNull SearchEverywhereFoundElementInfo newItem,
                                                                    @NotNull Collection<? extends @NotNull SearchEverywhereFoundElementInfo> alreadyFoundItems) {
    return compareItems(newItem, new ArrayList<>(alreadyFoundItems));
  }

  /** Keep the new result, drop it, or let it replace a result found already. */
  abstract class SEEqualElementsActionType {
    public static final class DoNothing extends SEEqualElementsActionType {
      public static final DoNothing INSTANCE = new DoNothing();
    }

    public static final class Skip extends SEEqualElementsActionType {
      public static final Skip INSTANCE = new Skip();
    }

    public static final class Replace extends SEEqualElementsActionType {
      public final SearchEverywhereFoundElementInfo toBeReplaced;

      public Replace(@NotNull SearchEverywhereFoundElementInfo toBeReplaced) {
        this.toBeReplaced = toBeReplaced;
      }
    }
  }
}
