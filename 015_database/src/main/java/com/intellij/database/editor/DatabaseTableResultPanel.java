/*
 * Result panel for a database table editor. On the free tier it overlays a centered promotion
 * panel on the grid, skips the delayed-loading handling, and reports itself as not ready. While
 * the promo is up, it listens for the Ultimate plugin being loaded at runtime and then calls
 * reloadPresentation once. Its title comes from the owning editor's file name.
 */
package com.intellij.database.editor;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.run.ui.TableResultPanel;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.DbeTierUtilCore;
import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.ClientProperty;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.BorderLayout;
import java.util.function.BiConsumer;

import javax.swing.JLayeredPane;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

class DatabaseTableResultPanel extends EditorTableResultPanel {
  /**
   * The owning editor, used here only to build the display name.
   */
  final DatabaseTableFileEditor editor;

  DatabaseTableResultPanel(DatabaseTableFileEditor editor, Project project, GridDataHookUp hookUp, BiConsumer configurator) {
    super(project, hookUp, configurator);
    this.editor = editor;
  }

  @Override
  public @NotNull String getDisplayName() {
    // The file's presentable name fills the message's first placeholder.
    return DatabaseBundle.message("editor.0", editor.getFile().getPresentableName());
  }

  @Override
  protected void createResultView() {
    super.createResultView();
    // The promo and its listener are set up only if the view is created while on the free tier.
    if (DbeTierUtilCore.isFreeTier()) {
      var dataContext = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, getProject()).build();
      var promoContent = DbeTierUtil.createGridPromoPanel(dataContext);
      var promoPanel = new BorderLayoutPanel(10, 4);
      promoPanel.add(promoContent, BorderLayout.CENTER);
      promoPanel.setBorder(JBUI.Borders.customLine(JBUI.CurrentTheme.Tooltip.borderColor()));
      // centers the promo panel inside the layered pane
      ClientProperty.put(promoPanel, TableResultPanel.LayeredPaneWithSizer.SIZER, layeredPane -> {
        var preferredSize = promoPanel.getPreferredSize();
        int containerWidth = layeredPane.getWidth();
        int containerHeight = layeredPane.getHeight();
        int width = Math.min(preferredSize.width, containerWidth);
        int height = Math.min(preferredSize.height, containerHeight);
        promoPanel.setSize(preferredSize);
        promoPanel.setLocation((containerWidth - width) / 2, (containerHeight - height) / 2);
        return Unit.INSTANCE;
      });
      myLayeredPane.add(promoPanel);
      // POPUP_LAYER keeps the promo above the grid content on lower layers.
      myLayeredPane.setLayer(promoPanel, JLayeredPane.POPUP_LAYER);
      setupUltimateUpgradeListener();
    }
  }

  @Override
  public void loadingDelayed() {
    // On the free tier the base delayed-loading handling is skipped entirely.
    if (!DbeTierUtilCore.isFreeTier()) {
      super.loadingDelayed();
    }
  }

  private void setupUltimateUpgradeListener() {
    // Connecting with this panel as the parent disposable ends the subscription when the panel is
    // disposed.
    var busConnection = ApplicationManager.getApplication().getMessageBus().connect(this);
    busConnection.subscribe(DynamicPluginListener.TOPIC, new DynamicPluginListener() {
      @Override
      public void pluginLoaded(@NotNull IdeaPluginDescriptor pluginDescriptor) {
        if (pluginDescriptor.getPluginId().equals(PluginManagerCore.ULTIMATE_PLUGIN_ID)) {
          // Disconnecting before reloading limits the reload to one time, even if the plugin loads
          // again.
          busConnection.disconnect();
          reloadPresentation();
        }
      }
    });
  }

  @Override
  public boolean isReady() {
    // On the free tier this is false whatever the base state, and the short-circuit means the base
    // check is never called.
    return !DbeTierUtilCore.isFreeTier() && super.isReady();
  }
}
