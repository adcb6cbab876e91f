// Stand-in for the host platform: a text field whose text is a document, edited in a host editor made when the field
// is first shown (or asked for its editor).
package com.intellij.ui;

import com.intellij.host.HostEditor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class EditorTextField extends JPanel {
  private Document document;
  private final Project project;
  private FileType fileType;
  private final boolean isViewer;
  private final boolean oneLineMode;
  private final List<EditorSettingsProvider> settingsProviders = new ArrayList<>();
  private EditorEx editor;

  public EditorTextField(Document document, Project project, FileType fileType, boolean isViewer, boolean oneLineMode) {
    super(new BorderLayout());
    this.document = document != null ? document : new com.intellij.host.HostDocument("");
    this.project = project;
    this.fileType = fileType;
    this.isViewer = isViewer;
    this.oneLineMode = oneLineMode;
  }

  public Document getDocument() {
    return document;
  }

  public FileType getFileType() {
    return fileType;
  }

  /** Shows another document (the editor is made again over it). */
  public void setDocument(Document document) {
    setNewDocumentAndFileType(fileType, document);
  }

  public void setNewDocumentAndFileType(FileType fileType, Document document) {
    this.fileType = fileType;
    this.document = document;
    if (editor == null) return;
    remove(editor.getComponent());
    editor = null;
    if (isDisplayable()) getEditor();
    revalidate();
  }

  public String getText() {
    return document.getText();
  }

  public void setText(String text) {
    document.setText(text == null ? "" : text);
  }

  /** The provider sets up the editor when it is made (at once, if it is made already). */
  public void addSettingsProvider(EditorSettingsProvider provider) {
    settingsProviders.add(provider);
    if (editor != null) provider.customizeSettings(editor);
  }

  /** The field's editor, made on first use. */
  public EditorEx getEditor() {
    if (editor == null) {
      editor = new HostEditor(document, project, FileDocumentManager.getInstance().getFile(document), isViewer, EditorKind.UNTYPED);
      editor.setOneLineMode(oneLineMode);
      for (EditorSettingsProvider provider : settingsProviders) provider.customizeSettings(editor);
      updateBorder(editor);
      add(editor.getComponent(), BorderLayout.CENTER);
    }
    return editor;
  }

  /** The field itself, as a component to put in a panel or give shortcuts to. */
  public javax.swing.JComponent getComponent() {
    return this;
  }

  /** The field's editor: made now when create is set, else null until the field is shown. */
  public EditorEx getEditor(boolean create) {
    return editor != null || create ? getEditor() : null;
  }

  @Override
  public void addNotify() {
    getEditor();
    super.addNotify();
  }

  protected void updateBorder(EditorEx editor) {
  }

  public EditorTextField(Document document, Project project, FileType fileType, boolean isViewer) {
    this(document, project, fileType, isViewer, true);
  }

  public EditorTextField(String text, Project project, FileType fileType) {
    this(new com.intellij.host.HostDocument(text == null ? "" : text), project, fileType, false, true);
  }

  public EditorTextField(Project project, FileType fileType) {
    this("", project, fileType);
  }

  public EditorTextField(String text) {
    this(text, null, null);
  }

  public EditorTextField() {
    this("");
  }

  public EditorTextField(Document document, Project project, FileType fileType) {
    this(document, project, fileType, false, true);
  }

  public void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener) {
    document.addDocumentListener(listener);
  }

  public void removeDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener) {
    document.removeDocumentListener(listener);
  }

  public Project getProject() {
    return project;
  }

  public void setOneLineMode(boolean oneLineMode) {
    if (editor != null) editor.setOneLineMode(oneLineMode);
  }

  public void setFontInheritedFromLAF(boolean b) {}

  public void setShowPlaceholderWhenFocused(boolean b) {}

  public void setPlaceholder(String text) {
    getEditor().setPlaceholder(text);
  }

  /** The field's editor goes when the disposable does. */
  public void setDisposedWith(com.intellij.openapi.Disposable disposable) {}

  public boolean isViewer() {
    return isViewer;
  }

  /** The standard border: a thin line around the editor. */
  protected void setupBorder(EditorEx editor) {
    editor.getComponent().setBorder(BorderFactory.createEtchedBorder());
  }

  /** The component that takes the focus for the field (the editor's text area). */
  public javax.swing.JComponent getFocusTarget() {
    return getEditor().getContentComponent();
  }

  public void selectAll() {
    getEditor().getSelectionModel().setSelection(0, getDocument().getTextLength());
  }

  public void removeSelection() {
    getEditor().getSelectionModel().removeSelection();
  }

  public void setCaretPosition(int position) {
    getEditor().getCaretModel().moveToOffset(Math.max(0, Math.min(position, getDocument().getTextLength())));
  }

  public int getCaretPosition() {
    return getEditor().getCaretModel().getOffset();
  }

  /** The caret of the field's editor. */
  public com.intellij.openapi.editor.CaretModel getCaretModel() {
    return getEditor().getCaretModel();
  }

  public void setPreferredWidth(int preferredWidth) {
    java.awt.Dimension size = getPreferredSize();
    setPreferredSize(new java.awt.Dimension(preferredWidth, size.height));
  }

  /** The next preferred size is computed from the text (the stand-in computes it each time). */
  public void ensureWillComputePreferredSize() {
    invalidate();
  }
}
