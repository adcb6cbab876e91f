/*
 * Builds the Database tool window by placing the project's database view content into it and
 * selecting that content, then schedules a promo notification check for the project. The init step
 * sets the short stripe title; under DataGrip it also replaces the window title and stripe title
 * with a product-specific one taken from one bundle message.
 */
package com.intellij.database;

import com.intellij.database.view.DataSourcePromoNotificationListener;
import com.intellij.database.view.DatabaseView;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.PlatformUtils;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

final class DatabaseToolWindowFactory implements ToolWindowFactory, DumbAware {
  @Override
  public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
    // The window hides once its content is removed instead of showing an empty panel.
    toolWindow.setToHideOnEmptyContent(true);
    // The cast throws ClassCastException if the platform hands over a window that is not a
    // ToolWindowEx, which setupToolWindow needs.
    ToolWindowEx toolWindowEx = (ToolWindowEx)toolWindow;
    DatabaseView view = DatabaseView.getDatabaseView(project);
    Content content = view.setupToolWindow(toolWindowEx);
    ContentManager contentManager = toolWindow.getContentManager();
    contentManager.addContent(content);
    contentManager.setSelectedContent(content, true);
    // Posted with invokeLater so the promo check runs after content creation has finished, not
    // inside it.
    ApplicationManager.getApplication().invokeLater(() -> DataSourcePromoNotificationListener.showPromoNotificationIfNeeded(project));
  }

  @Override
  public void init(@NotNull ToolWindow window) {
    window.setStripeShortTitleProvider(DatabaseBundle.messagePointer("toolwindow.stripe.Database.shortName"));
    // Outside DataGrip only the short stripe title is set and the full title is left unchanged.
    if (!PlatformUtils.isDataGrip()) return;

    // One supplier feeds both the current title and the stripe title provider, so the two stay the
    // same.
    Supplier<@Nls String> title = DatabaseBundle.messagePointer("toolwindow.stripe.Database.inDataGrip");
    window.setTitle(title.get());
    window.setStripeTitleProvider(title);
  }
}
