// Stand-in for the host platform: makes PSI files from text (parsed by the parser registered for the language's file extension).
package com.intellij.psi;

import com.intellij.host.HostPsiFile;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiFileFactory {
  private static final Map<Project, PsiFileFactory> INSTANCES = new WeakHashMap<>();
  private final Project myProject;

  private PsiFileFactory(Project project) {
    myProject = project;
  }

  public static synchronized PsiFileFactory getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, PsiFileFactory::new);
  }

  public PsiFile createFileFromText(String name, Language language, CharSequence text) {
    for (com.intellij.host.PluginRegistry.Registration r : com.intellij.host.PluginRegistry.getInstance().extensions("com.intellij.host.fileParser")) {
      String ext = r.get("extension");
      if (ext == null || !name.endsWith("." + ext)) continue;
      com.intellij.host.HostFileParser parser = (com.intellij.host.HostFileParser)com.intellij.host.HostApplication.getInstance()
        .newInstance(com.intellij.host.HostComponentManager.loadClass(r.get("implementation")));
      return parser.parse(myProject, new LightVirtualFile(name, (com.intellij.openapi.fileTypes.FileType)null, text), text.toString());
    }
    return new HostPsiFile(myProject, name, text.toString(), language, null);
  }

  public PsiFile createFileFromText(String name, Language language, CharSequence text, boolean eventSystemEnabled,
                                    boolean markAsCopy) {
    return createFileFromText(name, language, text);
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    return createFileFromText(name, com.intellij.lang.Language.ANY, text);
  }
}
