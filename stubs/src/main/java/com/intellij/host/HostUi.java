// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.IntentionMenuContributor;
import com.intellij.codeInsight.daemon.impl.ShowIntentionsPass;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.GotItTooltip;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.popup.ActionItem;
import com.intellij.ui.popup.PopupFactoryImpl;
import kotlinx.coroutines.Job;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What the typed commands see of a project's window: the status bar, the banners above the selected editor, the
 * intention menu at its start, and the popup and got-it tooltip shown last. Each command first waits until the
 * project's coroutines and the event queue are idle.
 */
public final class HostUi {
  private static final ExtensionPointName<IntentionMenuContributor> MENU_CONTRIBUTORS = ExtensionPointName.create("com.intellij.intentionMenuContributor");
  private static final AtomicReference<JBPopup> lastPopup = new AtomicReference<>();
  private static final AtomicReference<GotItTooltip> lastGotIt = new AtomicReference<>();

  private HostUi() {}

  public static void popupShown(JBPopup popup) {
    lastPopup.set(popup);
  }

  public static JBPopup lastPopup() {
    return lastPopup.get();
  }

  public static void gotItShown(GotItTooltip tooltip) {
    lastGotIt.set(tooltip);
  }

  public static GotItTooltip lastGotIt() {
    return lastGotIt.get();
  }

