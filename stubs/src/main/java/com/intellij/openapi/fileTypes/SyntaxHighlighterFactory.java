// Stand-in for the host platform: finds the syntax highlighter of a language (registered as lang.syntaxHighlighterFactory).
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class SyntaxHighlighterFactory {
  public abstract SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile);

  /** The highlighter registered for the language, or null when it has none. */
  public static SyntaxHighlighter getSyntaxHighlighter(Language language, Project project, VirtualFile file) {
    if (language == null) return null;
    for (com.intellij.host.PluginRegistry.Registration r : com.intellij.host.PluginRegistry.getInstance().extensions("com.intellij.lang.syntaxHighlighterFactory")) {
      if (!language.getID().equals(r.get("language"))) continue;
      Object o = com.intellij.host.HostComponentManager.loadClass(r.get("implementationClass"));
      try {
        return ((SyntaxHighlighterFactory)((Class<?>)o).getDeclaredConstructor().newInstance()).getSyntaxHighlighter(project, file);
      }
      catch (ReflectiveOperationException e) {
        return null;
      }
    }
    return null;
  }
}
