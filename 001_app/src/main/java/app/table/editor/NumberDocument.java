package app.table.editor;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document for numbers of a locale: when restricted it takes only digits, a sign and the
 * locale's decimal separator.
 */
class NumberDocument extends PlainDocument {
   private final char separator;
   private boolean restricted;

   NumberDocument(Locale locale) {
      separator = DecimalFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale).getDecimalSeparator();
   }

   void setRestricted(boolean b) {
      restricted = b;
   }

   public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
      if (restricted && s != null)
         for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isDigit(c) && c != '-' && c != '+' && c != separator && c != 'e' && c != 'E')
               return;
         }
      super.insertString(offset, s, a);
   }
}
