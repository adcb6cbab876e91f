package com.intellij.database.view;

import com.intellij.util.ui.JBUI;

import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

// SKELETON S: createLanguageEditorArea():3 setupEnclosingScrollPane():2 setTextFieldLanguage():2 createLanguageEditorField():2 createEditorTextArea():1
// SKELETON I: 
/** Helpers of the database tools' dialogs. */
public class DatabaseDialogsHelper {
  /** The scroll pane around a dialog's page: no border of its own, scrolled by lines of text. */
  public static void setupEnclosingScrollPane(@NotNull JScrollPane pane) {
    pane.setBorder(JBUI.Borders.empty());
    pane.getVerticalScrollBar().setUnitIncrement(JBUI.scale(16));
  }
}
