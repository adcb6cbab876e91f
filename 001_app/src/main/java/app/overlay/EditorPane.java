package app.overlay;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * The component of a view that paints the graph and gets the mouse, keys and wheel. Its parent is
 * the view; the input modes and handlers of the view are installed on it.
 */
public class EditorPane extends JComponent {
   private final Coordinate view;
   private JTextArea editor;
   private ModelElement edited;
   private PropertyChangeListener editListener;

   EditorPane(Coordinate view) {
      this.view = view;
      setOpaque(true);
      setFocusable(true);
   }

   protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g.create();
      try {
         g2.setColor(view.getBackground());
         g2.fillRect(0, 0, getWidth(), getHeight());
         view.paintWorld(g2);
      } finally {
         g2.dispose();
      }
   }

   public Coordinate view() {
      return view;
   }

   public double toModelX(int x) {
      return view.toWorldX(x);
   }

   public double toModelY(int y) {
      return view.toWorldY(y);
   }

   public double getZoom() {
      return view.getZoom();
   }

   public Point2D getCenter() {
      return view.getCenter();
   }

   /**
    * Edits the label's text in a text area at the canvas point; Enter (Ctrl+Enter, or Shift+Enter
    * unless single-line) sets it, Escape drops it. A running edit is dropped first.
    */
   void edit(ModelElement label, int x, int y, PropertyChangeListener listener, boolean singleLine) {
      commit(false);
      edited = label;
      editListener = listener;
      editor = new AutoWidthTextArea(this, label.getText());
      editor.addKeyListener(new EditorKeyAdapter(this, singleLine, editor));
      editor.setLocation(x, y);
      fitEditor();
      // the area widens as the caret moves past its end
      editor.addCaretListener(e -> fitEditor());
      editor.selectAll();
      add(editor);
      editor.requestFocusInWindow();
      repaint();
   }

   private void fitEditor() {
      Dimension d = editor.getPreferredSize();
      editor.setSize(Math.max(40, d.width + 4), d.height);
   }

   /** Ends the edit; with apply the label takes the text and the listener is told. */
   void commit(boolean apply) {
      if (editor == null)
         return;
      String old = edited.getText();
      String text = editor.getText();
      remove(editor);
      editor = null;
      if (apply) {
         edited.setText(text);
         if (editListener != null)
            editListener.propertyChange(new PropertyChangeEvent(edited, "text", old, text));
      }
      view.updateView();
   }

   /** The text area of the running edit, or null. */
   public JTextArea getEditor() {
      return editor;
   }
}
