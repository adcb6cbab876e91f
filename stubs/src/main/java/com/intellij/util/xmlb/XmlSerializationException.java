// Stand-in for the host platform: XML that can't be read into a bean of the type asked for.
package com.intellij.util.xmlb;

public class XmlSerializationException extends RuntimeException {
  public XmlSerializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
