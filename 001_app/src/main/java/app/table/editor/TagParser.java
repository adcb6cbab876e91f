/*
 * Scans an HtmlTokenizer's token stream for tags and reads their attributes into Properties. The
 * finders skip tokens up to a "<" and take the next token as the tag name. findTagProperties and
 * findTagName then pass the tokenizer to parseAttributes, which reads name="value" pairs through
 * readQuotedValue. Every method consumes the tokenizer, so a later call resumes after the tokens
 * already read. A failing nextToken is ignored and leaves the previous token in place.
 */
package app.table.editor;

import java.util.Properties;

import app.config.Logger;

class TagParser {
   private static int logLevel;

   static {
      logLevel = 5;
   }

   /**
    * Returns the attributes of the first tag whose name token equals key, or null when the tokens
    * run out first. For example, with tokens <, a, >, <, img, src, =, ", x.png, ", > and key
    * "img", the tag a is passed over, img matches, and the result holds src=x.png.
    */
   public static Properties findTagProperties(HtmlTokenizer aTokenizer, String key) {
      boolean debug = Flags.debugLevel != 0;
      Logger.log(logLevel, "Search tag.. " + key);
      String tk = "";
      // advance tag by tag until the current token is the wanted tag name
      while(aTokenizer.hasMoreTokens()) {
         if(debug || tk.equals(key)) {
            break;
         }

         Logger.log(logLevel, "Search <.. ");
         while(aTokenizer.hasMoreTokens() && !tk.equals("<")) {
            try {
               tk = aTokenizer.nextToken();
            } catch(Exception ex) {
            }
         }

         try {
            // The token right after "<" is the tag name, which the loop condition checks.
            tk = aTokenizer.nextToken();
         } catch(Exception ex) {
         }
      }

      boolean a = tk.equals(key);
      if(!a) {
         Logger.log(logLevel, "Tag not found !");
         return null;
      }

      Logger.log(logLevel, "Tag found, search key value pairs.. " + key);

      if(tk.equals(key)) {
         Properties props = new Properties();
         parseAttributes(aTokenizer, props);
         return props;
      } else {
         return null;
      }
   }

   /**
    * Returns the tokens read on the way to the tag named key, joined, with each "<" and the
    * matching name left out; returns null if no such tag follows. For Hello, <, b, >, x, <, img
    * the result is "Hellob>x". After a match it reads quoted pairs up to the tag's '>' and returns
    * that same text.
    */
   public static String findTagValue(HtmlTokenizer aTokenizer, String key) {
      boolean debug = Flags.debugLevel != 0;
      StringBuffer buffer = new StringBuffer();
      Logger.log(logLevel, "Search tag.. " + key);
      String tk = "";
      // tokens passed on the way to the tag are collected in the buffer
      while(aTokenizer.hasMoreTokens()) {
         if(debug || tk.equals(key)) {
            break;
         }

         Logger.log(logLevel, "Search <.. ");
         while(aTokenizer.hasMoreTokens() && !tk.equals("<")) {
            try {
               tk = aTokenizer.nextToken();
            } catch(Exception ex) {
            }

            if(!tk.equals("<")) {
               buffer.append(tk);
            }
         }

         try {
            tk = aTokenizer.nextToken();
         } catch(Exception ex) {
         }

         if(!tk.equals(key)) {
            buffer.append(tk);
         }
      }

      boolean a = tk.equals(key);
      if(!a) {
         Logger.log(logLevel, "Tag not found !");
         return null;
      }

      Logger.log(logLevel, "Tag found, search key value pairs.. " + key);

      if(tk.equals(key)) {
         String name = "";
         Properties props = new Properties();

         while(name != null && aTokenizer.hasMoreTokens()) {
            // Here the attribute name must itself be quoted; a '>' before a quote returns the
            // buffered text at once.
            name = readQuotedValue(aTokenizer);
            if(debug) {
               return name;
            }

            if(name == null) {
               return buffer.toString();
            }

            tk = "";
            while(aTokenizer.hasMoreTokens() && !tk.equals("=") && !tk.equals(">")) {
               try {
                  tk = aTokenizer.nextToken();
               } catch(Exception ex) {
               }
            }

            if(tk.equals(">")) {
               return buffer.toString();
            }

            String value = readQuotedValue(aTokenizer);
            if(value == null) {
               return buffer.toString();
            }

            props.setProperty(name, value);
         }

         return buffer.toString();
      } else {
         return buffer.toString();
      }
   }

