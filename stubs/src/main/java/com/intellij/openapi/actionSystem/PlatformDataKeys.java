// Stand-in for the host platform: data keys of the platform.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.CopyProvider;
import com.intellij.ide.CutProvider;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.PasteProvider;
import com.intellij.openapi.wm.ToolWindow;

import java.awt.Component;

public class PlatformDataKeys extends CommonDataKeys {
  public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
  /** Where a context menu is to be shown. */
  public static final DataKey<com.intellij.ui.awt.RelativePoint> CONTEXT_MENU_POINT = DataKey.create("contextMenuPoint");
  public static final DataKey<DeleteProvider> DELETE_ELEMENT_PROVIDER = DataKey.create("deleteElementProvider");
  public static final DataKey<CopyProvider> COPY_PROVIDER = DataKey.create("copyProvider");
  public static final DataKey<CutProvider> CUT_PROVIDER = DataKey.create("cutProvider");
  public static final DataKey<PasteProvider> PASTE_PROVIDER = DataKey.create("pasteProvider");
  public static final DataKey<ToolWindow> TOOL_WINDOW = DataKey.create("TOOL_WINDOW");
  /** The content manager of the component (its contents' component provides it). */
  public static final DataKey<com.intellij.ui.content.ContentManager> CONTENT_MANAGER = DataKey.create("contentManager");
  public static final DataKey<Object[]> SELECTED_ITEMS = DataKey.create("selectedItems");
  public static final DataKey<Object> SELECTED_ITEM = DataKey.create("selectedItem");
  public static final DataKey<String> HELP_ID = DataKey.create("helpId");
  public static final DataKey<Object> SPEED_SEARCH_COMPONENT = DataKey.create("speed.search.component");
  public static final DataKey<Object> TREE_EXPANDER = DataKey.create("treeExpander");
}
