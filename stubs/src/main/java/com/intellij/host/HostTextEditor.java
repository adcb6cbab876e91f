// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A file's text editor: the banners of the editor notification providers above the editor. */
public final class HostTextEditor extends UserDataHolderBase implements TextEditor {
  private final VirtualFile file;
  private final Editor editor;
  private final JPanel component = new JPanel(new BorderLayout());
  private final JPanel banners = new JPanel();
  private final Map<Object, JComponent> bannerByProvider = new LinkedHashMap<>();

  public HostTextEditor(Project project, VirtualFile file) {
    this.file = file;
    editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file), project, file, false, EditorKind.MAIN_EDITOR);
    banners.setLayout(new BoxLayout(banners, BoxLayout.Y_AXIS));
    component.add(banners, BorderLayout.NORTH);
    component.add(editor.getComponent(), BorderLayout.CENTER);
  }

  /** Shows the provider's banner above the text in place of its earlier one; null removes it. Call on the event thread. */
  public void setBanner(Object provider, JComponent banner) {
    JComponent old = banner == null ? bannerByProvider.remove(provider) : bannerByProvider.put(provider, banner);
    if (old != null) banners.remove(old);
    if (banner != null) banners.add(banner);
    banners.revalidate();
    banners.repaint();
  }

  /** The banners shown, in order. */
  public List<JComponent> getBanners() {
    return new ArrayList<>(bannerByProvider.values());
  }

  @Override
  public Editor getEditor() {
    return editor;
  }

  @Override
  public JComponent getComponent() {
    return component;
  }

  @Override
  public VirtualFile getFile() {
    return file;
  }

  @Override
  public String getName() {
    return "Text";
  }

  @Override
  public void dispose() {
    EditorFactory.getInstance().releaseEditor(editor);
  }
}
