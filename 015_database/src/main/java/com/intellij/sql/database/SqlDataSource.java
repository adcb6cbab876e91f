// Stand-in for the SQL language plugin: a DDL data source: the model of a database as SQL files (roots: files and folders
// whose *.sql files hold the DDL).
package com.intellij.sql.database;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.AbstractDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.util.Version;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.sql.psi.SqlFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SqlDataSource extends AbstractDataSource implements RawDataSource {
  private List<String> myUrls = new ArrayList<>();
  private String myOutputPath;
  private Dbms myDefinedDbms;
  private com.intellij.openapi.project.Project myProject;
  private volatile DasModel myModel;
  private String myOutputLayout;
  private String myScriptOptions;
  private String myCodeStyleName;

  public SqlDataSource() {
  }

  public void setProject(@Nullable com.intellij.openapi.project.Project project) {
    myProject = project;
  }

  public com.intellij.openapi.project.Project getProject() {
    return myProject;
  }

  /** The name of the layout script that lays a dump out in files, or null for the default. */
  public @Nullable String getOutputLayout() {
    return myOutputLayout;
  }

  public void setOutputLayout(@Nullable String layout) {
    myOutputLayout = layout;
  }

  /** The scripting options a dump is written with, as text. */
  public @Nullable String getScriptOptions() {
    return myScriptOptions;
  }

  public void setScriptOptions(@Nullable String options) {
    myScriptOptions = options;
  }

  public @Nullable String getCodeStyleName() {
    return myCodeStyleName;
  }

  public void setCodeStyleName(@Nullable String name) {
    myCodeStyleName = name;
  }

  /** The URLs of the files and folders of the DDL. */
  public @NotNull List<String> getUrls() {
    return myUrls;
  }

  public void setUrls(@NotNull List<String> urls) {
    myUrls = new ArrayList<>(urls);
    clearModel();
    incModificationCount();
  }

  /** The folder the DDL of a dumped data source is written to. */
  public @Nullable String getOutputPath() {
    return myOutputPath;
  }

  public void setOutputPath(@Nullable String path) {
    myOutputPath = path;
  }

  public void setDefinedDbms(@Nullable Dbms dbms) {
    myDefinedDbms = dbms;
  }

  public @Nullable Dbms getDefinedDbms() {
    return myDefinedDbms;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myDefinedDbms != null ? myDefinedDbms : Dbms.UNKNOWN;
  }

  @Override
  public @NotNull Version getVersion() {
    return Version.of(0);
  }

  public @NotNull List<VirtualFile> getRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (String url : myUrls) {
      VirtualFile f = VirtualFileManager.getInstance().findFileByUrl(url);
      if (f != null) roots.add(f);
    }
    return roots;
  }

  /** Processes the *.sql files under the roots; stops when the processor says so. */
  public boolean processFiles(@NotNull Processor<? super VirtualFile> processor) {
    for (VirtualFile root : getRoots()) {
      List<VirtualFile> files = new ArrayList<>();
      collect(root, files);
      for (VirtualFile f : files) if (!processor.process(f)) return false;
    }
    return true;
  }

  private static void collect(@NotNull VirtualFile file, @NotNull List<VirtualFile> result) {
    if (!file.isDirectory()) {
      if ("sql".equalsIgnoreCase(file.getExtension()) || "ddl".equalsIgnoreCase(file.getExtension())) result.add(file);
      return;
    }
    VirtualFile[] children = file.getChildren();
    if (children != null) for (VirtualFile child : children) collect(child, result);
  }

  public @NotNull List<SqlFile> getSqlFiles() {
    List<SqlFile> result = new ArrayList<>();
    if (myProject == null) return result;
    processFiles(f -> {
      PsiFile psi = PsiManager.getInstance(myProject).findFile(f);
      if (psi instanceof SqlFile s) result.add(s);
      return true;
    });
    return result;
  }

  @Override
  public @NotNull DasModel getModel() {
    DasModel model = myModel;
    if (model == null) myModel = model = JBIterable::empty;
    return model;
  }

  /** Writes DDL into the data source's files. */
  public static class CodeEditorManager {
    private final SqlDataSource myDataSource;

    CodeEditorManager(@NotNull SqlDataSource dataSource) {
      myDataSource = dataSource;
    }

    /** Applies the task's changes to the DDL files; the files changed (none: the stand-in does not write DDL). */
    public @NotNull List<VirtualFile> updateDdl(@Nullable Object task, boolean reformat) {
      myDataSource.clearModel();
      return List.of();
    }
  }

  public @NotNull CodeEditorManager getCodeEditorManager() {
    return new CodeEditorManager(this);
  }

  /** Forgets the model (it is built again from the files). */
  public void clearModel() {
    myModel = null;
  }

  /** The object of this data source's model that stands for the object of another model (same path of names). */
  public @Nullable DasObject fromModel(@Nullable DasObject object) {
    if (object == null) return null;
    List<String> path = new ArrayList<>();
    for (DasObject o = object; o != null; o = o.getDasParent()) path.add(0, o.getName());
    JBIterable<? extends DasObject> level = getModel().getModelRoots();
    DasObject found = null;
    for (String name : path) {
      found = level.filter(o -> name.equals(o.getName())).first();
      if (found == null) return null;
      level = found.getDasChildren(null);
    }
    return found;
  }
}
