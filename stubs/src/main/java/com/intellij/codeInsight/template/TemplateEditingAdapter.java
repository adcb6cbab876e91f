// Stand-in for the host platform.
package com.intellij.codeInsight.template;

public abstract class TemplateEditingAdapter implements TemplateEditingListener {
  @Override
  public void templateFinished(Template template, boolean brokenOff) {}

  @Override
  public void templateCancelled(Template template) {}
}
