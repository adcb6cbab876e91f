// Stand-in for the host platform.
package com.intellij.codeInsight.lookup;

/** A completion variant of a string, with a type text shown at its right. */
public final class LookupElementBuilder extends LookupElement {
  private final String lookupString;
  private final String typeText;

  private LookupElementBuilder(String lookupString, String typeText) {
    this.lookupString = lookupString;
    this.typeText = typeText;
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString, null);
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return new LookupElementBuilder(lookupString, typeText);
  }

  @Override
  public String getLookupString() {
    return lookupString;
  }

  public String getTypeText() {
    return typeText;
  }

  @Override
  public String toString() {
    return typeText == null ? lookupString : lookupString + "  " + typeText;
  }
}
