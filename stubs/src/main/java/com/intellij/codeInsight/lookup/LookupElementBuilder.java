// Stand-in for the host platform.
package com.intellij.codeInsight.lookup;

/** A completion variant of a string, with a type text shown at its right. */
public final class LookupElementBuilder extends LookupElement {
  private final String lookupString;
  private final String typeText;
  private String tailText;
  private boolean grayedTail;
  private com.intellij.codeInsight.completion.InsertHandler<LookupElement> insertHandler;

  private LookupElementBuilder(String lookupString, String typeText) {
    this.lookupString = lookupString;
    this.typeText = typeText;
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString, null);
  }

  private LookupElementBuilder copy(String typeText) {
    LookupElementBuilder copy = new LookupElementBuilder(lookupString, typeText);
    copy.tailText = tailText;
    copy.grayedTail = grayedTail;
    copy.insertHandler = insertHandler;
    return copy;
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return copy(typeText);
  }

  /** Text shown right after the lookup string (grey if asked). */
  public LookupElementBuilder withTailText(String tailText, boolean grayed) {
    LookupElementBuilder copy = copy(typeText);
    copy.tailText = tailText;
    copy.grayedTail = grayed;
    return copy;
  }

  /** What runs after the variant is inserted. */
  public LookupElementBuilder withInsertHandler(com.intellij.codeInsight.completion.InsertHandler<LookupElement> handler) {
    LookupElementBuilder copy = copy(typeText);
    copy.insertHandler = handler;
    return copy;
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
