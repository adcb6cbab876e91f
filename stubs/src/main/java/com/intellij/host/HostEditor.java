// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.FlowLayout;

/**
 * An editor: a text area kept equal to its document (edits in either go to the other), under a row that holds the
 * editor's floating toolbars.
 */
public final class HostEditor extends com.intellij.openapi.util.UserDataHolderBase
  implements com.intellij.openapi.editor.ex.EditorEx, Disposable {
  private final Document document;
  private final Project project;
  private VirtualFile file;
  private final EditorKind kind;
  private final JPanel component = new JPanel(new BorderLayout());
  private final JPanel toolbarRow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
  private final JTextArea textArea;
  private final JScrollPane scrollPane;
  private boolean syncing;

  public HostEditor(Document document, Project project, VirtualFile file, boolean isViewer, EditorKind kind) {
    this.document = document;
    this.project = project;
    this.file = file;
    this.kind = kind;
    textArea = new JTextArea(document.getText());
    textArea.setEditable(!isViewer);
    toolbarRow.setOpaque(false);
    component.add(toolbarRow, BorderLayout.NORTH);
    scrollPane = new JScrollPane(textArea);
    component.add(scrollPane, BorderLayout.CENTER);
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(DocumentEvent event) {
        SwingUtilities.invokeLater(() -> {
          if (textArea.getText().equals(document.getText())) return;
          syncing = true;
          try {
            textArea.setText(document.getText());
          }
          finally {
            syncing = false;
          }
        });
      }
    }, this);
    textArea.addFocusListener(new java.awt.event.FocusAdapter() {
      @Override
      public void focusGained(java.awt.event.FocusEvent e) {
        ((HostEventMulticaster)com.intellij.openapi.editor.EditorFactory.getInstance().getEventMulticaster()).fireFocusGained(HostEditor.this);
      }
    });
    textArea.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyTyped(java.awt.event.KeyEvent e) {
        typed(e.getKeyChar());
      }
    });
    textArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void insertUpdate(javax.swing.event.DocumentEvent e) {
        fromTextArea();
      }

      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent e) {
        fromTextArea();
      }

      @Override
      public void changedUpdate(javax.swing.event.DocumentEvent e) {}
    });
    installModels();
  }

  private void fromTextArea() {
    if (syncing) return;
    String text = textArea.getText();
    if (!text.equals(document.getText())) HostApplication.getInstance().runWriteAction(() -> document.setText(text));
  }

  /** Tells the action listeners that a character is about to be typed here. */
  public void typed(char c) {
    com.intellij.openapi.actionSystem.DataContext context = dataId ->
      com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId) ? project
      : com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.is(dataId) ? this
      : com.intellij.openapi.actionSystem.CommonDataKeys.VIRTUAL_FILE.is(dataId) ? file : null;
    HostApplication.getInstance().getMessageBus().syncPublisher(com.intellij.openapi.actionSystem.ex.AnActionListener.TOPIC)
      .beforeEditorTyping(c, context);
  }

  /** The row above the text where floating toolbars sit. */
  public JPanel getToolbarRow() {
    return toolbarRow;
  }

  @Override
  public Document getDocument() {
    return document;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public EditorKind getEditorKind() {
    return kind;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return file;
  }

  @Override
  public JPanel getComponent() {
    return component;
  }

  @Override
  public void dispose() {}

  @Override
  public String toString() {
    return "Editor(" + (file == null ? kind : file.getPath()) + ")";
  }

  // The editor's models: caret, markup and inlays. The text area shows the caret, the highlighters of the editor and of
  // its document, the inlays after their lines, and the status of the error stripe renderer in the top row.
  private HostCaretModel caretModel;
  private HostMarkupModel markupModel;
  private HostInlayModel inlayModel;
  private final javax.swing.JLabel statusLabel = new javax.swing.JLabel();
  private final java.util.List<Object> paintedTags = new java.util.ArrayList<>();
  private boolean oneLineMode;
  private com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter;
  private CharSequence placeholder;
  private final com.intellij.openapi.editor.EditorSettings settings = new com.intellij.openapi.editor.EditorSettings() {
    private boolean lineMarkerAreaShown;
    private boolean useSoftWraps;

    @Override
    public boolean isLineMarkerAreaShown() {
      return lineMarkerAreaShown;
    }

    @Override
    public void setLineMarkerAreaShown(boolean shown) {
      lineMarkerAreaShown = shown;
    }

    @Override
    public boolean isUseSoftWraps() {
      return useSoftWraps;
    }

    @Override
    public void setUseSoftWraps(boolean use) {
      useSoftWraps = use;
      SwingUtilities.invokeLater(() -> textArea.setLineWrap(use));
    }

    private boolean foldingOutlineShown;

    @Override
    public boolean isFoldingOutlineShown() {
      return foldingOutlineShown;
    }

    @Override
    public void setFoldingOutlineShown(boolean shown) {
      foldingOutlineShown = shown;
    }
  };

  private void installModels() {
    caretModel = new HostCaretModel(this);
    markupModel = new HostMarkupModel(document);
    inlayModel = new HostInlayModel(this);
    toolbarRow.add(statusLabel);
    textArea.addCaretListener(e -> {
      if (!syncing && e.getDot() <= document.getTextLength() && textArea.getText().equals(document.getText())) caretModel.moveToOffset(e.getDot());
    });
    caretModel.addCaretListener(new com.intellij.openapi.editor.event.CaretListener() {
      @Override
      public void caretPositionChanged(com.intellij.openapi.editor.event.CaretEvent event) {
        SwingUtilities.invokeLater(() -> {
          int offset = caretModel.getOffset();
          if (textArea.getCaretPosition() != offset && offset <= textArea.getDocument().getLength()) textArea.setCaretPosition(offset);
        });
      }
    });
    Runnable repaint = () -> SwingUtilities.invokeLater(this::paintMarkup);
    markupModel.addChangeListener(repaint);
    inlayModel.addChangeListener(repaint);
    if (project != null) {
      ((HostMarkupModel)com.intellij.openapi.editor.impl.DocumentMarkupModel.forDocument(document, project, true)).addChangeListener(repaint);
    }
  }

  private void paintMarkup() {
    javax.swing.text.Highlighter swing = textArea.getHighlighter();
    for (Object tag : paintedTags) swing.removeHighlight(tag);
    paintedTags.clear();
    int length = textArea.getDocument().getLength();
    java.util.List<com.intellij.openapi.editor.markup.RangeHighlighter> all = new java.util.ArrayList<>(java.util.List.of(markupModel.getAllHighlighters()));
    if (project != null) all.addAll(java.util.List.of(com.intellij.openapi.editor.impl.DocumentMarkupModel.forDocument(document, project, true).getAllHighlighters()));
    for (com.intellij.openapi.editor.markup.RangeHighlighter h : all) {
      if (h.getCustomRenderer() != null && h.getEndOffset() <= length) {
        try {
          paintedTags.add(swing.addHighlight(h.getStartOffset(), h.getEndOffset(), (g, p0, p1, bounds, c) -> h.getCustomRenderer().paint(this, h, g)));
        }
        catch (javax.swing.text.BadLocationException ignored) {
        }
        continue;
      }
      com.intellij.openapi.editor.markup.TextAttributes a = h.getTextAttributes() != null ? h.getTextAttributes() : getColorsScheme().getAttributes(h.getTextAttributesKey());
      java.awt.Color color = a == null ? null : a.getBackgroundColor() != null ? a.getBackgroundColor() : a.getEffectColor();
      if (color == null || h.getEndOffset() > length) continue;
      java.awt.Color translucent = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), 90);
      try {
        paintedTags.add(swing.addHighlight(h.getStartOffset(), Math.max(h.getEndOffset(), h.getStartOffset() + 1), new javax.swing.text.DefaultHighlighter.DefaultHighlightPainter(translucent)));
      }
      catch (javax.swing.text.BadLocationException ignored) {
      }
    }
    for (com.intellij.openapi.editor.Inlay<?> inlay : inlayModel.getAllInlays()) {
      if (inlay.getOffset() > length) continue;
      try {
        paintedTags.add(swing.addHighlight(inlay.getOffset(), inlay.getOffset(), (g, p0, p1, bounds, c) -> {
          try {
            int line = textArea.getLineOfOffset(p0);
            int at = inlay.getPlacement() == com.intellij.openapi.editor.Inlay.Placement.AFTER_LINE_END ? textArea.getLineEndOffset(line) - (line < textArea.getLineCount() - 1 ? 1 : 0) : p0;
            java.awt.Rectangle r = textArea.modelToView2D(at).getBounds();
            java.awt.Rectangle target = new java.awt.Rectangle(r.x + 12, r.y, inlay.getRenderer().calcWidthInPixels(inlay), r.height);
            inlay.getRenderer().paint(inlay, g, target, null);
          }
          catch (javax.swing.text.BadLocationException ignored) {
          }
        }));
      }
      catch (javax.swing.text.BadLocationException ignored) {
      }
    }
    com.intellij.openapi.editor.markup.ErrorStripeRenderer renderer = markupModel.getErrorStripeRenderer();
    String status = renderer == null ? null : renderer.getStatusText();
    if (status == null && document.getTextLength() == 0 && placeholder != null) status = placeholder.toString();
    statusLabel.setText(status == null ? "" : status);
    textArea.repaint();
  }

  @Override
  public javax.swing.JComponent getContentComponent() {
    return textArea;
  }

  @Override
  public com.intellij.openapi.editor.CaretModel getCaretModel() {
    return caretModel;
  }

  @Override
  public HostMarkupModel getMarkupModel() {
    return markupModel;
  }

  @Override
  public HostInlayModel getInlayModel() {
    return inlayModel;
  }

  @Override
  public com.intellij.openapi.editor.EditorSettings getSettings() {
    return settings;
  }

  @Override
  public com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return com.intellij.openapi.editor.colors.EditorColorsScheme.getDefault();
  }

  @Override
  public boolean isDisposed() {
    return com.intellij.openapi.util.Disposer.isDisposed(this);
  }

  @Override
  public int logicalPositionToOffset(com.intellij.openapi.editor.LogicalPosition position) {
    String text = document.getText();
    int offset = 0;
    for (int line = 0; line < position.line(); line++) {
      int next = text.indexOf('\n', offset);
      if (next < 0) return text.length();
      offset = next + 1;
    }
    int lineEnd = text.indexOf('\n', offset);
    return Math.min(offset + position.column(), lineEnd < 0 ? text.length() : lineEnd);
  }

  @Override
  public boolean isOneLineMode() {
    return oneLineMode;
  }

  @Override
  public void setOneLineMode(boolean oneLineMode) {
    this.oneLineMode = oneLineMode;
  }

  @Override
  public void setHorizontalScrollbarVisible(boolean visible) {}

  @Override
  public void setVerticalScrollbarVisible(boolean visible) {}

  @Override
  public com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    return highlighter;
  }

  @Override
  public void setHighlighter(com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter) {
    this.highlighter = highlighter;
  }

  @Override
  public void setPlaceholder(CharSequence text) {
    placeholder = text;
    SwingUtilities.invokeLater(this::paintMarkup);
  }

  @Override
  public CharSequence getPlaceholder() {
    return placeholder;
  }

  @Override
  public void setEmbeddedIntoDialogWrapper(boolean b) {
    // The text area binds no Enter or Escape action of its own, so a dialog around it gets those keys either way.
  }

  @Override
  public JScrollPane getScrollPane() {
    return scrollPane;
  }

  @Override
  public void setFile(VirtualFile file) {
    this.file = file;
  }
}
