// Stand-in for the host platform's XML library: the text given is not well-formed XML.
package org.jdom;

public class JDOMException extends Exception {
  public JDOMException(String message, Throwable cause) {
    super(message, cause);
  }
}
