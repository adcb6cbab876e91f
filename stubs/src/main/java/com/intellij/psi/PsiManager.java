// Stand-in for the host platform.
package com.intellij.psi;

import com.intellij.host.HostPsiFile;
import com.intellij.lang.Language;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The project's parsed files: a file's text (its document's) as one plain-text tree, made again when the text changes. */
@Service(Service.Level.PROJECT)
public final class PsiManager {
  private static final Language PLAIN_TEXT = new Language("TEXT") {};
  private final Project project;
  private final Map<VirtualFile, HostPsiFile> files = new ConcurrentHashMap<>();

  private static final java.util.concurrent.atomic.AtomicLong PARSE_COUNT = new java.util.concurrent.atomic.AtomicLong();

  /** How many times files were parsed: grows when any file's text changes. */
  public static long getParseCount() {
    return PARSE_COUNT.get();
  }

  public PsiManager(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  /** The file's tree, or null for a folder or a file that no longer exists. */
  public PsiFile findFile(VirtualFile file) {
    if (file.isDirectory() || !file.isValid()) return null;
    String text = FileDocumentManager.getInstance().getDocument(file).getText();
    return files.compute(file, (f, old) -> old != null && old.getFileText().equals(text)
                                           ? old : parse(f, text));
  }

  /** The folder as a PSI element, or null for a file or a folder that no longer exists. */
  public PsiDirectory findDirectory(VirtualFile file) {
    if (!file.isDirectory() || !file.isValid()) return null;
    return new HostPsiDirectory(file);
  }

  /** A folder of the project's files. */
  private final class HostPsiDirectory extends com.intellij.psi.impl.FakePsiElement implements PsiDirectory {
    private final VirtualFile myFile;

    HostPsiDirectory(VirtualFile file) {
      myFile = file;
    }

    @Override
    public VirtualFile getVirtualFile() {
      return myFile;
    }

    @Override
    public String getName() {
      return myFile.getName();
    }

    @Override
    public Project getProject() {
      return project;
    }

    @Override
    public PsiElement getParent() {
      VirtualFile parent = myFile.getParent();
      return parent == null ? null : findDirectory(parent);
    }
  }

  /** Parses with the language registered for the file's extension or name (host.fileParser), else as plain text. */
  private HostPsiFile parse(VirtualFile file, String text) {
    PARSE_COUNT.incrementAndGet();
    for (com.intellij.host.PluginRegistry.Registration r : com.intellij.host.PluginRegistry.getInstance().extensions("com.intellij.host.fileParser")) {
      if (java.util.Objects.equals(r.get("extension"), file.getExtension()) || file.getName().equals(r.get("fileName"))) {
        com.intellij.host.HostFileParser parser = (com.intellij.host.HostFileParser)com.intellij.host.HostApplication.getInstance()
          .newInstance(com.intellij.host.HostComponentManager.loadClass(r.get("implementation")));
        return parser.parse(project, file, text);
      }
    }
    return new HostPsiFile(project, file.getName(), text, PLAIN_TEXT, file);
  }
}
