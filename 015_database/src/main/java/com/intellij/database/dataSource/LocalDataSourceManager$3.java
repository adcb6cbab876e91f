/*
 * Provides an action group that shows its given children as a popup but can also be performed
 * directly. Performing it passes the default driver to the consumer.
 */
package com.intellij.database.dataSource;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.util.Consumer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LocalDataSourceManager$3 extends ActionGroup {
  final Consumer         consumer;
  final DatabaseDriver   defaultDriver;
  final AnAction[]       children;

  LocalDataSourceManager$3(final LocalDataSourceManager manager, String name, String description, Icon icon, final Consumer consumer, final DatabaseDriver defaultDriver, final AnAction[] children) {
    super(name, description, icon);
    this.consumer = consumer;
    this.defaultDriver = defaultDriver;
    this.children = children;
  }
  
  @Override
  public boolean isDumbAware() {
    // The group stays available while indexes are being built.
    return true;
  }
  
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update() only adjusts presentation flags, so it runs on a background thread.
    return ActionUpdateThread.BGT;
  }
  
  @Override
  public void update(@NotNull final AnActionEvent e) {
    super.update(e);
    // Combined with the popup flag, this lets a click run actionPerformed while the children are
    // still offered as a submenu.
    e.getPresentation().setPerformGroup(true);
    e.getPresentation().setPopupGroup(true);
  }
  
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    this.consumer.consume(this.defaultDriver);
  }
  
  @Override
  public AnAction @NotNull [] getChildren(@Nullable final AnActionEvent e) {
    // Without an event, the group reports no children.
    AnAction[] tmpArray = e == null ? AnAction.EMPTY_ARRAY : this.children;
    return tmpArray;
  }
}
