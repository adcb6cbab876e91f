// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.vfs.VirtualFile;

public class PlatformCoreDataKeys {
  public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
  public static final DataKey<Object> SELECTED_ITEM = PlatformDataKeys.SELECTED_ITEM;
  public static final DataKey<java.awt.Component> CONTEXT_COMPONENT = PlatformDataKeys.CONTEXT_COMPONENT;
}
