/*
 * Defines a popup action group for a driver that is also an action itself: invoking the group
 * passes the stored default driver to the consumer, while its children are listed as a submenu.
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

class LocalDataSourceManagerDefaultDriverGroup extends ActionGroup {
  final Consumer consumer;
  final DatabaseDriver defaultDriver;
  final AnAction[] children;

  LocalDataSourceManagerDefaultDriverGroup(final LocalDataSourceManager manager, String title, String description, Icon icon, final Consumer consumer, final DatabaseDriver defaultDriver, final AnAction[] children) {
    super(title, description, icon);
    this.consumer = consumer;
    this.defaultDriver = defaultDriver;
    this.children = children;
  }

  public boolean isDumbAware() {
    return true;
  }

  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // The group's presentation is updated on a background thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    // Perform-group lets the popup group run actionPerformed when clicked, instead of only opening
    // its children.
    e.getPresentation().setPerformGroup(true);
    e.getPresentation().setPopupGroup(true);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    consumer.consume(defaultDriver);
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // Without an event no children are offered. Otherwise the array given at construction is
    // returned as is.
    return e == null ? AnAction.EMPTY_ARRAY : children;
  }
}
