// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.host.HostTextEditor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.util.function.Function;

/**
 * Asks every registered editor notification provider, under a read action, for each editor of a file, then shows the
 * banners on the event thread.
 */
@Service(Service.Level.PROJECT)
public final class EditorNotifications {
  public static final ExtensionPointName<EditorNotificationProvider> EP_NAME = ExtensionPointName.create("com.intellij.editorNotificationProvider");
  private final Project project;

  public EditorNotifications(Project project) {
    this.project = project;
  }

  public static EditorNotifications getInstance(Project project) {
    return project.getService(EditorNotifications.class);
  }

  public void updateNotifications(VirtualFile file) {
    for (FileEditor editor : FileEditorManager.getInstance(project).getAllEditorList(file)) {
      if (!(editor instanceof HostTextEditor host)) continue;
      for (EditorNotificationProvider provider : EP_NAME.getExtensionList()) {
        Function<? super FileEditor, ? extends JComponent> data =
          ApplicationManager.getApplication().runReadAction(() -> provider.collectNotificationData(project, file));
        ApplicationManager.getApplication().invokeLater(() -> host.setBanner(provider, data == null ? null : data.apply(editor)));
      }
    }
  }

  public void updateAllNotifications() {
    for (VirtualFile file : FileEditorManager.getInstance(project).getOpenFiles()) updateNotifications(file);
  }
}
