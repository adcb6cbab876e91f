/*
 * Imports data sources by running every registered DataSourceDetector under a modal, cancellable
 * progress dialog, with each detector adding what it finds to one shared DataSourceRegistry
 * builder. After the scan the user gets a warning when nothing was found; otherwise the registry's
 * own dialog is shown. update enables the action only when a project exists and at least one
 * detector extension is registered.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.autoconfig.DataSourceDetector;
import com.intellij.database.autoconfig.DataSourceRegistry;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImportDataSourceAction extends AnAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public boolean isDumbAware() {
    // Not dumb aware, so the platform keeps the action unavailable while the project is indexing.
    return false;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    boolean applicable = project != null && DataSourceDetector.EP_NAME.hasAnyExtensions();
    e.getPresentation().setEnabledAndVisible(applicable);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;

    doImportAction(project);
  }

  /**
   * Returns true when nothing was found, and otherwise whatever registry.showDialog returns.
   */
  public static boolean doImportAction(@NotNull Project project) {
    // One registry collects results from all detectors through its builder, and its emptiness
    // decides which dialog follows.
    DataSourceRegistry registry = new DataSourceRegistry(project);
    List<DataSourceDetector> detectors = DataSourceDetector.EP_NAME.getExtensionList();
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      () -> {
        ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
        progressIndicator.setIndeterminate(false);
        progressIndicator.setText(DatabaseBundle.message("message.import.datasources.detecting"));
        // Doubles keep the fraction from integer division; with 4 detectors the bar reads 0.25,
        // 0.5, 0.75 and 1.0, each set before that detector runs.
        double totalDetectors = detectors.size();
        double processedDetectors = 0;
        for (DataSourceDetector detector : detectors) {
          progressIndicator.setFraction(++processedDetectors / totalDetectors);
          // Strips the interface's simple name as a suffix, so a class named FooDataSourceDetector
          // shows as "Foo".
          String detectorName = StringUtil.trimEnd(detector.getClass().getSimpleName(), DataSourceDetector.class.getSimpleName());
          progressIndicator.setText2(DatabaseBundle.message("message.import.datasources.processing.0.configs", detectorName));
          // The applicability check and the collection run in separate read actions, and
          // collection happens only when the check is true.
          if (ReadAction.compute(() -> detector.isApplicable(project))) {
            ReadAction.run(() -> detector.collectDataSources(project, registry.getBuilder()));
          }
        }
      }, DatabaseBundle.message("dialog.title.import.datasources"), true, project);
    if (registry.isEmpty()) {
      Messages.showMessageDialog(
        project,
        DatabaseBundle.message("message.import.datasources.nothing.found"),
        DatabaseBundle.message("dialog.title.import.datasources"),
        Messages.getWarningIcon()
      );
      return true;
    }
    else {
      return registry.showDialog();
    }
  }
}
