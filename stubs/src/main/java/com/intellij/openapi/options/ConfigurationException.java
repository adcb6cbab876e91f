// Stand-in for the host platform.
package com.intellij.openapi.options;

/** Settings that cannot be applied as entered; the message tells the user why. */
public class ConfigurationException extends Exception {
  private final String title;

  public ConfigurationException(String message) {
    this(message, "Cannot Save Settings");
  }

  public ConfigurationException(String message, String title) {
    super(message);
    this.title = title;
  }

  public static String getDefaultTitle() {
    return "Cannot Save Settings";
  }

  public String getTitle() {
    return title;
  }
}
