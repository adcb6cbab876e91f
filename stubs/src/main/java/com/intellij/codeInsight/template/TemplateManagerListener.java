// Stand-in for the host platform.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.util.messages.Topic;

/** Hears live templates starting in the project's editors. */
public interface TemplateManagerListener {
  Topic<TemplateManagerListener> TEMPLATE_STARTED_TOPIC = new Topic<>("TEMPLATE_STARTED", TemplateManagerListener.class);

  void templateStarted(TemplateState state);
}
