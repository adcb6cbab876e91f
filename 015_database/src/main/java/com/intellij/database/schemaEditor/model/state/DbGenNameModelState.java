/*
 * A name state that also holds a fixed name template and a generated flag. Changing the flag
 * notifies through modified().
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.sql.util.NameTemplate;

import org.jetbrains.annotations.NotNull;

public class DbGenNameModelState extends DbNameModelState {
  private final NameTemplate myTemplate;
  private boolean myGenerated;

  public DbGenNameModelState(@NotNull NameTemplate template, boolean small, boolean multiline) {
    super(small, multiline);
    myTemplate = template;
  }

  public boolean isGenerated() {
    return myGenerated;
  }

  public void setGenerated(boolean generated) {
    // An unchanged value returns early, so repeated sets raise no notification.
    if (myGenerated == generated) return;
    myGenerated = generated;
    modified();
  }

  @NotNull
  public NameTemplate getTemplate() {
    return myTemplate;
  }
}
