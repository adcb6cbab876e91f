// Stand-in for the host platform: the input history of a console, kept in memory and in the root type's folder.
package com.intellij.execution.console;

import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ConsoleHistoryController implements Disposable {
  private static final Key<ConsoleHistoryController> CONTROLLER_KEY = Key.create("ConsoleHistoryController");
  private final ConsoleRootType myRootType;
  private final String myExtension;
  private final String myPersistenceId;
  private final LanguageConsoleView myConsole;
  private final List<String> myEntries = new ArrayList<>();
  private boolean myMultiline;

  public ConsoleHistoryController(ConsoleRootType rootType, String extension, String persistenceId, LanguageConsoleView console) {
    myRootType = rootType;
    myExtension = extension;
    myPersistenceId = persistenceId;
    myConsole = console;
  }

  public static ConsoleHistoryController getController(LanguageConsoleView console) {
    return console.getUserData(CONTROLLER_KEY);
  }

  public static void addToHistory(LanguageConsoleView console, String text) {
    ConsoleHistoryController controller = getController(console);
    if (controller != null) controller.addToHistory(text);
  }

  /**
   * The content file of a console (in the root type's folder, the root type's content path of the id with the extension), made when
   * asked; create_new_always makes a new file beside it, numbered as the first free name_1, name_2, ...
   */
  public static VirtualFile getContentFile(ConsoleRootType rootType, String extension, String id, ScratchFileService.Option option) {
    String base = ScratchFileService.getInstance().getRootPath(rootType) + "/" + rootType.getContentPathName(id);
    Path path = Path.of(base + "." + extension);
    for (int i = 1; option == ScratchFileService.Option.create_new_always && Files.exists(path); i++) path = Path.of(base + "_" + i + "." + extension);
    try {
      if (option != ScratchFileService.Option.existing_only && !Files.exists(path)) {
        Files.createDirectories(path.getParent());
        Files.writeString(path, "");
      }
    }
    catch (IOException e) {
      return null;
    }
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public void install() {
    myConsole.putUserData(CONTROLLER_KEY, this);
  }

  /** Takes the controller off its console. */
  @Override
  public void dispose() {
    if (myConsole.getUserData(CONTROLLER_KEY) == this) myConsole.putUserData(CONTROLLER_KEY, null);
  }

  public void setMultiline(boolean multiline) {
    myMultiline = multiline;
  }

  public boolean isMultiline() {
    return myMultiline;
  }

  public void addToHistory(String text) {
    if (text == null || text.isBlank()) return;
    myEntries.remove(text);
    myEntries.add(text);
  }

  public List<String> getEntries() {
    return new ArrayList<>(myEntries);
  }

  /** Puts the text into the editor's document (all of it); gives where it starts. */
  protected int insertTextMultiline(CharSequence text, Editor editor, Document document) {
    document.setText(text.toString());
    return 0;
  }

  protected BrowseAction createBrowseAction() {
    return new BrowseAction(this);
  }

  /** The action that browses this console's history. */
  public com.intellij.openapi.actionSystem.AnAction getBrowseHistory() {
    return createBrowseAction();
  }

  /** Shows the history to choose an entry from (the stand-in puts the last entry into the editor the action is in, else the console's). */
  public static class BrowseAction extends DumbAwareAction {
    private final ConsoleHistoryController myController;

    public BrowseAction(ConsoleHistoryController controller) {
      super("Browse History");
      myController = controller;
    }

    public String getTitle() {
      return "History";
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      List<String> entries = myController.getEntries();
      if (entries.isEmpty()) return;
      Editor editor = e.getData(com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR);
      if (editor == null) editor = myController.myConsole.getConsoleEditor();
      Editor target = editor;
      com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(
        () -> myController.insertTextMultiline(entries.get(entries.size() - 1), target, target.getDocument()));
    }
  }
}
