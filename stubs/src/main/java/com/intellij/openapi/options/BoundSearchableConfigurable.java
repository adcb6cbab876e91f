// Stand-in for the host platform: a UI DSL settings page with an id.
package com.intellij.openapi.options;

public abstract class BoundSearchableConfigurable extends BoundConfigurable implements SearchableConfigurable {
  private final String myId;

  protected BoundSearchableConfigurable(String displayName, String helpTopic, String id) {
    super(displayName, helpTopic);
    myId = id;
  }

  protected BoundSearchableConfigurable(String displayName, String helpTopic) {
    this(displayName, helpTopic, helpTopic);
  }

  @Override
  public String getId() {
    return myId;
  }
}
