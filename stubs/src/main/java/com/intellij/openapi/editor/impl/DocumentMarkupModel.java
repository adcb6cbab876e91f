// Stand-in for the host platform.
package com.intellij.openapi.editor.impl;

import com.intellij.host.HostMarkupModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

/** The markup a document has in a project, which every editor of the document shows; the daemon's highlights live here. */
public final class DocumentMarkupModel {
  private static final Map<Document, Map<Project, HostMarkupModel>> models = new WeakHashMap<>();

  private DocumentMarkupModel() {}

  public static synchronized MarkupModel forDocument(Document document, Project project, boolean create) {
    Map<Project, HostMarkupModel> byProject = models.computeIfAbsent(document, d -> new WeakHashMap<>());
    HostMarkupModel model = byProject.get(project);
    if (model == null && create) {
      model = new HostMarkupModel(document);
      byProject.put(project, model);
    }
    return model;
  }
}
