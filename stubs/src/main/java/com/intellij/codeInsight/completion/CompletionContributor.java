// Stand-in for the host platform: a completion contributor (registered as completion.contributor).
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private record Extension(CompletionType type, ElementPattern<?> place, CompletionProvider<CompletionParameters> provider) {}

  private final List<Extension> extensions = new ArrayList<>();

  /** Runs the provider where completion of that type is asked for at a place the pattern accepts. */
  @SuppressWarnings("unchecked")
  public void extend(CompletionType type, ElementPattern<?> place, CompletionProvider<? extends CompletionParameters> provider) {
    extensions.add(new Extension(type, place, (CompletionProvider<CompletionParameters>)provider));
  }

  /** Adds the variants of every matching provider to the result. */
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Extension e : extensions) {
      ProcessingContext context = new ProcessingContext();
      if (e.type() == parameters.getCompletionType() && e.place().accepts(parameters.getPosition(), context)) {
        e.provider().addCompletionVariants(parameters, context, result);
      }
    }
  }
}
