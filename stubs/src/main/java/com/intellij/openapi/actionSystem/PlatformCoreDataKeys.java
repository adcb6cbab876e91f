// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.vfs.VirtualFile;

public class PlatformCoreDataKeys {
  public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
  public static final DataKey<Object> SELECTED_ITEM = PlatformDataKeys.SELECTED_ITEM;
  public static final DataKey<java.awt.Component> CONTEXT_COMPONENT = PlatformDataKeys.CONTEXT_COMPONENT;
  public static final DataKey<com.intellij.openapi.fileEditor.FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
  public static final DataKey<String> HELP_ID = PlatformDataKeys.HELP_ID;
  public static final DataKey<com.intellij.psi.PsiElement[]> PSI_ELEMENT_ARRAY = LangDataKeys.PSI_ELEMENT_ARRAY;
  public static final DataKey<Object[]> SELECTED_ITEMS = PlatformDataKeys.SELECTED_ITEMS;
  public static final DataKey<com.intellij.openapi.module.Module> MODULE = DataKey.create("module");
  public static final DataKey<Object> BGT_DATA_PROVIDER = DataKey.create("bgtDataProvider");
}
