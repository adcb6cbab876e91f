package com.intellij.database.psi;

import com.intellij.database.view.DbNavigationUtils;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.usages.TextChunk;
import com.intellij.usages.rules.UsageInFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A usage found in a database object (a view reading a table, a foreign key referring to it) or in a data source (whose DDL holds a
 * file): shown by its name, after it its parent's, greyed; navigating selects it in the explorer. Its file is the object's, which
 * search scopes keep or leave out.
 */
public final class DbElementUsage extends DbElementUsageBase<DbElement> implements UsageInFile {
  public DbElementUsage(@NotNull String text, @NotNull DbElement element) {
    this(text, element, new TextChunk[]{new TextChunk(SimpleTextAttributes.REGULAR_ATTRIBUTES.toTextAttributes(), text)});
  }

  private DbElementUsage(@NotNull String text, @NotNull DbElement element, TextChunk @NotNull [] chunks) {
    super(text, element, chunks);
  }

  /** The usage in the object of the element it resolves to. */
  public static @NotNull DbElementUsage create(@NotNull DbElement o, @NotNull DbElement resolveTo) {
    DbElement parent = o.getParent();
    String container = parent == null ? "" : " (" + parent.getName() + ")";
    TextChunk[] chunks = {
      new TextChunk(SimpleTextAttributes.REGULAR_ATTRIBUTES.toTextAttributes(), o.getName()),
      new TextChunk(SimpleTextAttributes.GRAYED_ATTRIBUTES.toTextAttributes(), container)
    };
    return new DbElementUsage(o.getName() + container, o, chunks);
  }

  @Override
  protected void doNavigate(boolean requestFocus) {
    DbNavigationUtils.navigateToDatabaseView(myElement, requestFocus);
  }

  @Override
  public @Nullable VirtualFile getFile() {
    return myElement.getVirtualFile();
  }
}
