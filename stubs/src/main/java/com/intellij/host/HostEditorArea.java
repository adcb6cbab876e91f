// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFrame;
import java.awt.GraphicsEnvironment;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The main editor area: the file editors opened in the projects, each with the floating toolbars of the providers
 * that apply to it, in a window of its own where there is a display.
 */
public final class HostEditorArea {
  private static final ExtensionPointName<FloatingToolbarProvider> FLOATING_TOOLBARS = ExtensionPointName.create("com.intellij.editorFloatingToolbarProvider");
  private static final List<HostEditor> fileEditors = new CopyOnWriteArrayList<>();

  private HostEditorArea() {}

  /** Opens the file in an editor of the main editor area, or returns the editor that has it open already; either is then the one opened last. */
  public static Editor openFile(Project project, VirtualFile file) {
    for (HostEditor e : fileEditors) {
      if (e.getProject() == project && file.equals(e.getVirtualFile())) {
        fileEditors.remove(e);
        fileEditors.add(e);
        HostApplication.getInstance().invokeAndWait(() -> com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).openFile(file, true));
        return e;
      }
    }
    HostEditor[] created = new HostEditor[1];
    HostApplication.getInstance().invokeAndWait(() -> {
      HostTextEditor textEditor = (HostTextEditor)com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).openFile(file, true)[0];
      HostEditor editor = (HostEditor)textEditor.getEditor();
      fileEditors.add(editor);
      DataContext context = dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : CommonDataKeys.EDITOR.is(dataId) ? editor : null;
      for (FloatingToolbarProvider provider : FLOATING_TOOLBARS.getExtensionList()) {
        if (!provider.isApplicable(context)) continue;
        HostFloatingToolbar toolbar = new HostFloatingToolbar(provider, context, editor);
        editor.getToolbarRow().add(toolbar);
        provider.register(context, toolbar, editor);
      }
      if (!GraphicsEnvironment.isHeadless()) {
        JFrame frame = new JFrame(file.getName() + " - " + project.getName());
        javax.swing.JPanel content = new javax.swing.JPanel(new java.awt.BorderLayout());
        content.add(textEditor.getComponent(), java.awt.BorderLayout.CENTER);
        content.add(com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager.getInstance(project).getComponent(), java.awt.BorderLayout.SOUTH);
        frame.setContentPane(content);
        frame.setSize(700, 450);
        frame.setVisible(true);
      }
      created[0] = editor;
    });
    return created[0];
  }

  public static boolean isFileEditor(Editor editor) {
    return fileEditors.contains(editor);
  }

  /** The project's file editor opened last, else the file editor manager's selected one (a console a part opened), or null. */
  public static Editor selectedEditor(Project project) {
    for (int i = fileEditors.size() - 1; i >= 0; i--) {
      if (fileEditors.get(i).getProject() == project) return fileEditors.get(i);
    }
    return com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).getSelectedTextEditor();
  }

  /** The typed command {@code open FILE}: a path relative to the project's folder, or absolute. */
  public static void open(HostProject project, String argument, PrintStream out) {
    Path path = Path.of(project.getBasePath()).resolve(argument);
    if (!Files.isRegularFile(path)) {
      out.println("no file " + path);
      return;
    }
    Editor editor = openFile(project, HostVirtualFile.of(path));
    com.intellij.idea.Main.CONTEXT.put(CommonDataKeys.EDITOR.getName(), editor);
    com.intellij.idea.Main.CONTEXT.put(CommonDataKeys.VIRTUAL_FILE.getName(), HostVirtualFile.of(path));
    com.intellij.idea.Main.CONTEXT.put(CommonDataKeys.VIRTUAL_FILE_ARRAY.getName(), new com.intellij.openapi.vfs.VirtualFile[]{HostVirtualFile.of(path)});
    out.println("opened " + editor);
  }

  /** The typed command {@code type TEXT}: inserts the text at the caret of the file editor opened last, and moves the caret past it. */
  public static void type(HostProject project, String argument, PrintStream out) {
    Editor editor = selectedEditor(project);
    if (editor == null) {
      out.println("no open editor");
      return;
    }
    Document document = editor.getDocument();
    for (char c : argument.toCharArray()) ((HostEditor)editor).typed(c);
    HostApplication.getInstance().invokeAndWait(() -> {
      int offset = editor.getCaretModel().getOffset();
      HostApplication.getInstance().runWriteAction(() -> document.insertString(offset, argument));
      editor.getCaretModel().moveToOffset(offset + argument.length());
    });
    out.println("typed into " + editor);
  }
}
