// Stand-in for the host platform: typed commands on the selected editor's caret and markup.
package com.intellij.host;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.impl.DocumentMarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public final class HostEditorCommands {
  private HostEditorCommands() {}

  /** "caret OFFSET": moves the caret of the selected editor, on the event thread, and gives it the focus. */
  public static void caret(HostProject project, String argument, PrintStream out) {
    Editor editor = HostEditorArea.selectedEditor(project);
    if (editor == null) {
      out.println("no open editor");
      return;
    }
    int offset = Integer.parseInt(argument.trim());
    HostApplication.getInstance().invokeAndWait(() -> {
      editor.getContentComponent().requestFocusInWindow();
      editor.getCaretModel().moveToOffset(offset);
    });
    out.println("caret at " + editor.getCaretModel().getLogicalPosition() + " in " + editor);
  }

  /** "selection START END": selects that range of the selected editor's text, on the event thread. */
  public static void selection(HostProject project, String argument, PrintStream out) {
    Editor editor = HostEditorArea.selectedEditor(project);
    if (editor == null) {
      out.println("no open editor");
      return;
    }
    String[] range = argument.trim().split("\\s+");
    HostApplication.getInstance().invokeAndWait(
      () -> editor.getSelectionModel().setSelection(Integer.parseInt(range[0]), Integer.parseInt(range[1])));
    out.println("selected " + editor.getSelectionModel().getSelectedText() + " in " + editor);
  }

  /** "markup [WAIT_MS]": after the wait, lists the highlighters (the editor's and its document's) and inlays of the selected editor. */
  public static void markup(HostProject project, String argument, PrintStream out) throws InterruptedException {
    Editor editor = HostEditorArea.selectedEditor(project);
    if (editor == null) {
      out.println("no open editor");
      return;
    }
    if (!argument.isBlank()) Thread.sleep(Long.parseLong(argument.trim()));
    List<RangeHighlighter> all = new ArrayList<>(List.of(editor.getMarkupModel().getAllHighlighters()));
    all.addAll(List.of(DocumentMarkupModel.forDocument(editor.getDocument(), project, true).getAllHighlighters()));
    String text = editor.getDocument().getText();
    for (RangeHighlighter h : all) {
      if (h.getTextAttributesKey() == null && h.getCustomRenderer() == null && h.getTextAttributes() == null) continue;
      out.println("highlighter " + h.getStartOffset() + ".." + h.getEndOffset() + " \"" + text.substring(h.getStartOffset(), h.getEndOffset())
                  + "\" " + (h.getTextAttributesKey() != null ? h.getTextAttributesKey() : h.getCustomRenderer() != null ? "custom" : "colors")
                  + (h.getErrorStripeTooltip() != null ? " " + h.getErrorStripeTooltip() : ""));
    }
    for (Inlay<?> inlay : ((HostInlayModel)editor.getInlayModel()).getAllInlays()) {
      out.println("inlay at " + inlay.getOffset() + " (" + inlay.getPlacement() + "): " + inlay.getRenderer());
    }
  }

  /** "windows [WAIT_MS]": after the wait, lists the shown windows with their titles and the texts of their text fields and labels. */
  public static void windows(HostProject project, String argument, PrintStream out) throws InterruptedException {
    if (!argument.isBlank()) Thread.sleep(Long.parseLong(argument.trim()));
    HostApplication.getInstance().invokeAndWait(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        if (!w.isShowing()) continue;
        out.println("window \"" + (w instanceof java.awt.Dialog d ? d.getTitle() : w instanceof java.awt.Frame f ? f.getTitle() : "") + "\"");
        texts(w, out);
      }
    });
  }

  /** The typed command "editor [WAIT_MS]": waits that long, then prints the file of the selected editor (with its tab title when an editorTabTitleProvider gives one, its tab colour
   * when an editorTabColorProvider gives one) and its text. */
  public static void editor(HostProject project, String argument, PrintStream out) throws InterruptedException {
    if (!argument.isBlank()) Thread.sleep(Long.parseLong(argument.trim()));
    HostApplication.getInstance().invokeAndWait(() -> {
      com.intellij.openapi.vfs.VirtualFile[] files = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).getSelectedFiles();
      if (files.length == 0) {
        out.println("no editor");
        return;
      }
      com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(files[0]);
      String text = document == null ? "" : document.getText();
      String title = null;
      for (var provider : com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider.EP_NAME.getExtensionList()) {
        title = provider.getEditorTabTitle(project, files[0]);
        if (title != null) break;
      }
      java.awt.Color colour = null;
      for (var provider : com.intellij.openapi.fileEditor.impl.EditorTabColorProvider.EP_NAME.getExtensionList()) {
        colour = provider.getEditorTabColor(project, files[0]);
        if (colour != null) break;
      }
      out.println("editor " + files[0].getName() + (title == null ? "" : " (tab: " + title + ")") +
                  (colour == null ? "" : String.format(" (tab colour: #%06x)", colour.getRGB() & 0xffffff)));
      com.intellij.openapi.fileEditor.FileEditor fileEditor = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).getSelectedEditor();
      if (fileEditor != null && !(fileEditor instanceof HostTextEditor)) {
        tabs(fileEditor.getComponent(), out);
        return;
      }
      out.print(text.endsWith("\n") || text.isEmpty() ? text : text + "\n");
    });
  }

  /** "editortab TITLE [WAIT_MS]": selects that tab of the selected editor, as a click does (not a disabled one), then prints it as "editor" does. */
  public static void tab(HostProject project, String argument, PrintStream out) throws InterruptedException {
    String[] words = argument.trim().split(" ");
    boolean wait = words.length > 1 && words[words.length - 1].matches("\\d+");
    String title = wait ? argument.trim().substring(0, argument.trim().lastIndexOf(' ')) : argument.trim();
    String[] refused = {null};
    HostApplication.getInstance().invokeAndWait(() -> {
      com.intellij.openapi.fileEditor.FileEditor fileEditor = com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).getSelectedEditor();
      javax.swing.JTabbedPane pane = fileEditor == null ? null : com.intellij.util.ui.UIUtil.findComponentOfType(fileEditor.getComponent(), javax.swing.JTabbedPane.class);
      int index = pane == null ? -1 : pane.indexOfTab(title);
      if (index < 0) refused[0] = "no tab " + title;
      else if (!pane.isEnabledAt(index)) refused[0] = "tab " + title + " is disabled";
      else pane.setSelectedIndex(index);
    });
    if (refused[0] != null) out.println(refused[0]);
    else editor(project, wait ? words[words.length - 1] : "", out);
  }

  /** An editor of tabs (not the text editor): its tabs (the selected one marked *), then the texts of the selected tab. */
  private static void tabs(java.awt.Container container, PrintStream out) {
    javax.swing.JTabbedPane pane = com.intellij.util.ui.UIUtil.findComponentOfType((javax.swing.JComponent)container, javax.swing.JTabbedPane.class);
    if (pane == null) {
      texts(container, out);
      return;
    }
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < pane.getTabCount(); i++) {
      titles.add(pane.getTitleAt(i) + (i == pane.getSelectedIndex() ? "*" : "") + (pane.isEnabledAt(i) ? "" : " (disabled)"));
    }
    out.println("  tabs: " + String.join(", ", titles));
    if (pane.getSelectedComponent() instanceof java.awt.Container selected) texts(selected, out);
  }

  static void texts(java.awt.Container container, PrintStream out) {
    for (java.awt.Component c : container.getComponents()) {
      if (!c.isVisible()) continue;
      if (c instanceof javax.swing.text.JTextComponent t) out.println(line(t));
      else if (c instanceof com.intellij.ui.EditorTextField f) out.println("  text: " + f.getText().replace("\n", "\\n"));
      else if (c instanceof javax.swing.JLabel l && l.getText() != null && !l.getText().isEmpty()) out.println("  label: " + l.getText());
      else if (c instanceof javax.swing.AbstractButton b && b.getText() != null && !b.getText().isEmpty()) out.println("  button: " + b.getText());
      else if (c instanceof javax.swing.JComboBox<?> box) out.println("  combo: " + HostSessionTabs.items(box));
      // An editor text field's children are its editor, once shown, and a combo box's its own: their text is listed above.
      if (c instanceof java.awt.Container inner && !(c instanceof com.intellij.ui.EditorTextField) && !(c instanceof javax.swing.JComboBox)) texts(inner, out);
    }
  }

  /** How a listing shows a text component: a UI DSL comment (the text under a cell's component, or a row's) by the plain text it shows, or a text. */
  static String line(javax.swing.text.JTextComponent t) {
    if (t.getClientProperty("dsl.comment") == null) return "  text: " + t.getText().replace("\n", "\\n");
    try {
      return "  comment: " + t.getDocument().getText(0, t.getDocument().getLength()).strip().replace("\n", "\\n");
    }
    catch (javax.swing.text.BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * "complete [N]": what the registered completion contributors offer at the end of the N-th (first) editor text field
   * of the settings page shown last, each with its type text.
   */
  public static void complete(HostProject project, String argument, PrintStream out) {
    List<com.intellij.ui.EditorTextField> fields = new ArrayList<>();
    if (HostRunCommands.lastPage != null) collect(HostRunCommands.lastPage, fields);
    int n = argument.isBlank() ? 1 : Integer.parseInt(argument.trim());
    com.intellij.psi.PsiFile file = fields.size() < n ? null
      : com.intellij.psi.PsiDocumentManager.getInstance(project).getPsiFile(fields.get(n - 1).getDocument());
    if (file == null) {
      out.println("no editor text field " + n + " on the last settings page");
      return;
    }
    String text = fields.get(n - 1).getText();
    out.println("completion at the end of: " + text.replace("\n", "\\n"));
    var parameters = new com.intellij.codeInsight.completion.CompletionParameters(
      file, file, com.intellij.codeInsight.completion.CompletionType.BASIC, text.length());
    var result = new com.intellij.codeInsight.completion.CompletionResultSet();
    com.intellij.openapi.extensions.ExtensionPointName.<com.intellij.codeInsight.completion.CompletionContributor>create(
      "com.intellij.completion.contributor").getExtensionList().forEach(c -> c.fillCompletionVariants(parameters, result));
    for (var element : result.getElements()) {
      String type = element instanceof com.intellij.codeInsight.lookup.LookupElementBuilder b ? b.getTypeText() : null;
      out.println("  " + element.getLookupString() + (type == null ? "" : "  " + type));
    }
  }

  private static void collect(java.awt.Container container, List<com.intellij.ui.EditorTextField> fields) {
    for (java.awt.Component c : container.getComponents()) {
      if (c instanceof com.intellij.ui.EditorTextField field) fields.add(field);
      else if (c instanceof java.awt.Container inner) collect(inner, fields);
    }
  }
}
