package app.table.editor;

import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicHTML;

/**
 * The tooltip of the option table and its cells: a tip text that starts with html is shown as
 * HTML.
 */
final class HtmlToolTip extends JToolTip {
   static boolean isHtml(String text) {
      return text != null && BasicHTML.isHTMLString(text);
   }

   static boolean isTipText(String text) {
      return isHtml(text);
   }
}
