// Stand-in for the host platform.
package com.intellij.ui.popup.list;

import com.intellij.host.HostUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.WizardPopup;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A popup showing its step's entries in a list. Choosing an entry asks the step: its next step opens as a popup
 * of its own (made by createPopup), its final runnable runs once the popup has closed. The host remembers the
 * popup shown last (HostUi), whose entries the typed commands list and choose.
 */
public abstract class ListPopupImpl implements ListPopup, WizardPopup {
  private final Project project;
  private final ListPopupStep<Object> step;
  private JList<Object> list;
  private JPanel content;
  private JWindow window;
  private volatile boolean disposed;

  protected ListPopupImpl() {
    this(null, null);
  }

  @SuppressWarnings("unchecked")
  public ListPopupImpl(Project project, ListPopupStep<?> step) {
    this.project = project;
    this.step = (ListPopupStep<Object>)step;
  }

  public JList<?> getList() {
    if (list == null) {
      list = new JList<>(step.getValues().toArray());
      list.setCellRenderer(getListElementRenderer());
      int selected = step.getDefaultOptionIndex();
      if (selected >= 0 && selected < list.getModel().getSize()) list.setSelectedIndex(selected);
    }
    return list;
  }

  /** The renderer of the list's entries: each entry's text and icon from the step. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  protected javax.swing.ListCellRenderer getListElementRenderer() {
    return new DefaultListCellRenderer() {
        @Override
        public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
          JLabel label = (JLabel)super.getListCellRendererComponent(l, step.getTextFor(value), index, selected, focus);
          label.setIcon(step.getIconFor(value));
          return label;
        }
      };
  }

  public Object getListStep() {
    return step;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public PopupStep<?> getStep() {
    return step;
  }

  /** The popup of a next step. */
  protected WizardPopup createPopup(WizardPopup parent, PopupStep<?> step, Object parentValue) {
    throw new UnsupportedOperationException("no popup for the next step");
  }

  /** The texts of the entries, in order. */
  public List<String> getEntryTexts() {
    List<String> texts = new ArrayList<>();
    for (Object value : step.getValues()) texts.add(step.getTextFor(value));
    return texts;
  }

  /** Chooses the entry at that index, as a click on it does. */
  public void chooseEntry(int index) {
    Object value = step.getValues().get(index);
    if (!step.isSelectable(value)) return;
    PopupStep<?> next = step.onChosen(value, true);
    if (next != PopupStep.FINAL_CHOICE) {
      dispose();
      createPopup(this, next, value).show(window == null ? null : new RelativePoint(content, new java.awt.Point(0, 0)));
      return;
    }
    dispose();
    Runnable runnable = step.getFinalRunnable();
    if (runnable != null) runnable.run();
  }

  @Override
  public JComponent getContent() {
    if (content == null) {
      content = new JPanel(new BorderLayout());
      content.add(getList(), BorderLayout.CENTER);
    }
    return content;
  }

  @Override
  public void show(RelativePoint point) {
    HostUi.popupShown(this);
    if (GraphicsEnvironment.isHeadless() || point == null) return;
    window = new JWindow(SwingUtilities.getWindowAncestor(point.getComponent()));
    window.add(getContent());
    window.pack();
    window.setLocation(point.getScreenPoint());
    window.setVisible(true);
  }

  /** Shows the popup in the middle of the project's window (here: where the host shows popups). */
  public void showCenteredInCurrentWindow(Project project) {
    HostUi.popupShown(this);
    if (GraphicsEnvironment.isHeadless()) return;
    window = new JWindow();
    window.add(getContent());
    window.pack();
    window.setLocationRelativeTo(null);
    window.setVisible(true);
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void cancel() {
    if (!disposed && step != null) step.canceled();
    dispose();
  }

  @Override
  public void dispose() {
    if (disposed) return;
    disposed = true;
    if (window != null) window.dispose();
  }
}
