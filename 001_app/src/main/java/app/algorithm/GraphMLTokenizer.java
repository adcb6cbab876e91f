package app.algorithm;

import java.util.StringTokenizer;

/**
 * Tokenizer that splits at whitespace, quotes, '=', '<' and '>'.
 */
class GraphMLTokenizer extends StringTokenizer {
  /**
   * Create a new tokenizer for the given string.
   * The delimiters are returned as tokens, too.
   */
  public GraphMLTokenizer(String mlString) {
    // The final true makes each delimiter, whitespace included, come back as a token of its own.
    super(mlString, "\t\n\r\f\"=<> ", true);
  }
}
