// Stand-in for the host platform.
package com.intellij.ui.popup;

import com.intellij.host.HostUi;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.PresentationFactory;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.list.ListPopupModel;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

public class PopupFactoryImpl {
  /**
   * A popup listing an action group's entries; clicking an enabled entry closes the popup and runs its action. Shown
   * in a window of its own where there is a display; the host remembers the last one shown (HostUi).
   */
  public static class ActionGroupPopup extends com.intellij.ui.popup.list.ListPopupImpl {
    protected final ActionPopupStep myStep;
    private final ListPopupModel listModel;
    private final JList<ActionItem> list;
    private final JPanel content = new JPanel(new BorderLayout());
    private final Runnable disposeCallback;
    private JWindow window;
    private volatile boolean disposed;

    public ActionGroupPopup(JBPopup parentPopup, String title, ActionGroup actionGroup, DataContext dataContext, String actionPlace,
                            PresentationFactory presentationFactory, ActionPopupOptions options, Runnable disposeCallback) {
      myStep = new ActionPopupStep(ActionPopupStep.createActionItems(actionGroup, dataContext, actionPlace, presentationFactory, options),
                                   dataContext, actionPlace, presentationFactory);
      listModel = new ListPopupModel(myStep);
      this.disposeCallback = disposeCallback;
      list = new JList<>(listModel);
      list.setCellRenderer(new DefaultListCellRenderer() {
        @Override
        public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
          super.getListCellRendererComponent(l, value, index, selected, focus);
          setEnabled(((ActionItem)value).isEnabled());
          return this;
        }
      });
      list.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          int index = list.locationToIndex(e.getPoint());
          if (index >= 0) choose(listModel.getElementAt(index));
        }
      });
      if (title != null) content.add(new JLabel(title), BorderLayout.NORTH);
      content.add(list, BorderLayout.CENTER);
      content.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
    }

    @Override
    public JList<ActionItem> getList() {
      return list;
    }

    @Override
    public ActionPopupStep getListStep() {
      return myStep;
    }

    public ListPopupModel getListModel() {
      return listModel;
    }

    /** The entries shown now. */
    public List<ActionItem> getItems() {
      return List.copyOf(myStep.getValues());
    }

    /** Closes the popup and runs the entry's action, when the entry is enabled. */
    public void choose(ActionItem item) {
      if (!item.isEnabled()) return;
      cancel();
      myStep.perform(item);
    }

    @Override
    public JComponent getContent() {
      return content;
    }

    @Override
    public boolean isDisposed() {
      return disposed;
    }

    @Override
    public void show(RelativePoint point) {
      HostUi.popupShown(this);
      if (GraphicsEnvironment.isHeadless() || point == null) return;
      window = new JWindow(SwingUtilities.getWindowAncestor(point.getComponent()));
      window.add(content);
      window.pack();
      window.setLocation(point.getScreenPoint());
      window.setVisible(true);
    }

    public void setLocation(RelativePoint point) {
      if (window != null) window.setLocation(point.getScreenPoint());
    }

    public void pack(boolean width, boolean height) {
      if (window != null) window.pack();
    }

    @Override
    public void cancel() {
      dispose();
    }

    @Override
    public void dispose() {
      if (disposed) return;
      disposed = true;
      if (window != null) window.dispose();
      if (disposeCallback != null) disposeCallback.run();
    }
  }
}
