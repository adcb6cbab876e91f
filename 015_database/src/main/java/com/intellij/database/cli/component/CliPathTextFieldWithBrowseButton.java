/*
 * Adds a browse button whose file chooser descriptor comes from the model's current run target.
 * updateFileDescriptor asks the provider for a descriptor and installs a new browse listener built
 * from it. The overridden addBrowseFolderListener keeps only the newest listener.
 */
package com.intellij.database.cli.component;

import com.intellij.database.cli.CliModel;
import com.intellij.database.cli.CliPathBrowseFolderListener;
import com.intellij.database.cli.CliRunTarget;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CliPathTextFieldWithBrowseButton extends TextFieldWithBrowseButton {

  private final CliModel myModel;
  private final Function<CliRunTarget, @Nullable FileChooserDescriptor> myDescriptorProvider;
  /**
   * Holds the listener currently installed, so the next install can remove it first.
   */
  private TextBrowseFolderListener myBrowseFolderListener;

  public CliPathTextFieldWithBrowseButton(@NotNull CliModel model,
                                          @NotNull Function<CliRunTarget, @Nullable FileChooserDescriptor> descriptorProvider) {
    myModel = model;
    myDescriptorProvider = descriptorProvider;
  }

  // Replaces the previously installed browse listener instead of stacking them.
  @Override
  public void addBrowseFolderListener(@NotNull TextBrowseFolderListener listener) {
    removeActionListener(myBrowseFolderListener);
    super.addBrowseFolderListener(listener);
    myBrowseFolderListener = listener;
  }

  public void updateFileDescriptor() {
    FileChooserDescriptor descriptor = myDescriptorProvider.apply(myModel.getRunTarget());
    // With no descriptor for this target, whatever listener was installed before stays in place.
    if (descriptor == null) {
      return;
    }
    // Goes through the overridden addBrowseFolderListener, so the old listener is removed before
    // this one is added.
    addBrowseFolderListener(new CliPathBrowseFolderListener(descriptor, myModel, this));
  }
}