   /**
    * Reads the next tag anywhere in the stream: its name is returned and its attributes are added
    * to props. Returns null when no "<" remains or when "<" is the last token.
    */
   public static String findTagName(HtmlTokenizer aTokenizer, Properties props) {
      boolean debug = Flags.debugLevel != 0;
      String name0 = "";
      Logger.log(logLevel, "Search tag.. ");
      String tk = "";
      Logger.log(logLevel, "Search <.. ");

      boolean a;
      while(true) {
         if(aTokenizer.hasMoreTokens()) {
            a = tk.equals("<");
            if(debug) {
               break;
            }

            if(!a) {
               try {
                  tk = aTokenizer.nextToken();
               } catch(Exception ex) {
               }
               continue;
            }
         }

         a = aTokenizer.hasMoreTokens();
         break;
      }

      if(!a) {
         return null;
      }

      try {
         name0 = aTokenizer.nextToken();
      } catch(Exception ex) {
      }

      Logger.log(logLevel, "Tag " + name0 + " found, search key value pairs.. " + name0);
      parseAttributes(aTokenizer, props);
      return name0;
   }

   /**
    * Reads attributes until '>' or the end of the tokens; src, =, ", a.png, ", > stores src=a.png
    * and stops at the tag's close. An unquoted value ends the loop unstored: with width, =, 5, >,
    * readQuotedValue meets '>' first and returns null.
    */
   private static void parseAttributes(HtmlTokenizer aTokenizer, Properties aProperties) {
      boolean debug = Flags.debugLevel != 0;
      while(aTokenizer.hasMoreTokens()) {
         // Starting from "\n" makes the whitespace loop read at least one token before a name is
         // taken.
         String tk = "\n";

         // skip whitespace up to the attribute name
         boolean a;
         while(true) {
            if(aTokenizer.hasMoreTokens()) {
               a = tk.equals("\t");
               if(debug) {
                  break;
               }

               if(a || tk.equals("\n") || tk.equals("\r") || tk.equals(" ") || tk.equals("\f")) {
                  try {
                     tk = aTokenizer.nextToken();
                     Logger.log(logLevel, "Examin token " + tk);
                  } catch(Exception ex) {
                  }
                  continue;
               }
            }

            a = tk.equals(">");
            break;
         }

         if(a) {
            return;
         }

         String name = tk;
         Logger.log(logLevel, "Found name: " + name);
         if(!aTokenizer.hasMoreTokens()) {
            return;
         }

         // move on to the '=' of the attribute
         boolean a1;
         while(true) {
            if(aTokenizer.hasMoreTokens()) {
               a1 = tk.equals("=");
               if(debug) {
                  break;
               }

               // Tokens between the name and '=' are skipped; reaching '>' first means the
               // attribute has no value and the tag is finished.
               if(!a1 && !tk.equals(">")) {
                  try {
                     tk = aTokenizer.nextToken();
                  } catch(Exception ex) {
                  }
                  continue;
               }
            }

            a1 = tk.equals(">");
            break;
         }

         if(a1) {
            return;
         }

         String cat = readQuotedValue(aTokenizer);
         if(cat == null) {
            return;
         }

         aProperties.setProperty(name, cat);
         if(debug) {
            return;
         }
      }
   }

   /**
    * Returns the tokens between the next pair of double quotes, joined as they come, so ", a, " ",
    * b, " gives "a b". A '>' before the opening quote returns null, while running out of tokens
    * before it returns an empty string.
    */
   private static String readQuotedValue(HtmlTokenizer aTokenizer) {
      boolean debug = Flags.debugLevel != 0;
      String tk = "";
      String value = "";

      // skip to the opening quote; a '>' before it means there is no value
      while(aTokenizer.hasMoreTokens()) {
         if(debug) {
            return value;
         }

         if(tk.equals("\"")) {
            break;
         }

         try {
            tk = aTokenizer.nextToken();
            if(tk.equals(">")) {
               return null;
            }
         } catch(Exception ex) {
         }
      }

      tk = "";
      // collect the tokens up to the closing quote
      while(aTokenizer.hasMoreTokens() && !tk.equals("\"")) {
         try {
            tk = aTokenizer.nextToken();
            if(!tk.equals("\"")) {
               value = value + tk;
            }
         } catch(Exception ex) {
         }
      }

      return value;
   }
}
