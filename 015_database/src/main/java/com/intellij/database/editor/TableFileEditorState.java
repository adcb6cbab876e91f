package com.intellij.database.editor;

import com.intellij.database.extractors.BinaryDisplayType;
import com.intellij.database.extractors.NumberDisplayType;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a table's data editor keeps between sessions (written into the workspace by its provider): the columns the user
 * changed, the filter and the ordering with their histories, the page size, the presentation and the session.
 */
public class TableFileEditorState implements FileEditorState {
  /** A column that differs from its defaults: hidden, in another language, moved or shown in another way. */
  public static class Column {
    public String name;
    public boolean enabled = true;
    public String languageId;
    /** Its place among the columns as shown, or -1. */
    public int position = -1;
    public @Nullable BinaryDisplayType binaryDisplayType;
    public @Nullable NumberDisplayType numberDisplayType;
  }

  public static class Filter {
    public boolean enabled;
    public String text;
    public List<String> history = new ArrayList<>();
  }

  public static class Sorting {
    /** The ordering typed in, or null when it is the generated default. */
    public @Nullable String text;
    public List<String> history = new ArrayList<>();
  }

  public List<Column> columnAttributes = new ArrayList<>();
  public Filter filter = new Filter();
  public Sorting mySorting = new Sorting();
  public String presentationMode;
  public boolean transposed;
  /** The launch of the program the filter and ordering were saved in; they are restored only in the same one. */
  public String projectRestartId;
  /** The page size set for the table, or -2 when the settings' size applies. */
  public int pageSize = -2;
  public String sessionName;
  public long lastOpenedTimestamp;
  public String extractorFactoryId;

  /** A column's place as shown, as it is kept (-1: none). */
  public static int toSerializedPosition(int viewIndex) {
    return Math.max(viewIndex, -1);
  }

  @Override
  public boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level) {
    return otherState instanceof TableFileEditorState;
  }
}
