// Stand-in for the host platform.
package com.intellij.host;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads every META-INF/plugin.xml on the classpath: extension points, extensions (by qualified extension-point name),
 * services, actions and groups, and listeners.
 */
public final class PluginRegistry {
  /** One registered element: its attributes and the element itself, for child elements. */
  public record Registration(String pluginId, Map<String, String> attributes, Element element) {
    public String get(String name) {
      return attributes.get(name);
    }
  }

  private static PluginRegistry instance;

  public final Map<String, Registration> extensionPoints = new LinkedHashMap<>();
  public final Map<String, List<Registration>> extensions = new LinkedHashMap<>();
  /** Action and group elements by id, in the order they were read. */
  public final Map<String, Registration> actions = new LinkedHashMap<>();
  /** For each group id, the ids its children elements and add-to-group entries give, in order; "-" is a separator. */
  public final Map<String, List<String>> groupChildren = new LinkedHashMap<>();
  public final List<Registration> applicationListeners = new ArrayList<>();
  public final List<Registration> projectListeners = new ArrayList<>();
  public final List<String> pluginIds = new ArrayList<>();
  /** Where each plugin's descriptor was read from, by plugin id. */
  public final Map<String, String> pluginSources = new LinkedHashMap<>();
  /** The action and group elements whose id an element with overrides="true" took, by id. */
  public final Map<String, Registration> baseActions = new LinkedHashMap<>();
  /** For each group id and child id: the anchor and relative-to-action of the child's add-to-group entry. */
  public final Map<String, Map<String, String[]>> groupConstraints = new LinkedHashMap<>();

  public static synchronized PluginRegistry getInstance() {
    if (instance == null) {
      instance = new PluginRegistry();
      instance.load(PluginRegistry.class.getClassLoader());
    }
    return instance;
  }

  public List<Registration> extensions(String qualifiedName) {
    return extensions.getOrDefault(qualifiedName, Collections.emptyList());
  }

  private void load(ClassLoader loader) {
    try {
      Enumeration<URL> urls = loader.getResources("META-INF/plugin.xml");
      while (urls.hasMoreElements()) {
        URL url = urls.nextElement();
        try (InputStream in = url.openStream()) {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          read(factory.newDocumentBuilder().parse(in).getDocumentElement(), url.toString());
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("cannot read plugin descriptors", e);
    }
  }

  private void read(Element root, String source) {
    String id = text(root, "id");
    if (id == null) id = text(root, "name");
    final String pluginId = id == null ? source : id;
    pluginIds.add(pluginId);
    pluginSources.put(pluginId, source);
    for (Element section : children(root)) {
      switch (section.getTagName()) {
        case "extensionPoints" -> {
          for (Element ep : children(section)) {
            String name = ep.getAttribute("qualifiedName");
            if (name.isEmpty()) name = pluginId + "." + ep.getAttribute("name");
            extensionPoints.put(name, new Registration(pluginId, attributes(ep), ep));
          }
        }
        case "extensions" -> {
          String ns = section.getAttribute("defaultExtensionNs");
          if (ns.isEmpty()) ns = section.getAttribute("xmlns");
          for (Element ext : children(section)) {
            String name = ns.isEmpty() ? ext.getTagName() : ns + "." + ext.getTagName();
            extensions.computeIfAbsent(name, n -> new ArrayList<>()).add(new Registration(pluginId, attributes(ext), ext));
          }
        }
        case "actions" -> readActions(section, null, pluginId);
        case "applicationListeners" -> children(section).forEach(l -> applicationListeners.add(new Registration(pluginId, attributes(l), l)));
        case "projectListeners" -> children(section).forEach(l -> projectListeners.add(new Registration(pluginId, attributes(l), l)));
        default -> { }
      }
    }
  }

  private void readActions(Element parent, String groupId, String pluginId) {
    for (Element e : children(parent)) {
      String tag = e.getTagName();
      if (tag.equals("separator")) {
        if (groupId != null) groupChildren.computeIfAbsent(groupId, g -> new ArrayList<>()).add("-");
        continue;
      }
      if (tag.equals("reference")) {
        String ref = e.hasAttribute("ref") ? e.getAttribute("ref") : e.getAttribute("id");
        if (groupId != null) groupChildren.computeIfAbsent(groupId, g -> new ArrayList<>()).add(ref);
        continue;
      }
      if (!tag.equals("action") && !tag.equals("group")) continue;
      String id = e.getAttribute("id");
      if (id.isEmpty()) id = e.getAttribute("class");
      Registration registration = new Registration(pluginId, attributes(e), e);
      Registration previous = actions.get(id);
      if (previous != null && "true".equals(previous.get("overrides")) && !"true".equals(registration.get("overrides"))) {
        baseActions.put(id, registration);
      }
      else {
        if (previous != null && "true".equals(registration.get("overrides"))) baseActions.put(id, previous);
        actions.put(id, registration);
      }
      if (groupId != null) groupChildren.computeIfAbsent(groupId, g -> new ArrayList<>()).add(id);
      for (Element add : children(e)) {
        if (add.getTagName().equals("add-to-group")) {
          List<String> list = groupChildren.computeIfAbsent(add.getAttribute("group-id"), g -> new ArrayList<>());
          String anchor = add.getAttribute("anchor");
          String relative = add.getAttribute("relative-to-action");
          groupConstraints.computeIfAbsent(add.getAttribute("group-id"), g -> new LinkedHashMap<>()).put(id, new String[]{anchor, relative});
          int at = list.indexOf(relative);
          if (anchor.equals("first")) list.add(0, id);
          else if (anchor.equals("before") && at >= 0) list.add(at, id);
          else if (anchor.equals("after") && at >= 0) list.add(at + 1, id);
          else list.add(id);
        }
      }
      if (tag.equals("group")) {
        groupChildren.computeIfAbsent(id, g -> new ArrayList<>());
        readActions(e, id, pluginId);
      }
    }
  }

  static List<Element> children(Element parent) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) result.add((Element)nodes.item(i));
    }
    return result;
  }

  private static String text(Element root, String tag) {
    for (Element e : children(root)) {
      if (e.getTagName().equals(tag)) return e.getTextContent().trim();
    }
    return null;
  }

  private static Map<String, String> attributes(Element e) {
    Map<String, String> result = new LinkedHashMap<>();
    for (int i = 0; i < e.getAttributes().getLength(); i++) {
      Node a = e.getAttributes().item(i);
      result.put(a.getNodeName(), a.getNodeValue());
    }
    return result;
  }
}
