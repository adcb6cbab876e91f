package com.intellij.database.extensions;

import com.intellij.database.model.DasObject;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;

/** What a schema script (Scripted Extensions of the explorer's selection) sees. */
public final class SchemaGeneratorBindings {
  public static final Binding<Project> PROJECT = new Binding<>("PROJECT");
  /** The objects selected in the explorer. */
  public static final Binding<JBIterable<DasObject>> SELECTION = new Binding<>("SELECTION");
  public static final Binding<Clipboard> CLIPBOARD = new Binding<>("CLIPBOARD");
  public static final Binding<ScriptLogger> LOG = new Binding<>("LOG");
  public static final Binding<Files> FILES = new Binding<>("FILES");

  private SchemaGeneratorBindings() {
  }
}
