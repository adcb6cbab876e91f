// Stand-in for the host platform.
package com.intellij.openapi.util.text;

public final class StringUtil {
  /** A duration in milliseconds as "1 h 2 m 3 s 45 ms" (zero parts left out; "0 ms" for none). */
  public static String formatDuration(long millis) {
    long[] sizes = {3_600_000, 60_000, 1_000, 1};
    String[] units = {"h", "m", "s", "ms"};
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < sizes.length; i++) {
      long part = millis / sizes[i];
      millis %= sizes[i];
      if (part > 0) sb.append(sb.length() > 0 ? " " : "").append(part).append(' ').append(units[i]);
    }
    return sb.length() == 0 ? "0 ms" : sb.toString();
  }

  private StringUtil() {}

  /** The text with backslashes, quotes and control characters escaped as in a Java or JSON string literal. */
  /** The character the number of times. */
  public static String repeatSymbol(char symbol, int count) {
    return String.valueOf(symbol).repeat(Math.max(count, 0));
  }

  /** The text with &lt; &gt; &amp; &quot; &#39; for the characters XML gives meaning. */
  public static String escapeXmlEntities(String text) {
    StringBuilder b = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '<' -> b.append("&lt;");
        case '>' -> b.append("&gt;");
        case '&' -> b.append("&amp;");
        case '"' -> b.append("&quot;");
        case '\'' -> b.append("&#39;");
        default -> b.append(c);
      }
    }
    return b.toString();
  }

  public static String escapeStringCharacters(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '\\' -> b.append("\\\\");
        case '"' -> b.append("\\\"");
        case '\n' -> b.append("\\n");
        case '\r' -> b.append("\\r");
        case '\t' -> b.append("\\t");
        case '\b' -> b.append("\\b");
        case '\f' -> b.append("\\f");
        default -> {
          if (c < 0x20) b.append(String.format("\\u%04x", (int)c));
          else b.append(c);
        }
      }
    }
    return b.toString();
  }

  /**
   * Appends the first length characters of the text with line breaks, tabs and other control characters escaped, and the additional
   * characters, the backslash (escapeSlash) and the characters past ASCII (escapeUnicode) too.
   */
  public static StringBuilder escapeStringCharacters(int length, String str, String additionalChars, boolean escapeSlash,
                                                     boolean escapeUnicode, StringBuilder buffer) {
    for (int i = 0; i < length; i++) {
      char c = str.charAt(i);
      switch (c) {
        case '\\' -> buffer.append(escapeSlash ? "\\\\" : "\\");
        case '\n' -> buffer.append("\\n");
        case '\r' -> buffer.append("\\r");
        case '\t' -> buffer.append("\\t");
        case '\b' -> buffer.append("\\b");
        case '\f' -> buffer.append("\\f");
        default -> {
          if (additionalChars != null && additionalChars.indexOf(c) >= 0) buffer.append('\\').append(c);
          else if (c < 0x20 || escapeUnicode && c > 0x7E) buffer.append(String.format("\\u%04x", (int)c));
          else buffer.append(c);
        }
      }
    }
    return buffer;
  }

  /** The text cut to maxLength characters by an ellipsis in its middle. */
  public static String trimMiddle(String text, int maxLength) {
    return shortenTextWithEllipsis(text, maxLength, maxLength >> 1, true);
  }

  /** The text cut to maxLength in the middle, keeping suffixLength characters of its end. */
  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength, boolean useEllipsisSymbol) {
    if (text.length() <= maxLength) return text;
    String ellipsis = useEllipsisSymbol ? "\u2026" : "...";
    int prefix = maxLength - suffixLength - ellipsis.length();
    return text.substring(0, Math.max(prefix, 0)) + ellipsis + text.substring(text.length() - suffixLength);
  }

  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength) {
    return shortenTextWithEllipsis(text, maxLength, suffixLength, false);
  }

  /** A path cut to maxLength in the middle, keeping most of its end (the file name). */
  public static String shortenPathWithEllipsis(String path, int maxLength) {
    return shortenTextWithEllipsis(path, maxLength, (int)(maxLength * 0.7), true);
  }

  /** Null for a null or empty string, else the string. */
  public static String nullize(String s) {
    return Strings.nullize(s);
  }

  /** Null for a null or empty string (or a blank one, when asked), else the string. */
  public static String nullize(String s, boolean nullizeSpaces) {
    return Strings.nullize(s, nullizeSpaces);
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static String notNullize(String s, String defaultValue) {
    return s == null ? defaultValue : s;
  }

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(CharSequence s) {
    return !isEmpty(s);
  }

  public static boolean isEmptyOrSpaces(CharSequence s) {
    return s == null || s.toString().trim().isEmpty();
  }

  public static boolean equals(CharSequence s1, CharSequence s2) {
    if (s1 == s2) return true;
    if (s1 == null || s2 == null) return false;
    return s1.toString().contentEquals(s2);
  }

  public static boolean equalsIgnoreCase(CharSequence s1, CharSequence s2) {
    if (s1 == s2) return true;
    if (s1 == null || s2 == null) return false;
    return s1.toString().equalsIgnoreCase(s2.toString());
  }

  public static boolean equalsIgnoreWhitespaces(CharSequence s1, CharSequence s2) {
    if (s1 == null || s2 == null) return s1 == s2;
    return s1.toString().replaceAll("\\s+", "").equals(s2.toString().replaceAll("\\s+", ""));
  }

  /** Each word (after a space, start or punctuation) with its first letter upper-cased. */
  public static String toTitleCase(String s) {
    StringBuilder b = new StringBuilder(s);
    for (int i = 0; i < b.length(); i++) {
      if (i == 0 || !Character.isLetterOrDigit(b.charAt(i - 1)) && b.charAt(i - 1) != '\'') b.setCharAt(i, Character.toUpperCase(b.charAt(i)));
    }
    return b.toString();
  }

  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase(java.util.Locale.ROOT);
  }

  public static char toLowerCase(char c) {
    return Character.toLowerCase(c);
  }

  public static String toUpperCase(String s) {
    return s == null ? null : s.toUpperCase(java.util.Locale.ROOT);
  }

  public static char toUpperCase(char c) {
    return Character.toUpperCase(c);
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  public static String trimEnd(String s, String suffix) {
    return s != null && suffix != null && s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static String trimEnd(String s, char suffix) {
    return s != null && !s.isEmpty() && s.charAt(s.length() - 1) == suffix ? s.substring(0, s.length() - 1) : s;
  }

  public static String trimStart(String s, String prefix) {
    return s != null && prefix != null && s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  /** The string without the leading run of the character. */
  public static String trimLeading(String s, char c) {
    int i = 0;
    while (i < s.length() && s.charAt(i) == c) i++;
    return s.substring(i);
  }

  public static String trimLeading(String s) {
    if (s == null) return null;
    int i = 0;
    while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    return s.substring(i);
  }

  /** The text without the character repeated at its end. */
  public static String trimTrailing(String s, char c) {
    int i = s.length();
    while (i > 0 && s.charAt(i - 1) == c) i--;
    return s.substring(0, i);
  }

  public static String trimTrailing(String s) {
    if (s == null) return null;
    int i = s.length();
    while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) i--;
    return s.substring(0, i);
  }

  /** The text cut to the length with "..." at the end. */
  public static String trimLog(String text, int limit) {
    if (text == null || text.length() <= limit) return text;
    return text.substring(0, Math.max(0, limit - 3)) + "...";
  }

  public static String join(java.util.Collection<String> strings, String separator) {
    return join((Iterable<String>)strings, separator);
  }

  public static String join(Iterable<?> items, String separator) {
    StringBuilder sb = new StringBuilder();
    for (Object item : items) {
      if (sb.length() > 0) sb.append(separator);
      sb.append(item);
    }
    return sb.toString();
  }

  public static void join(Iterable<String> strings, String separator, StringBuilder result) {
    boolean first = true;
    for (String s : strings) {
      if (!first) result.append(separator);
      result.append(s);
      first = false;
    }
  }

  public static String join(String[] strings, String separator) {
    return join(java.util.Arrays.asList(strings), separator);
  }

  public static String join(String... strings) {
    return String.join("", strings);
  }

  public static <T> String join(Iterable<? extends T> items, com.intellij.util.Function<? super T, String> f, String separator) {
    StringBuilder sb = new StringBuilder();
    join(items, f, separator, sb);
    return sb.toString();
  }

  public static <T> void join(Iterable<? extends T> items, com.intellij.util.Function<? super T, String> f, String separator, StringBuilder result) {
    boolean first = true;
    for (T item : items) {
      String s = f.fun(item);
      if (s == null || s.isEmpty()) continue;
      if (!first) result.append(separator);
      result.append(s);
      first = false;
    }
  }

  public static <T> String join(T[] items, com.intellij.util.Function<? super T, String> f, String separator) {
    return join(java.util.Arrays.asList(items), f, separator);
  }

  /** "_" and "&" doubled, so that they are not read as mnemonics. */
  public static String escapeMnemonics(String text) {
    return text == null ? null : text.replace("_", "__").replace("&", "&&");
  }

  public static String convertLineSeparators(String text) {
    return text == null ? null : text.replace("\r\n", "\n").replace('\r', '\n');
  }

  public static boolean containsIgnoreCase(String where, String what) {
    return where != null && what != null && where.toLowerCase(java.util.Locale.ROOT).contains(what.toLowerCase(java.util.Locale.ROOT));
  }

  public static boolean contains(CharSequence where, CharSequence what) {
    return where != null && what != null && where.toString().contains(what);
  }

  public static boolean isQuotedString(String s) {
    return s != null && s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(0) == s.charAt(s.length() - 1);
  }

  public static String unquoteString(String s) {
    return isQuotedString(s) ? s.substring(1, s.length() - 1) : s;
  }

  public static String unquoteString(String s, char quote) {
    return s != null && s.length() > 1 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote ? s.substring(1, s.length() - 1) : s;
  }

  public static String wrapWithDoubleQuote(String s) {
    return "\"" + s + "\"";
  }

  public static boolean startsWith(CharSequence text, CharSequence prefix) {
    return text != null && prefix != null && text.toString().startsWith(prefix.toString());
  }

  /** Whether the text holds the prefix at the index. */
  public static boolean startsWith(CharSequence text, int startIndex, CharSequence prefix) {
    return text.toString().startsWith(prefix.toString(), startIndex);
  }

  public static boolean startsWithIgnoreCase(String text, String prefix) {
    return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(CharSequence text, CharSequence suffix) {
    return text != null && suffix != null && text.toString().endsWith(suffix.toString());
  }

  public static boolean endsWithIgnoreCase(CharSequence text, CharSequence suffix) {
    if (text == null || suffix == null) return false;
    String t = text.toString();
    String s = suffix.toString();
    return t.regionMatches(true, t.length() - s.length(), s, 0, s.length());
  }

  public static boolean endsWithChar(CharSequence s, char suffix) {
    return s != null && s.length() > 0 && s.charAt(s.length() - 1) == suffix;
  }

  /** The first characters of the text, with "..." when cut and asked for. */
  public static String first(String text, int maxLength, boolean appendEllipsis) {
    return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength) + (appendEllipsis ? "..." : "");
  }

  public static CharSequence first(CharSequence text, int length, boolean appendEllipsis) {
    return text == null || text.length() <= length ? text : text.subSequence(0, length) + (appendEllipsis ? "..." : "");
  }

  /** The first and last characters of the text around "...", when it is longer than the length. */
  public static String firstLast(String text, int length) {
    if (text == null || text.length() <= length) return text;
    return text.substring(0, length / 2) + "\u2026" + text.substring(text.length() - length / 2 - length % 2);
  }

  public static String capitalize(String s) {
    if (s == null || s.isEmpty()) return s;
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static String decapitalize(String s) {
    if (s == null || s.isEmpty()) return s;
    return Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  public static String capitalizeWords(String text, boolean allWords) {
    return capitalizeWords(text, " \t\n\r\f([<", allWords, false);
  }

  public static String capitalizeWords(String text, String tokenizerDelim, boolean allWords, boolean leaveOriginalDelims) {
    if (text == null) return null;
    StringBuilder sb = new StringBuilder();
    boolean atStart = true;
    boolean first = true;
    for (char c : text.toCharArray()) {
      if (tokenizerDelim.indexOf(c) >= 0) {
        atStart = true;
        sb.append(c);
        continue;
      }
      if (atStart && (allWords || first)) sb.append(Character.toUpperCase(c));
      else sb.append(c);
      if (atStart) first = false;
      atStart = false;
    }
    return sb.toString();
  }

  /** The pieces between separators, each with its separator unless excluded, empty ones left out when asked. */
  public static java.util.List<String> split(String s, String separator, boolean excludeSeparator, boolean excludeEmptyStrings) {
    java.util.List<String> result = new java.util.ArrayList<>();
    if (s == null) return result;
    int pos = 0;
    while (pos <= s.length()) {
      int i = separator.isEmpty() ? -1 : s.indexOf(separator, pos);
      int end = i < 0 ? s.length() : i + (excludeSeparator ? 0 : separator.length());
      String part = s.substring(pos, end);
      if (!excludeEmptyStrings || !part.isEmpty()) result.add(part);
      if (i < 0) break;
      pos = i + separator.length();
    }
    return result;
  }

  public static java.util.List<String> split(String s, String separator) {
    java.util.List<String> result = new java.util.ArrayList<>();
    if (s == null) return result;
    if (separator.isEmpty()) {
      result.add(s);
      return result;
    }
    int pos = 0;
    while (true) {
      int i = s.indexOf(separator, pos);
      String part = i < 0 ? s.substring(pos) : s.substring(pos, i);
      if (!part.isEmpty()) result.add(part);
      if (i < 0) break;
      pos = i + separator.length();
    }
    return result;
  }

  /** Split at the separator except inside quotes ('...' or "..."). */
  public static java.util.List<String> splitHonorQuotes(String s, char separator) {
    java.util.List<String> result = new java.util.ArrayList<>();
    StringBuilder cur = new StringBuilder();
    char quote = 0;
    for (char c : s.toCharArray()) {
      if (quote != 0) {
        if (c == quote) quote = 0;
        cur.append(c);
      }
      else if (c == '"' || c == '\'') {
        quote = c;
        cur.append(c);
      }
      else if (c == separator) {
        if (cur.length() > 0) result.add(cur.toString());
        cur.setLength(0);
      }
      else {
        cur.append(c);
      }
    }
    if (cur.length() > 0) result.add(cur.toString());
    return result;
  }

  public static int naturalCompare(String s1, String s2) {
    return NaturalComparator.INSTANCE.compare(s1, s2);
  }

  public static String repeat(String s, int count) {
    return s.repeat(Math.max(count, 0));
  }

  public static int parseInt(String s, int defaultValue) {
    if (s == null) return defaultValue;
    try {
      return Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static long parseLong(String s, long defaultValue) {
    if (s == null) return defaultValue;
    try {
      return Long.parseLong(s.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static int indexOf(CharSequence s, char c) {
    return indexOf(s, c, 0, s.length());
  }

  public static int indexOf(CharSequence s, char c, int start) {
    return indexOf(s, c, start, s.length());
  }

  public static int indexOf(CharSequence s, char c, int start, int end) {
    end = Math.min(end, s.length());
    for (int i = Math.max(start, 0); i < end; i++) {
      if (s.charAt(i) == c) return i;
    }
    return -1;
  }

  public static int indexOf(CharSequence s, CharSequence what) {
    return s.toString().indexOf(what.toString());
  }

  public static int indexOf(CharSequence s, CharSequence what, int start) {
    return s.toString().indexOf(what.toString(), start);
  }

  public static String pluralize(String word) {
    if (word == null || word.isEmpty()) return word;
    String lower = word.toLowerCase(java.util.Locale.ROOT);
    if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("ch") || lower.endsWith("sh")) return word + "es";
    if (lower.endsWith("y") && word.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
      return word.substring(0, word.length() - 1) + (Character.isUpperCase(word.charAt(word.length() - 1)) ? "IES" : "ies");
    }
    return word + (Character.isUpperCase(word.charAt(word.length() - 1)) && word.length() > 1 && Character.isUpperCase(word.charAt(0)) &&
                   word.equals(word.toUpperCase(java.util.Locale.ROOT)) ? "S" : "s");
  }

  public static String pluralize(String word, int count) {
    return count == 1 ? word : pluralize(word);
  }

  public static String unpluralize(String word) {
    if (word == null) return null;
    if (word.endsWith("ies")) return word.substring(0, word.length() - 3) + "y";
    if (word.endsWith("es") && (word.endsWith("ses") || word.endsWith("xes") || word.endsWith("ches") || word.endsWith("shes"))) return word.substring(0, word.length() - 2);
    if (word.endsWith("s")) return word.substring(0, word.length() - 1);
    return null;
  }

  public static String substringBefore(String text, String subString) {
    int i = text.indexOf(subString);
    return i < 0 ? null : text.substring(0, i);
  }

  /** What follows the last occurrence; null when there is none. */
  public static String substringAfterLast(String text, String subString) {
    int i = text.lastIndexOf(subString);
    return i < 0 ? null : text.substring(i + subString.length());
  }

  /** What comes before the last occurrence; the whole text when there is none. */
  public static String substringBeforeLast(String text, String subString) {
    int i = text.lastIndexOf(subString);
    return i < 0 ? text : text.substring(0, i);
  }

  public static String substringAfter(String text, String subString) {
    int i = text.indexOf(subString);
    return i < 0 ? null : text.substring(i + subString.length());
  }

  public static int skipWhitespaceOrNewLineForward(CharSequence text, int offset) {
    while (offset < text.length() && Character.isWhitespace(text.charAt(offset))) offset++;
    return offset;
  }

  public static int skipWhitespaceOrNewLineBackward(CharSequence text, int offset) {
    while (offset > 0 && Character.isWhitespace(text.charAt(offset - 1))) offset--;
    return offset;
  }

  public static String removeHtmlTags(String html) {
    return html == null ? null : html.replaceAll("<[^>]*>", "");
  }

  public static boolean isJavaIdentifier(String text) {
    if (text == null || text.isEmpty() || !Character.isJavaIdentifierStart(text.charAt(0))) return false;
    for (int i = 1; i < text.length(); i++) if (!Character.isJavaIdentifierPart(text.charAt(i))) return false;
    return true;
  }

  public static String formatFileSize(long size) {
    String[] units = {"B", "KB", "MB", "GB", "TB"};
    double value = size;
    int unit = 0;
    while (value >= 1024 && unit < units.length - 1) {
      value /= 1024;
      unit++;
    }
    return unit == 0 ? size + " B" : String.format(java.util.Locale.ROOT, "%.2f %s", value, units[unit]);
  }

  /** The characters escaped with a backslash. */
  public static String escapeChars(String s, char... chars) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      for (char e : chars) {
        if (c == e) {
          sb.append('\\');
          break;
        }
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /** The backslash before the character removed. */
  public static String unescapeChar(String s, char c) {
    return s == null ? null : s.replace("\\" + c, String.valueOf(c));
  }

  public static String defaultIfEmpty(String value, String defaultValue) {
    return isEmpty(value) ? defaultValue : value;
  }

  public static String collapseWhiteSpace(CharSequence text) {
    return text == null ? null : text.toString().replaceAll("\\s+", " ").trim();
  }

  public static String replace(String text, String from, String to) {
    return text == null ? null : text.replace(from, to);
  }

  public static String unescapeStringCharacters(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        char n = s.charAt(++i);
        switch (n) {
          case 'n' -> sb.append('\n');
          case 't' -> sb.append('\t');
          case 'r' -> sb.append('\r');
          case 'b' -> sb.append('\b');
          case 'f' -> sb.append('\f');
          default -> sb.append(n);
        }
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static int countChars(CharSequence text, char c) {
    int n = 0;
    for (int i = 0; i < text.length(); i++) if (text.charAt(i) == c) n++;
    return n;
  }

  public static String stripQuotesAroundValue(String text) {
    return unquoteString(text);
  }

  public static boolean isNotNegativeNumber(CharSequence s) {
    if (isEmpty(s)) return false;
    for (int i = 0; i < s.length(); i++) if (!Character.isDigit(s.charAt(i))) return false;
    return true;
  }

  /** The text's non-empty lines, without their separators. */
  public static String[] splitByLines(String text) {
    return java.util.Arrays.stream(text.split("\\r\\n|\\r|\\n")).filter(line -> !line.isEmpty()).toArray(String[]::new);
  }

  /** The lines of the text, each with its line separator ("\n", "\r\n" or "\r"; the last line may have none). */
  public static String[] splitByLinesKeepSeparators(String text) {
    java.util.List<String> lines = new java.util.ArrayList<>();
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\r') {
        if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
        lines.add(text.substring(start, i + 1));
        start = i + 1;
      }
    }
    if (start < text.length()) lines.add(text.substring(start));
    return lines.toArray(new String[0]);
  }
}
