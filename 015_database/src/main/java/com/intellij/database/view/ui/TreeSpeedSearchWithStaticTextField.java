/*
 * Runs tree speed search through a search field that stays visible, instead of through a pop-up.
 * The single MyPopup is bound to that field, built in the constructor and returned from
 * createPopup every time; show only refreshes the selection, hide, move and manage do nothing, and
 * the search reports itself active and stays alive on focus loss. MyPopup swaps in a document of
 * its own on the field so that typing there drives the search, and a document listener re-runs the
 * match on each insert, removal or attribute change. Use installOn, which also calls
 * setupListeners once construction is done.
 */
package com.intellij.database.view.ui;

import com.intellij.ui.SearchTextField;
import com.intellij.ui.TreeSpeedSearch;

import java.util.function.Function;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeSpeedSearchWithStaticTextField extends TreeSpeedSearch {

  private final SearchTextField myTextField;
  private final SearchPopup myPopup;

  protected TreeSpeedSearchWithStaticTextField(@NotNull JTree tree, boolean canExpand,
                                               @NotNull Function<? super TreePath, String> presentableStringFunction,
                                               SearchTextField textField) {
    super(tree, canExpand, presentableStringFunction);
    myTextField = textField;
    myPopup = new MyPopup(myTextField.getText(), myTextField);
    // Assigns the inherited popup field so the base class works with this field-backed popup.
    mySearchPopup = myPopup;
  }

  public static @NotNull TreeSpeedSearchWithStaticTextField installOn(@NotNull JTree tree,
                                                                      boolean canExpand,
                                                                      @NotNull Function<? super TreePath, String> presentableStringFunction,
                                                                      @NotNull SearchTextField textField) {
    TreeSpeedSearchWithStaticTextField search = new TreeSpeedSearchWithStaticTextField(tree, canExpand, presentableStringFunction, textField);
    // Listeners are attached only after the constructor has set the field and popup.
    search.setupListeners();
    return search;
  }

  @Override
  public void showPopup(String searchText) {
    // The field is always visible, so showing the popup just refreshes the tree selection.
    mySearchPopup.refreshSelection();
  }

  @Override
  public void hidePopup() {
  }

  @Override
  protected void moveSearchPopup() {
  }

  @Override
  protected void manageSearchPopup(@Nullable SearchPopup popup) {
  }

  @Override
  protected boolean keepEvenWhenFocusLost() {
    // Typing happens in the separate field, so the tree losing focus must not end the search.
    return true;
  }

  @Override
  protected @NotNull SearchPopup createPopup(String searchText) {
    return myPopup;
  }

  @Override
  public boolean isPopupActive() {
    return true;
  }

  public @Nullable JTextField getSearchField() {
    return myTextField.getTextEditor();
  }

  private class MyPopup extends SearchPopup {

    private final @NotNull SearchTextField mySearchTextField;

    protected MyPopup(String iniialString, @NotNull SearchTextField searchField) {
      super(TreeSpeedSearchWithStaticTextField.this, iniialString);
      mySearchTextField = searchField;
      // The new document works out the text as it will be after insertion before storing it; for
      // example, old text "ab" with "c" inserted at 1 gives "acb".
      mySearchTextField.getTextEditor().setDocument(new PlainDocument() {
        @Override
        public void insertString(int offs, String insertedText, AttributeSet attributes) throws BadLocationException {
          String oldText;
          try {
            oldText = getText(0, getLength());
          }
          catch (BadLocationException e) {
            // If the current text can't be read, the insertion is treated as going into an empty
            // field.
            oldText = "";
          }
          String newText = oldText.substring(0, offs) + insertedText + oldText.substring(offs);

          // The super call fires the listener below before handleInsert runs, so an insertion
          // updates the selection twice.
          super.insertString(offs, insertedText, attributes);

          handleInsert(newText);
          updateSelection(findElement(newText), mySearchTextField.getText());
        }
      });
      // Added to the document set just above; it covers deletions, which insertString does not
      // see.
      mySearchTextField.getTextEditor().getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          String text = mySearchTextField.getText();
          updateSelection(findElement(text), mySearchTextField.getText());
          myComponent.repaint();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          String text = mySearchTextField.getText();
          updateSelection(findElement(text), mySearchTextField.getText());
          myComponent.repaint();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          String text = mySearchTextField.getText();
          updateSelection(findElement(text), mySearchTextField.getText());
          myComponent.repaint();
        }
      });
    }
  }
}
