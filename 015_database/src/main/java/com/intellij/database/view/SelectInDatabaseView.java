package com.intellij.database.view;

import com.intellij.database.psi.DbElement;
import com.intellij.ide.SelectInContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds the node of the database explorer that stands for what a select-in context shows (a file, an editor). */
public final class SelectInDatabaseView {
  private static final ExtensionPointName<Extension> EP_NAME = ExtensionPointName.create("com.intellij.database.selectInDatabaseView");

  private SelectInDatabaseView() {
  }

  /** Tells the explorer's element of a context; the first one that knows the context answers. */
  public interface Extension {
    /**
     * The element of the context, or null when this extension doesn't know it; another element (such as
     * {@link PsiUtilCore#NULL_PSI_ELEMENT}) when it knows the context has none. With {@code selectTable} only a table (or what is in one) is wanted.
     */
    @Nullable PsiElement findTarget(@NotNull SelectInContext context, boolean selectTable, boolean fragmentsOnly);
  }

  /** The explorer's element of the context, as the first extension that knows the context tells. */
  public static @Nullable DbElement askProviders(@NotNull SelectInContext context) {
    for (Extension extension : EP_NAME.getExtensionList()) {
      PsiElement target = extension.findTarget(context, false, false);
      if (target instanceof DbElement element) return element;
      if (target != null) return null;
    }
    return null;
  }
}
