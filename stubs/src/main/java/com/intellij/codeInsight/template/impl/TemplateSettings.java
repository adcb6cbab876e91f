// Stand-in for the host platform.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.macro.MacroFactory;
import com.intellij.host.PluginRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The live templates, read from the template files the plugins register ("defaultLiveTemplates" file="/PATH.xml": templateSet
 * group, its template elements with name, value and description, their variable elements with name and expression, a macro
 * call "NAME()" or a quoted text, and their context options).
 */
public final class TemplateSettings {
  private static volatile TemplateSettings ourInstance;
  private final Map<String, TemplateGroup> myGroups = new LinkedHashMap<>();

  public static TemplateSettings getInstance() {
    if (ourInstance == null) {
      synchronized (TemplateSettings.class) {
        if (ourInstance == null) ourInstance = new TemplateSettings();
      }
    }
    return ourInstance;
  }

  private TemplateSettings() {
    for (PluginRegistry.Registration registration : PluginRegistry.getInstance().extensions("com.intellij.defaultLiveTemplates")) {
      String file = registration.get("file");
      try (InputStream in = TemplateSettings.class.getResourceAsStream(file.startsWith("/") ? file : "/" + file)) {
        if (in == null) throw new IllegalStateException("no template file " + file);
        read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
      }
      catch (Exception e) {
        throw new IllegalStateException("template file " + file + ": " + e.getMessage(), e);
      }
    }
  }

  private void read(Element set) {
    TemplateGroup group = myGroups.computeIfAbsent(set.getAttribute("group"), TemplateGroup::new);
    for (Element t : children(set, "template")) {
      TemplateImpl template = new TemplateImpl(t.getAttribute("name"), t.getAttribute("value"), t.getAttribute("description"));
      for (Element v : children(t, "variable")) template.getVariables().add(new Variable(v.getAttribute("name"), expression(v.getAttribute("expression"))));
      for (Element context : children(t, "context")) {
        for (Element option : children(context, "option")) {
          template.getTemplateContext().setEnabled(option.getAttribute("name"), Boolean.parseBoolean(option.getAttribute("value")));
        }
      }
      group.getElements().add(template);
    }
  }

  private static Expression expression(String text) {
    String s = text.trim();
    if (s.endsWith("()")) {
      Macro macro = MacroFactory.createMacro(s.substring(0, s.length() - 2));
      if (macro == null) throw new IllegalStateException("no macro " + s);
      return new MacroCallNode(macro);
    }
    String constant = s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    return new Expression() {
      @Override
      public Result calculateResult(ExpressionContext context) {
        return new TextResult(constant);
      }
    };
  }

  private static List<Element> children(Element parent, String name) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element e && e.getTagName().equals(name)) result.add(e);
    }
    return result;
  }

  public List<TemplateGroup> getTemplateGroups() {
    return new ArrayList<>(myGroups.values());
  }
}
