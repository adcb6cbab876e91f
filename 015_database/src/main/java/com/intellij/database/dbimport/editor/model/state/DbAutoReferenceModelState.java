package com.intellij.database.dbimport.editor.model.state;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.state.DbIndirectReferenceModelState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

/**
 * The target table of an import mapping, typed as a name: named after the source while in auto-name mode, and either
 * an existing table or one the import defines (creates).
 */
public class DbAutoReferenceModelState<T extends BasicElement> extends DbIndirectReferenceModelState<T, String> {
  private boolean myAutoName;
  private boolean myDefinesTable;
  private @Nullable ElementIdentity<T> myCreatedTargetIdCache;

  public DbAutoReferenceModelState(@NotNull Function<? super @Nullable String, ? extends @Nullable BasicReference> refParser) {
    super("", refParser);
  }

  public boolean isAutoName() {
    return myAutoName;
  }

  public void setAutoName(boolean autoName) {
    if (myAutoName == autoName) return;
    myAutoName = autoName;
    modified();
  }

  /** Whether the import creates the target table rather than importing into an existing one. */
  public boolean getDefinesTable() {
    return myDefinesTable;
  }

  public void setDefinesTable(boolean definesTable) {
    if (myDefinesTable == definesTable) return;
    myDefinesTable = definesTable;
    modified();
  }

  /** The identity of the table created for the mapping before, reused while that table is gone. */
  public @Nullable ElementIdentity<T> getCreatedTargetIdCache() {
    return myCreatedTargetIdCache;
  }

  public void setCreatedTargetIdCache(@Nullable ElementIdentity<T> id) {
    myCreatedTargetIdCache = id;
  }
}
