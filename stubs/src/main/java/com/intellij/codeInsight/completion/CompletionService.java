// Stand-in for the host platform: the running completion, if any (the stand-in runs none).
package com.intellij.codeInsight.completion;

public class CompletionService {
  private static final CompletionService INSTANCE = new CompletionService();

  public static CompletionService getCompletionService() {
    return INSTANCE;
  }

  public Object getCurrentCompletion() {
    return null;
  }
}
