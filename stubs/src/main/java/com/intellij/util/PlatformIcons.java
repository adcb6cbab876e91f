// Stand-in for the host platform: the platform's icons (blank placeholders).
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon COPY_ICON = EmptyIcon.ICON_16;
  Icon FILE_ICON = EmptyIcon.ICON_16;
  Icon FOLDER_ICON = EmptyIcon.ICON_16;
  Icon LIBRARY_ICON = EmptyIcon.ICON_16;
  Icon ADD_ICON = EmptyIcon.ICON_16;
  Icon DELETE_ICON = EmptyIcon.ICON_16;
  Icon EDIT = EmptyIcon.ICON_16;
  Icon JAR_ICON = EmptyIcon.ICON_16;
}
