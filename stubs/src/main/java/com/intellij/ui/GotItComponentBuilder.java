// Stand-in for the host platform.
package com.intellij.ui;

/** What a "Got It" tooltip shows: its text, a header, and what its button does. */
public class GotItComponentBuilder {
  private final String text;
  private String header;
  private Runnable buttonAction = () -> {};

  public GotItComponentBuilder(String text) {
    this.text = text;
  }

  public GotItComponentBuilder withHeader(String header) {
    this.header = header;
    return this;
  }

  public GotItComponentBuilder onButtonClick(Runnable action) {
    buttonAction = action;
    return this;
  }

  public String getText() {
    return text;
  }

  public String getHeader() {
    return header;
  }

  public Runnable getButtonAction() {
    return buttonAction;
  }
}