  /** Waits (5 s at most) until no coroutine of the project's scope runs and the event queue has run what it held. */
  public static void awaitIdle(HostComponentManager owner) {
    long end = System.currentTimeMillis() + 5_000;
    for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
      HostApplication.getInstance().invokeAndWait(() -> {});
      if (busy(owner.getCoroutineScope().getCoroutineContext().get(Job.Key))) {
        quiet = 0;
        try {
          Thread.sleep(20);
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
      else quiet++;
    }
  }

  /**
   * Whether a coroutine (not a scope's own job) under the job is still at work: active on another dispatcher, or with a block
   * queued or running on its scope's dispatcher (one suspended there, waiting for events, is not).
   */
  private static boolean busy(Job job) {
    if (job == null) return false;
    for (Job child : kotlin.sequences.SequencesKt.toList(job.getChildren())) {
      if (child.isActive() && child instanceof kotlin.coroutines.Continuation<?> coroutine
          && !(coroutine.getContext().get(kotlin.coroutines.ContinuationInterceptor.Key) instanceof CountingDispatcher dispatcher && !dispatcher.isBusy())) {
        return true;
      }
      if (busy(child)) return true;
    }
    return false;
  }

  /** The typed command {@code statusbar [ID]}: lists the status bar widgets, or clicks the one with the id. */
  public static void statusbar(HostProject project, String argument, PrintStream out) {
    awaitIdle(project);
    Map<String, StatusBarWidget> widgets = StatusBarWidgetsManager.getInstance(project).getWidgets();
    awaitIdle(project);
    if (argument.isEmpty()) {
      widgets.forEach((id, widget) -> out.println(id + ": " + describe(widget)));
      if (widgets.isEmpty()) out.println("no widgets");
      return;
    }
    StatusBarWidget widget = widgets.get(argument);
    if (!(widget instanceof CustomStatusBarWidget custom)) {
      out.println("no widget " + argument);
      return;
    }
    JBPopup before = lastPopup();
    HostApplication.getInstance().invokeAndWait(() -> {
      // The click at the widget's top left corner goes to the innermost part of it there that listens for the mouse, as AWT delivers it.
      java.awt.Component c = custom.getComponent();
      for (java.awt.Component part = c; part instanceof java.awt.Container box && box.getComponentCount() > 0; ) {
        part = box.getComponent(0);
        if (part.getMouseListeners().length > 0) c = part;
      }
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    });
    awaitIdle(project);
    if (lastPopup() == before) out.println("clicked " + argument + ", no popup");
    else popup(project, "", out);
  }

  private static String describe(StatusBarWidget widget) {
    if (!(widget instanceof CustomStatusBarWidget custom)) return widget.ID();
    StringBuilder result = new StringBuilder();
    HostApplication.getInstance().invokeAndWait(() -> {
      JComponent c = custom.getComponent();
      if (!c.isVisible()) {
        result.append("hidden");
        return;
      }
      List<String> parts = new ArrayList<>();
      for (java.awt.Component child : c.getComponents()) {
        if (child instanceof JLabel l && l.getText() != null && !l.getText().isEmpty()) parts.add("text \"" + l.getText() + "\"");
      }
      if (c.getToolTipText() != null) parts.add("tooltip \"" + c.getToolTipText() + "\"");
      result.append(parts.isEmpty() ? "shown" : String.join(", ", parts));
    });
    return result.toString();
  }

  /** The typed command {@code banner [close|LINK]}: lists the banners above the selected editor, or clicks one's close button or link. */
  public static void banner(HostProject project, String argument, PrintStream out) {
    awaitIdle(project);
    FileEditor editor = FileEditorManager.getInstance(project).getSelectedEditor();
    if (!(editor instanceof HostTextEditor host)) {
      out.println("no open editor");
      return;
    }
    List<EditorNotificationPanel> panels = new ArrayList<>();
    HostApplication.getInstance().invokeAndWait(() -> {
      for (JComponent c : host.getBanners()) {
        if (c instanceof EditorNotificationPanel p) panels.add(p);
      }
    });
    if (argument.isEmpty()) {
      HostApplication.getInstance().invokeAndWait(() -> {
        for (EditorNotificationPanel p : panels) {
          StringBuilder line = new StringBuilder("banner " + p.getStatus() + ": " + p.getText());
          for (HyperlinkLabel l : p.getLinks()) line.append(" [").append(l.getText()).append(l.isEnabled() ? "]" : " (disabled)]");
          if (p.getCloseButton() != null) line.append(" [close]");
          out.println(line);
        }
      });
      if (panels.isEmpty()) out.println("no banner");
      return;
    }
    GotItTooltip before = lastGotIt();
    boolean[] clicked = {false};
    HostApplication.getInstance().invokeAndWait(() -> {
      for (EditorNotificationPanel p : panels) {
        if (argument.equals("close") && p.getCloseButton() != null) {
          p.getCloseButton().doClick();
          clicked[0] = true;
          return;
        }
        for (HyperlinkLabel l : p.getLinks()) {
          if (l.getText().equals(argument) && l.isEnabled()) {
            l.doClick();
            clicked[0] = true;
            return;
          }
        }
      }
    });
    if (!clicked[0]) {
      out.println("no banner with " + argument);
      return;
    }
    awaitIdle(project);
    GotItTooltip tooltip = lastGotIt();
    if (tooltip != before) {
      out.println("tooltip: " + tooltip.getHeader() + ": " + tooltip.getText() + " [Got it]" +
                  (tooltip.getSecondaryButtonText() == null ? "" : " [" + tooltip.getSecondaryButtonText() + "]"));
    }
    out.println("clicked " + argument);
  }

  /** The intention actions the registered menu contributors offer at the start of the selected editor. */
  public static List<IntentionAction> intentions(HostProject project) {
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    if (editor == null) return List.of();
    PsiFile file = HostApplication.getInstance().runReadAction(() -> PsiManager.getInstance(project).findFile(editor.getVirtualFile()));
    if (file == null) return List.of();
    ShowIntentionsPass.IntentionsInfo info = new ShowIntentionsPass.IntentionsInfo();
    for (IntentionMenuContributor contributor : MENU_CONTRIBUTORS.getExtensionList()) {
      contributor.collectActions(editor, file, info, -1, 0);
    }
    List<IntentionAction> result = new ArrayList<>();
    for (HighlightInfo.IntentionActionDescriptor d : info.all()) {
      if (d.getAction().isAvailable(project, editor, file)) result.add(d.getAction());
    }
    return result;
  }

  /** The typed command {@code intentions}: lists the intention actions offered in the selected editor. */
  public static void listIntentions(HostProject project, String argument, PrintStream out) {
    awaitIdle(project);
    List<IntentionAction> actions = intentions(project);
    actions.forEach(a -> out.println(a.getText()));
    if (actions.isEmpty()) out.println("no intentions");
  }

  /** The typed command {@code intention TEXT}: runs the offered intention action with that text. */
  public static void intention(HostProject project, String argument, PrintStream out) {
    awaitIdle(project);
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    for (IntentionAction action : intentions(project)) {
      if (!action.getText().equals(argument)) continue;
      PsiFile file = HostApplication.getInstance().runReadAction(() -> PsiManager.getInstance(project).findFile(editor.getVirtualFile()));
      JBPopup before = lastPopup();
      HostApplication.getInstance().invokeAndWait(() -> {
        if (action.startInWriteAction()) HostApplication.getInstance().runWriteAction(() -> action.invoke(project, editor, file));
        else action.invoke(project, editor, file);
      });
      out.println("invoked " + argument);
      awaitIdle(project);
      if (lastPopup() != before) popup(project, "", out);
      return;
    }
    out.println("no intention " + argument);
  }

  /** The typed command {@code popup [ENTRY]}: lists the entries of the popup shown last, or chooses one. */
  /**
   * The typed command "clipboard [WAIT_MS]": the clipboard's text, as a paste takes it; with WAIT_MS, waits that long at most for
   * text to be there (work that copies in the background, such as a DDL requested from the server).
   */
  public static void clipboard(HostProject project, String argument, PrintStream out) {
    long end = System.currentTimeMillis() + (argument.isBlank() ? 0 : Long.parseLong(argument.trim()));
    String text;
    do {
      awaitIdle(project);
      text = com.intellij.openapi.ide.CopyPasteManager.getInstance().getContents(java.awt.datatransfer.DataFlavor.stringFlavor);
    }
    while ((text == null || text.isEmpty()) && System.currentTimeMillis() < end);
    out.println(text == null ? "clipboard: no text" : "clipboard: " + text.replace("\n", "\\n"));
  }

  public static void popup(HostProject project, String argument, PrintStream out) {
    awaitIdle(project);
    JBPopup popup = lastPopup();
    if (popup instanceof com.intellij.ui.popup.ComponentPopup && !popup.isDisposed()) {
      for (java.awt.Component c : popup.getContent().getComponents()) {
        if (c instanceof com.intellij.codeInsight.documentation.DocumentationComponent doc) {
          out.println("documentation:");
          out.println(doc.getPlainText());
          return;
        }
      }
    }
    if (popup instanceof com.intellij.ui.popup.list.ListPopupImpl steps && !(popup instanceof PopupFactoryImpl.ActionGroupPopup)
        && !popup.isDisposed()) {
      stepPopup(project, steps, argument, out);
      return;
    }
    if (!(popup instanceof PopupFactoryImpl.ActionGroupPopup list) || popup.isDisposed()) {
      out.println("no popup");
      return;
    }
    List<ActionItem> items = new ArrayList<>();
    HostApplication.getInstance().invokeAndWait(() -> items.addAll(list.getItems()));
    if (argument.isEmpty()) {
      out.println("popup:");
      items.forEach(i -> out.println("  " + i.getText() + (i.isEnabled() ? "" : " (disabled)")));
      return;
    }
    for (ActionItem item : items) {
      if (item.getText().equals(argument)) {
        HostApplication.getInstance().invokeAndWait(() -> list.choose(item));
        awaitIdle(project);
        out.println("chose " + argument);
        return;
      }
    }
    out.println("no entry " + argument);
  }

  /** The popup command on a popup of steps: lists its entries, or chooses one by its text. */
  private static void stepPopup(HostProject project, com.intellij.ui.popup.list.ListPopupImpl popup, String argument, PrintStream out) {
    List<String> texts = new ArrayList<>();
    HostApplication.getInstance().invokeAndWait(() -> texts.addAll(popup.getEntryTexts()));
    if (argument.isEmpty()) {
      out.println("popup:");
      texts.forEach(t -> out.println("  " + t));
      return;
    }
    int index = texts.indexOf(argument);
    if (index < 0) {
      out.println("no entry " + argument);
      return;
    }
    out.println("chose " + argument);
    popup.chooseEntry(index);
    awaitIdle(project);
  }
}
