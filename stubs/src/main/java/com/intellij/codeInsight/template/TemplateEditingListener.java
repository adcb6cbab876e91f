// Stand-in for the host platform.
package com.intellij.codeInsight.template;

public interface TemplateEditingListener {
  void templateFinished(Template template, boolean brokenOff);

  void templateCancelled(Template template);
}
