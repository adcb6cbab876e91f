/*
 * A text state for a name string that passes identity functions for both of its parent's function
 * parameters. It also holds an optional pair of scripted and quoted flags. Setting the pair calls
 * modified() only when it changes.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.openapi.util.Couple;
import com.intellij.util.Functions;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbNameModelState extends DbSingleValueTextModelState<String> {
  @Nullable
  private Couple<@NotNull Boolean> myScriptedQuoted;

  public DbNameModelState(boolean small, boolean multiline) {
    super(Functions.id(), Functions.id(), small, multiline);
  }

  @Nullable
  public Couple<@NotNull Boolean> getScriptedQuoted() {
    return myScriptedQuoted;
  }

  public void setScriptedQuoted(@Nullable Couple<@NotNull Boolean> scriptedQuoted) {
    if (Objects.equals(myScriptedQuoted, scriptedQuoted)) return;
    myScriptedQuoted = scriptedQuoted;
    modified();
  }

  @Override
  protected void setValueImpl(String value) {
    super.setValueImpl(value);
    // Every value written through setValueImpl drops the pair, so the flags never outlive the name
    // they were set for.
    myScriptedQuoted = null;
  }
}
