package app.table.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * A text document for whole numbers: it takes digits and a sign, and commas when commas are
 * supported or digits are grouped.
 */
class NumericDocument extends DocumentBase {
   private boolean commaSupported;
   private boolean groupingUsed;

   NumericDocument() {
   }

   void setCommaSupported(boolean b) {
      commaSupported = b;
   }

   void setGroupingUsed(boolean b) {
      groupingUsed = b;
   }

   public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
      if (s == null)
         return;
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (!isAcceptedChar(c) && !((commaSupported || groupingUsed) && (c == ',' || c == '.')))
            return;
      }
      super.insertString(offset, s, a);
   }
}
