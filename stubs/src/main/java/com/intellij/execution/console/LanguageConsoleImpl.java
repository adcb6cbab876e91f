// Stand-in for the host platform: a console whose input is a document of a language (in an editor below the output).
package com.intellij.execution.console;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.host.HostDocument;
import com.intellij.host.HostEditor;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class LanguageConsoleImpl extends ConsoleViewImpl implements LanguageConsoleView {
  private final Helper myHelper;
  private final Document myDocument = new HostDocument("");
  private EditorEx myConsoleEditor;
  private EditorEx myHistoryViewer;
  private String myTitle;
  private String myPrompt = "> ";
  private com.intellij.execution.ui.ConsoleViewContentType myPromptAttributes;
  private boolean myEditable = true;
  private boolean myConsoleEditorEnabled = true;
  private JPanel myPanel;

  /** What the console edits: its project and its input file. */
  public static class Helper {
    protected final Project project;
    protected final VirtualFile virtualFile;
    protected Language language;

    public Helper(Project project, VirtualFile virtualFile) {
      this.project = project;
      this.virtualFile = virtualFile;
    }

    public void setupEditor(EditorEx editor) {
    }

    /** The console's title (by default its file's name). */
    protected String title;

    public Helper setTitle(String title) {
      this.title = title;
      return this;
    }

    public Project getProject() {
      return project;
    }

    public VirtualFile getVirtualFile() {
      return virtualFile;
    }

    public PsiFile getFile() {
      return PsiManager.getInstance(project).findFile(virtualFile);
    }
  }

  public LanguageConsoleImpl(Project project, String title, Language language) {
    this(new Helper(project, new LightVirtualFile(title, (com.intellij.openapi.fileTypes.FileType)null, "")));
    myHelper.language = language;
    myTitle = title;
  }

  public LanguageConsoleImpl(Helper helper) {
    super(helper.getProject(), true);
    myHelper = helper;
    myTitle = helper.title != null ? helper.title : helper.getVirtualFile().getName();
  }

  @Override
  public Project getProject() {
    return myHelper.getProject();
  }

  @Override
  public String getTitle() {
    return myTitle;
  }

  @Override
  public void setTitle(String title) {
    myTitle = title;
  }

  @Override
  public PsiFile getFile() {
    return myHelper.getFile();
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myHelper.getVirtualFile();
  }

  @Override
  public EditorEx getCurrentEditor() {
    return getConsoleEditor();
  }

  @Override
  public EditorEx getConsoleEditor() {
    if (myConsoleEditor == null) {
      myConsoleEditor = new HostEditor(myDocument, getProject(), getVirtualFile(), false, EditorKind.CONSOLE);
      myHelper.setupEditor(myConsoleEditor);
    }
    return myConsoleEditor;
  }

  @Override
  public Document getEditorDocument() {
    return myDocument;
  }

  /** The viewer of the output: its document holds what was printed up to now. */
  @Override
  public EditorEx getHistoryViewer() {
    if (myHistoryViewer == null) {
      myHistoryViewer = new HostEditor(new HostDocument(""), getProject(), null, true, EditorKind.CONSOLE);
    }
    String text = getText();
    if (!myHistoryViewer.getDocument().getText().equals(text)) myHistoryViewer.getDocument().setText(text);
    return myHistoryViewer;
  }

  @Override
  public Language getLanguage() {
    return myHelper.language;
  }

  @Override
  public void setLanguage(Language language) {
    myHelper.language = language;
  }

  @Override
  public String getPrompt() {
    return myPrompt;
  }

  @Override
  public void setPrompt(String prompt) {
    myPrompt = prompt;
  }

  @Override
  public com.intellij.execution.ui.ConsoleViewContentType getPromptAttributes() {
    return myPromptAttributes;
  }

  @Override
  public void setPromptAttributes(com.intellij.execution.ui.ConsoleViewContentType attributes) {
    myPromptAttributes = attributes;
  }

  @Override
  public void setEditable(boolean editable) {
    myEditable = editable;
  }

  @Override
  public boolean isEditable() {
    return myEditable;
  }

  @Override
  public void setConsoleEditorEnabled(boolean enabled) {
    myConsoleEditorEnabled = enabled;
  }

  @Override
  public boolean isConsoleEditorEnabled() {
    return myConsoleEditorEnabled;
  }

  /** The output above the input editor. */
  @Override
  public synchronized JComponent getComponent() {
    if (myPanel == null) {
      myPanel = new JPanel(new BorderLayout());
      myPanel.add(super.getComponent(), BorderLayout.CENTER);
      myPanel.add(getConsoleEditor().getComponent(), BorderLayout.SOUTH);
    }
    return myPanel;
  }

  /** The thread its actions are updated on. */
  public com.intellij.openapi.actionSystem.ActionUpdateThread getActionUpdateThread() {
    return com.intellij.openapi.actionSystem.ActionUpdateThread.EDT;
  }

  /** Closes the console's input file (the stand-in keeps none open). */
  protected void closeFile() {}
}
