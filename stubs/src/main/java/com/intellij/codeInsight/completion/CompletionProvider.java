// Stand-in for the host platform.
package com.intellij.codeInsight.completion;

import com.intellij.util.ProcessingContext;

/** Adds the completion variants of a place. */
public abstract class CompletionProvider<V extends CompletionParameters> {
  protected abstract void addCompletions(V parameters, ProcessingContext context, CompletionResultSet result);

  /** Runs the provider (the host's entry to the protected method). */
  public final void addCompletionVariants(V parameters, ProcessingContext context, CompletionResultSet result) {
    addCompletions(parameters, context, result);
  }
}
