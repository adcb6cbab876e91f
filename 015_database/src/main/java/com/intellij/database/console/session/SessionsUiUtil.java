package com.intellij.database.console.session;

import com.intellij.icons.AllIcons;
import com.intellij.ui.LayeredIcon;
import icons.DatabaseIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/** The icons of sessions and their consoles: a connected session's icon carries the connected mark. */
public final class SessionsUiUtil {
  private SessionsUiUtil() {
  }

  public static @NotNull Icon getIcon(boolean connected) {
    return connected ? LayeredIcon.create(DatabaseIcons.Dbms, AllIcons.Actions.Checked) : DatabaseIcons.Dbms;
  }

  public static @NotNull Icon getIcon(@NotNull DatabaseSession session) {
    return getIcon(session.isConnected());
  }

  /** The icon of a console of the session: its own icon, marked connected unless its session's node (which has the mark) is its parent. */
  public static @NotNull Icon getIconForConsole(@NotNull DatabaseSession session, @Nullable Icon icon, boolean hasSessionParentNode) {
    Icon base = icon != null ? icon : DatabaseIcons.Console;
    return session.isConnected() && !hasSessionParentNode ? LayeredIcon.create(base, AllIcons.Actions.Checked) : base;
  }
}
