// Stand-in for the host platform: typing over a component opens a small search field; the first element whose text
// contains what was typed is selected.
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;
import com.intellij.ui.speedSearch.SpeedSearchSupply;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ListIterator;

public abstract class SpeedSearchBase<Comp extends JComponent> extends SpeedSearchSupply {
  protected final Comp myComponent;
  protected SearchPopup mySearchPopup;
  private String myEnteredPrefix;
  private final SpeedSearchComparator myComparator = new SpeedSearchComparator();

  protected SpeedSearchBase(Comp component) {
    myComponent = component;
    installSupplyTo(component);
  }

  /** The component searched in. */
  public Comp getComponent() {
    return myComponent;
  }

  public SpeedSearchComparator getComparator() {
    return myComparator;
  }

  /** Hears the component's keys and focus. */
  public void setupListeners() {
    myComponent.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        processKeyEvent(e);
      }

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) processKeyEvent(e);
      }
    });
    myComponent.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        if (!keepEvenWhenFocusLost()) hidePopup();
      }
    });
  }

  protected abstract int getSelectedIndex();

  protected abstract Object[] getAllElements();

  protected abstract String getElementText(Object element);

  protected abstract void selectElement(Object element, String selectedText);

  protected ListIterator<Object> getElementIterator(int startingIndex) {
    return java.util.Arrays.asList(getAllElements()).listIterator(Math.max(0, startingIndex));
  }

  protected boolean isMatchingElement(Object element, String pattern) {
    String text = getElementText(element);
    return text != null && pattern != null && text.toLowerCase().contains(pattern.toLowerCase());
  }

  /** The first element that matches the text, from the selected one on, else from the start. */
  protected Object findElement(String s) {
    Object[] all = getAllElements();
    int start = Math.max(0, getSelectedIndex());
    for (int i = 0; i < all.length; i++) {
      Object element = all[(start + i) % all.length];
      if (isMatchingElement(element, s)) return element;
    }
    return null;
  }

  @Override
  public String getEnteredPrefix() {
    return myEnteredPrefix;
  }

  @Override
  public boolean isPopupActive() {
    return mySearchPopup != null && mySearchPopup.isVisible();
  }

  protected boolean keepEvenWhenFocusLost() {
    return false;
  }

  protected SearchPopup createPopup(String s) {
    return new SearchPopup(s);
  }

  /** Types a key into the search: printable keys open the search and extend its text; escape ends it. */
  protected void processKeyEvent(KeyEvent e) {
    if (e.isConsumed()) return;
    if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      if (mySearchPopup != null) {
        hidePopup();
        e.consume();
      }
      return;
    }
    if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
      if (mySearchPopup != null) {
        String text = mySearchPopup.mySearchField.getText();
        mySearchPopup.setText(text.isEmpty() ? text : text.substring(0, text.length() - 1));
        e.consume();
      }
      return;
    }
    if (e.getID() != KeyEvent.KEY_TYPED) return;
    char c = e.getKeyChar();
    if (Character.isISOControl(c) || e.isAltDown() || e.isControlDown() || e.isMetaDown()) return;
    if (mySearchPopup == null) showPopup("");
    mySearchPopup.setText(mySearchPopup.mySearchField.getText() + c);
    e.consume();
  }

  public void showPopup(String searchText) {
    if (mySearchPopup == null) {
      mySearchPopup = createPopup(searchText);
      manageSearchPopup(mySearchPopup);
    }
    mySearchPopup.setVisible(true);
    moveSearchPopup();
  }

  public void showPopup() {
    showPopup("");
  }

  public void hidePopup() {
    if (mySearchPopup == null) return;
    SearchPopup popup = mySearchPopup;
    manageSearchPopup(null);
    mySearchPopup = null;
    popup.setVisible(false);
    setEnteredPrefix(null);
  }

  protected void moveSearchPopup() {}

  /** Shows the popup above the component (null: removes the one shown). */
  protected void manageSearchPopup(SearchPopup popup) {
    if (popup == null) {
      if (mySearchPopup != null && mySearchPopup.getParent() != null) mySearchPopup.getParent().remove(mySearchPopup);
      return;
    }
    if (myComponent.getParent() instanceof JComponent parent && !(parent instanceof javax.swing.JViewport)) parent.add(popup, 0);
  }

  private void setEnteredPrefix(String prefix) {
    String old = myEnteredPrefix;
    myEnteredPrefix = prefix;
    fireStateChanged();
    myChangeSupport.firePropertyChange(ENTERED_PREFIX_PROPERTY_NAME, old, prefix);
  }

  protected void fireStateChanged() {}

  @Override
  public void refreshSelection() {
    if (mySearchPopup != null) mySearchPopup.refreshSelection();
  }

  @Override
  public void findAndSelectElement(String searchQuery) {
    Object element = findElement(searchQuery);
    if (element != null) selectElement(element, searchQuery);
  }

  /** The search field: its text is the entered prefix. */
  protected class SearchPopup extends JPanel {
    protected final JTextField mySearchField = new JBTextField();

    protected SearchPopup(SpeedSearchBase<?> speedSearch, String initialString) {
      this(initialString);
    }

    protected SearchPopup(String initialString) {
      super(new BorderLayout());
      add(mySearchField, BorderLayout.CENTER);
      if (initialString != null && !initialString.isEmpty()) setText(initialString);
    }

    void setText(String text) {
      mySearchField.setText(text);
      handleInsert(text);
    }

    /** The text changed: it becomes the entered prefix and the first element it matches is selected. */
    protected void handleInsert(String newText) {
      setEnteredPrefix(newText);
      updateSelection(findElement(newText), newText);
    }

    protected void updateSelection(Object element, String text) {
      if (element != null) selectElement(element, text);
      myComponent.repaint();
    }

    public void refreshSelection() {
      String text = mySearchField.getText();
      updateSelection(findElement(text), text);
    }
  }
}
