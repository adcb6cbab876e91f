package com.intellij.database.cli;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/** The browse button of a path of the tool's dialog: the chosen file as the dialog's run target names it. */
public class CliPathBrowseFolderListener extends TextBrowseFolderListener {
  private final CliModel myModel;

  public CliPathBrowseFolderListener(@NotNull FileChooserDescriptor descriptor, @NotNull CliModel model, @NotNull TextFieldWithBrowseButton field) {
    super(descriptor, null);
    myModel = model;
  }

  @Override
  protected @NotNull String chosenFileToResultingText(@NotNull VirtualFile chosenFile) {
    return myModel.getRunTarget().getPresentableUrl(chosenFile);
  }
}
