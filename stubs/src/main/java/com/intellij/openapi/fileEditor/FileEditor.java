// Stand-in for the host platform.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

/** An editor of one file, as a tab of the editor area shows it. */
public interface FileEditor extends UserDataHolder, Disposable {
  JComponent getComponent();

  VirtualFile getFile();

  String getName();
}
