// Stand-in for the host platform.
package com.intellij.openapi.ui;

/** The window of a dialog: it knows its dialog. */
public interface DialogWrapperDialog {
  DialogWrapper getDialogWrapper();
}
