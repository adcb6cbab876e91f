/*
 * Turns edited database-source SQL files into an ALTER script against the live database model,
 * then lets the user preview and run it. showMigrationDialog drives the flow: it checks whether
 * object details need syncing, collects object paths for the files, and builds an alter task whose
 * target model is parsed from the files' DDL. It then generates or previews the statements and
 * hands them to a refactoring handler that runs them and reverts the files. Building the task
 * passes one map from new-model elements to live paths through buildFromSql, then pullDeps, then
 * fillCorrespondence, and each step reads what the previous one wrote. The nested submit, revert
 * and diff actions share getMigrationFiles and getStatus to decide visibility and enablement from
 * tracked file statuses.
 */
package com.intellij.database.script;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.srcStorage.DbSrcChangesTracker;
import com.intellij.database.dataSource.srcStorage.DbSrcChangesTrackerBase;
import com.intellij.database.dataSource.srcStorage.DbSrcFileStatus;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.dataSource.srcStorage.PersistentMarkup;
import com.intellij.database.editor.DatabaseEditorNotifications;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasObjectFun;
import com.intellij.database.model.ElementAlteration;
import com.intellij.database.model.ElementDelta;
import com.intellij.database.model.MemoryTextStorage;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.ModelLightCopier;
import com.intellij.database.model.ModelUtil;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.script.generator.DefaultScriptingOptions;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerator;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder;
import com.intellij.database.script.generator.ScriptingInternalTask;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.database.script.generator.ScriptingTask;
import com.intellij.database.script.generator.ScriptingTaskBuilderKt;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.DetailsSyncHelper;
import com.intellij.database.util.ErrorHandler;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.DatabaseRefactoringHandler;
import com.intellij.database.view.ui.DatabaseScriptDialog;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.actions.diff.ShowDiffAction;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.ui.TitledSeparator;
import com.intellij.util.Function;
import com.intellij.util.Functions;
import com.intellij.util.JavaCoroutines;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.ui.JBUI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JComponent;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only static helpers and nested actions; the class keeps no instance state.
 */
public final class DbSrcMigration {
  /**
   * Used only by RevertAction to report I/O failures while reverting files.
   */
  private static final Logger LOG = Logger.getInstance(DbSrcMigration.class);

  /**
   * Kinds for which fillCorrespondence still records a delta when the live element has no
   * counterpart in the new model, giving a delta with a null target. Live elements of other kinds
   * without a counterpart are skipped together with their whole subtree.
   */
  private static final Set<ObjectKind> DEPENDANT_OBJECTS = Set.of(
    ObjectKind.COLUMN, ObjectKind.OBJECT_ATTRIBUTE, ObjectKind.FOREIGN_KEY,
    ObjectKind.KEY, ObjectKind.CHECK, ObjectKind.INDEX
  ); // pull always

  /**
   * Non-source files are rejected at once. For a source file, the element is looked up by path
   * without a project, and a file whose element can't be found counts as supported by the overload
   * below.
   */
  public static boolean isSupported(@NotNull VirtualFile file) {
    if (!DbSrcUtilsCore.isDbSrcFile(file)) return false;
    BasicElement element = DbSrcUtils.findObject(null, file.getPath(), BasicElement.class);
    return isSupported(element);
  }

  /**
   * A null element, or one without a model, is reported as supported. Otherwise the script
   * generator chosen for the model decides.
   */
  public static boolean isSupported(@Nullable BasicElement element) {
    BasicModel model = element == null ? null : element.getModel();
    if (model == null) return true;
    ScriptGenerator service = ScriptGenerators.INSTANCE.byModel(model);
    return canRefactor(service, element);
  }

  /**
   * Asks the generator's capabilities whether any alteration is possible for the model root's
   * server version. With no model, null is passed as the version.
   */
  private static boolean canRefactor(ScriptGenerator service, BasicElement element) {
    BasicModel model = element.getModel();
    return service.capabilities(element).getAlterAnything().get(model == null ? null : model.getRoot().getServerVersion());
  }

  /**
   * Keeps one pair per source file whose path yields a full object path. Files whose existing
   * element the generator can't alter are skipped, while files with no existing element skip the
   * capability check. The model is fixed by the first element that has one, and the generator is
   * looked up from that model.
   */
  public static @NotNull List<Pair<ObjectPath, VirtualFile>> getObjects(@NotNull Project project, @NotNull Iterable<VirtualFile> files) {
    List<Pair<ObjectPath, VirtualFile>> objects = new ArrayList<>();
    BasicModel model = null;
    ScriptGenerator ss = null;
    for (VirtualFile file : files) {
      if (!DbSrcUtilsCore.isDbSrcFile(file)) continue;
      BasicElement element = DbSrcUtils.findObject(project, file.getPath(), BasicElement.class);
      if (element != null) {
        if (model == null) model = element.getModel();
        if (model != null) ss = ScriptGenerators.INSTANCE.byModel(model);
        if (ss != null && !canRefactor(ss, element)) continue;
      }
      // A file whose path does not give a full object path is dropped silently.
      ObjectPath path = DbSrcUtilsCore.getFullPath(file.getPath());
      if (path != null) objects.add(Pair.create(path, file));
    }
    return objects;
  }

  /**
   * Returns null when none of the files parse as SQL files or when the data source model is not a
   * BasicModel. The live model is the source side of the task, and a new empty model of the same
   * DBMS is the target side.
   */
  public static @Nullable ScriptingAlterTaskBuilder migrationTaskBuilder(
                @NotNull Project project,
                @NotNull DbDataSource dataSource,
                @NotNull Iterable<Pair<ObjectPath, VirtualFile>> files,
                @Nullable ObjectPath currentNamespace) {
    List<Pair<ObjectPath, SqlFile>> objects = findObjects(project, files);
    if (objects.isEmpty()) return null;

    BasicModel model = ObjectUtils.tryCast(dataSource.getModel(), BasicModel.class);
    if (model == null) return null;

    BasicModModel targetModel = new ModelFactory(new MemoryTextStorage()).createModel(model.getDbms());
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(model, targetModel);

    // Maps each element of the target model to the path of its live counterpart; the target root
    // is stored with a null path.
    Map<BasicModElement, ObjectPath> copied = new HashMap<>();
    // A null path resolves to the live root. Otherwise the result is the first BasicElement found
    // at that path, or null for an object that exists only in the edited SQL.
    Function<ObjectPath, BasicElement> resolver =
      path -> path == null ? model.getRoot() :
              DbSqlUtilCore.findObjects(dataSource, path).filter(BasicElement.class).first();
    // The order matters: pullDeps finds target parents through the entries buildFromSql writes,
    // and fillCorrespondence turns the completed map into deltas.
    buildFromSql(project, resolver, objects, targetModel, copied);
    pullDeps(project, resolver, objects, targetModel, copied);
    fillCorrespondence(task, copied, JBIterable.from(objects).map(Functions.pairFirst()), resolver);

    // The current namespace is resolved in the live model. It stays null when the path resolves to
    // nothing or to an element that is not a namespace.
    task.setCurrentNamespace(currentNamespace == null ? null : ObjectUtils.tryCast(resolver.fun(currentNamespace), BasicNamespace.class));
    task.setCodeStyle(ScriptingTaskBuilderKt.getCodeStyle(dataSource));
    return task;
  }

  /**
   * Copies into the target model the families that the live edited objects depend on (their
   * dependencies and grantees) when the SQL did not define them. A family is copied only if its
   * live parent already has a target counterpart and the matching target family is still empty, so
   * content declared in SQL takes precedence. Each copied element is recorded in both maps, so
   * later families in the loop can use it as a parent.
   */
  private static void pullDeps(
    @NotNull Project project,
    @NotNull Function<ObjectPath, BasicElement> pathResolver,
    List<Pair<ObjectPath, SqlFile>> objects,
    BasicModModel targetModel,
    Map<BasicModElement, ObjectPath> copied
  ) {
    // Reverse index from live path to target element, used to find the target parent of each
    // dependent family.
    Map<ObjectPath, BasicModElement> revCopied = new HashMap<>();
    for (Map.Entry<BasicModElement, ObjectPath> entry : copied.entrySet()) {
      revCopied.put(entry.getValue(), entry.getKey());
    }
    // Live elements of the edited objects; objects that exist only in SQL resolve to null and are
    // dropped.
    Set<? extends BasicElement> src = JBIterable.from(objects).filterMap(p -> pathResolver.fun(p.first)).toSet();
    // A LinkedHashSet keeps the order of discovery and collapses families reached from several
    // edited objects.
    Set<Family<?>> tgt = JBIterable.from(src).flatten(e -> ModelLightCopier.getDependencies(e).append(ModelLightCopier.getGrantees(e))).addAllTo(
      new LinkedHashSet<>());
    // Removes the families the edited objects themselves belong to, because their content comes
    // from the SQL and not from the live model.
    for (BasicElement element : src) {
      tgt.remove(element.getParentFamily());
    }
    for (Family<?> srcF : tgt) {
      if (srcF.isEmpty()) continue;
      BasicElement parent = srcF.first().getParent();
      ObjectPath pPath = ObjectPaths.of(parent);
      BasicModElement parentTgt = revCopied.get(pPath);
      if (parentTgt == null) continue;
      ModFamily<? extends BasicModElement> tgtF = parentTgt.familyOf(srcF.getMetaObject().kind);
      // Skip when the target parent has no family of this kind, or already holds members from the
      // SQL or from an earlier copy.
      if (tgtF == null || tgtF.isNotEmpty()) continue;
      ModelLightCopier.copyFamily(srcF, tgtF, true);
      for (BasicModElement o1 : tgtF) {
        ObjectPath path = ObjectPaths.of(o1);
        copied.put(o1, path);
        revCopied.put(path, o1);
      }
    }
  }

  /**
   * First adds a delta for every recorded pair, where the live side is null for new objects. Then,
   * for each edited object, walks its live subtree to match or drop elements not yet paired.
   * Finally it walks the target subtree and adds a creation delta, with a null source, for every
   * target element that is still unpaired. The live walk must come first, because it adds its
   * matches to copied, which the target walk checks.
   */
  private static void fillCorrespondence(
    ScriptingAlterTaskBuilder task,
    Map<BasicModElement, ObjectPath> copied,
    Iterable<ObjectPath> objects,
    Function<ObjectPath, BasicElement> pathResolver) {
    Map<ObjectPath, BasicModElement> rev = new HashMap<>();
    for (Map.Entry<BasicModElement, ObjectPath> e : copied.entrySet()) {
      task.getCorrespondence().add(ElementDelta.create(pathResolver.fun(e.getValue()), e.getKey()));
      rev.put(e.getValue(), e.getKey());
    }

    // fill all related objects
    for (ObjectPath e : objects) {
      fillCorrespondence(pathResolver.fun(e), task, copied, rev);

      JBTreeTraverser<BasicElement> traverser = task.getModel().basicTraverser();
      for (BasicModElement element : traverser.withRoot(rev.get(e)).filter(BasicModElement.class)) {
        if (!copied.containsKey(element)) {
          task.getCorrespondence().add(ElementDelta.create(null, element));
        }
      }
    }
  }

  /**
   * Already-paired live elements add no delta but their children are still visited. An unpaired
   * element is matched into the target by kind through its parent's family. A match is recorded in
   * both maps; no match gives a drop delta only for dependent kinds, and other kinds return
   * without visiting their children.
   */
  private static void fillCorrespondence(
    @Nullable BasicElement element,
    ScriptingAlterTaskBuilder task,
    Map<BasicModElement, ObjectPath> copied,
    Map<ObjectPath, BasicModElement> rev
  ) {
    if (element == null) return;
    if (!rev.containsKey(ObjectPaths.of(element))) {
      BasicModElement object = (BasicModElement)findObject(element, rev);
      if (object != null) {
        rev.put(ObjectPaths.of(element), object);
        copied.put(object, ObjectPaths.of(element));
      }
      else {
        ObjectKind kind = element.getKind();
        if (!DEPENDANT_OBJECTS.contains(kind)) return;
      }
      task.getCorrespondence().add(ElementDelta.create(element, object));
    }
    for (BasicElement child : element.getChildren()) {
      fillCorrespondence(child, task, copied, rev);
    }
  }

  /**
   * Parses the files into targetModel. The callback pairs each new target element with a live
   * path, copies live properties onto it and records it in copied. It returns true for elements
   * already handled or left unmatched; otherwise it returns whether the matched path lies on the
   * root branch.
   */
  private static void buildFromSql(
    @NotNull Project project,
    @NotNull Function<ObjectPath, BasicElement> pathResolver,
    List<Pair<ObjectPath, SqlFile>> objects,
    BasicModModel targetModel,
    Map<BasicModElement, ObjectPath> copied
  ) {
    List<SqlFile> files = new ArrayList<>(objects.size());
    Map<DasObject, ObjectPath> topObjects = new HashMap<>();
    Set<ObjectPath> rootBranch = new HashSet<>();
    // For each file, takes the first DDL definition of the object's kind and walks the
    // definition's parents and the path's parents together while their kinds agree, mapping each
    // definition to its path. For example, for table s.t declared inside schema s, this maps
    // def(t) to s.t and def(s) to s. At this point rootBranch holds only the edited paths.
    for (Pair<ObjectPath, SqlFile> p : objects) {
      files.add(p.second);
      ObjectPath e = p.first;

      DasObject def = findObjectDefinition(p.second, e);
      BasicElement ee = pathResolver.fun(e);
      rootBranch.add(e);
      while (def != null && e != null && def.getKind() == e.kind) {
        ContainerUtil.putIfNotNull(def, e, topObjects);
        def = def.getDasParent();
        e = e.parent;
        ee = ee == null ? e == null ? null : pathResolver.fun(e) : ee.getParent();
      }
    }

    SqlPsiFacade.getInstance(project).buildModel(targetModel, files, (target, source) -> {
      BasicModElement mod = (BasicModElement)target;
      if (copied.containsKey(mod)) return true;
      ObjectPath src = topObjects.get(source);
      // An element that is not declared at top level is matched through its parent chain against
      // the live model. The match is kept only when its parent path is already on the root branch,
      // and it then joins the branch, so a child can match only after its parent has been added.
      if (src == null) {
        src = findObject(mod, copied, pathResolver);
        if (src != null && !rootBranch.contains(src.parent)) src = null;
        if (src != null) rootBranch.add(src);
      }
      if (src == null) return true;

      // Root properties are copied once, on the first match. Recording the root with a null path
      // marks this as done, and the resolver maps that null path back to the live root.
      BasicModElement root = (BasicModElement)mod.getModel().getRoot();
      if (!copied.containsKey(root)) {
        BasicElement srcRoot = Objects.requireNonNull(pathResolver.fun(null));
        ModelLightCopier.copyProperties(srcRoot, root, true, true);
        copied.put(root, null);
      }
      // An object that exists only in SQL resolves to null and keeps just the properties parsed
      // from its DDL.
      BasicElement srcResolved = pathResolver.fun(src);
      if (srcResolved != null) {
        ModelLightCopier.copyProperties(srcResolved, mod, true, true);
      }
      copied.put(mod, src);
      return rootBranch.contains(src);
    });
  }

  /**
   * Finds the live path for a target element. It uses a direct entry in copied if there is one;
   * otherwise it resolves the parent's live path recursively, takes the live parent's family of
   * the same kind and searches it for an object matching mod.
   */
  @Nullable
  private static ObjectPath findObject(
    @Nullable BasicElement mod,
    Map<? extends BasicElement, ObjectPath> copied,
    @NotNull Function<ObjectPath, BasicElement> pathResolver) {
    if (mod == null) return null;
    ObjectPath element = copied.get(mod);
    if (element != null) return element;
    ObjectPath p = findObject(mod.getParent(), copied, pathResolver);
    BasicElement parent = p == null ? null : pathResolver.fun(p);
    Family<?> family = parent == null ? null : parent.familyOf(mod.getKind());
    BasicElement child = family == null ? null : ModelUtil.findObject(family, mod);
    return ObjectPaths.of(child);
  }

  /**
   * Works in the opposite direction to the method above: it finds the target element for a live
   * element, using a map keyed by live path and the same parent-family search.
   */
  @Nullable
  private static BasicElement findObject(@Nullable BasicElement mod, Map<ObjectPath, ? extends BasicElement> copied) {
    if (mod == null) return null;
    BasicElement element = copied.get(ObjectPaths.of(mod));
    if (element != null) return element;
    BasicElement parent = findObject(mod.getParent(), copied);
    Family<?> family = parent == null ? null : parent.familyOf(mod.getKind());
    return family == null ? null : ModelUtil.findObject(family, mod);
  }

  /**
   * Returns the first DDL object in the file whose kind equals the target's kind, without
   * comparing names. It returns null when the file declares no object of that kind.
   */
  private static DasObject findObjectDefinition(SqlFile file, @NotNull ObjectPath target) {
    return JBIterable.from(file.getDdl())
      .filter(DasObject.class)
      .filter(DasUtil.byKind(target.kind))
      .first();
  }

  /**
   * Keeps only files whose PSI is an SqlFile; other files are dropped without notice.
   */
  @NotNull
  private static List<Pair<ObjectPath, SqlFile>> findObjects(
    @NotNull Project project,
    @NotNull Iterable<Pair<ObjectPath, VirtualFile>> files) {
    PsiManager psiManager = PsiManager.getInstance(project);
    List<Pair<ObjectPath, SqlFile>> objects = new ArrayList<>();
    for (Pair<ObjectPath, VirtualFile> file : files) {
      SqlFile psiFile = ObjectUtils.tryCast(psiManager.findFile(file.second), SqlFile.class);
      if (psiFile == null)continue;
      objects.add(Pair.create(file.first, psiFile));
    }
    return objects;
  }

  /**
   * Returns early when checkDetails reports that the user aborted because object details need
   * syncing.
   */
  public static void showMigrationDialog(@NotNull DbDataSource dataSource, @NotNull Iterable<VirtualFile> files, boolean showInEditor) {
    Project project = dataSource.getProject();
    LocalDataSource localDataSource = DbImplUtilCore.getLocalDataSource(dataSource);
    if (checkDetails(dataSource, files, project)) return;

    List<Pair<ObjectPath, VirtualFile>> objects = getObjects(project, files);
    // The first object path found. It is used to choose the search path and to tell the "no
    // objects" error apart from the "no create statements" error.
    ObjectPath any = JBIterable.from(objects).filterMap(Functions.pairFirst()).first();

    ObjectPath spObject = DbImplUtilCore.getSearchPathObject(localDataSource.getDbms(), any);
    SearchPath searchPath = DbImplUtil.getAutoSwitchPath(localDataSource, SearchPath.of(spObject));

    ScriptingAlterTaskBuilder task = null;
    if (any != null) {
      task = migrationTaskBuilder(project, dataSource, objects, SearchPath.getCurrent(searchPath));
    }

    // Null means the user cancelled the preview dialog, so nothing is run.
    String statements = generateStatements(dataSource, searchPath, task, any == null);
    if (statements == null) return;

    // Besides the usual error reporting, shows the error in the editor of the lone file; single()
    // gives no file when several were passed.
    DatabaseRefactoringHandler handler = new DatabaseRefactoringHandler(project, localDataSource, searchPath) {
      @Override
      protected void showError(Project project, ErrorHandler handler) {
        DatabaseEditorNotifications.showErrorInEditor(project, handler, JBIterable.from(files).single());
        super.showError(project, handler);
      }
    };
    handler.setStatement(statements);
    Set<ObjectPath> renamedObjectPaths = new HashSet<>();
    // Includes each file's object: an existing object by its live element, a new one by the path
    // taken from the file.
    for (VirtualFile file : files) {
      DbElement item = DbSrcUtilsCore.findDbElement(project, file.getPath(), DbElement.class);
      if (item != null) {
        BasicElement element = DasObjectFun.getBasicElement(item);
        handler.include(element);
        collectRenamedObjectPath(renamedObjectPaths, task, ObjectPaths.of(element));
      }
      else {
        ObjectPath path = DbSrcUtilsCore.getFullPath(file.getPath());
        handler.include(path);
        collectRenamedObjectPath(renamedObjectPaths, task, path);
      }
    }
    //if renamed, we should revert and remove both old and new paths
    for (ObjectPath path : renamedObjectPaths) {
      handler.include(path);
    }

    DbSrcMigrationCoroutineUtils.INSTANCE.runStatementsAndRevertFiles(handler, dataSource, files, renamedObjectPaths);
  }

  /**
   * Looks for the first ElementAlteration whose source path equals oldPath and adds that delta's
   * target path. No path is added when there is no such delta or when task or oldPath is null.
   */
  private static void collectRenamedObjectPath(@NotNull Set<ObjectPath> paths, @Nullable ScriptingAlterTaskBuilder task, @Nullable ObjectPath oldPath) {
    if (task == null || oldPath == null) return;
    for (ElementDelta<?> delta : task.getCorrespondence()) {
      if (delta instanceof ElementAlteration) {
        ObjectPath sourcePath = ObjectPaths.of(delta.getSourceElement());
        if (ObjectPaths.compare(sourcePath, oldPath) == 0) {
          ObjectPath path = ObjectPaths.of(delta.getTargetElement());
          paths.add(path);
          return;
        }
      }
    }
  }

  /**
   * Builds the script only when the task has deltas; otherwise it records one of two errors. The
   * preview is skipped only when the skip setting is on, a script exists and none of its fragments
   * carry an error. The method returns null when the preview is cancelled.
   */
  private static @Nullable String generateStatements(@NotNull DbDataSource dataSource,
                                                        @Nullable SearchPath searchPath,
                                                        @Nullable ScriptingAlterTaskBuilder task,
                                                        boolean noObjects) {
    Project project = dataSource.getProject();
    List<@NlsContexts.Label String> errors = new ArrayList<>();
    CompositeText text = null;
    if (task != null && !task.getCorrespondence().isEmpty()) {
      text = ScriptGenerators.INSTANCE.makeScript(project, task.build()).getScript();
    }
    else {
      errors.add(noObjects ?
                 DatabaseBundle.message("label.no.objects.found") :
                 DatabaseBundle.message("label.no.create.statements.found"));
    }

    if (text != null) {
      int ec = JBIterable.from(text.getFragments()).filter(f -> f.getError() != null).size();
      if (ec != 0) {
        // The second argument chooses singular or plural: one error passes (1, 0), and three
        // errors pass (3, 1).
        errors.add(DatabaseBundle.message("label.script.contains.choice.error.errors", ec, ec == 1 ? 0 : 1));
      }
    }
    // This raw script text is used only when the preview is skipped.
    String statements = text == null ? "" : text.getText().toString();
    if (!DatabaseSettings.getSettings().skipRefactoringPreview || text == null || hasErrors(text)) {
      statements = previewScript(dataSource, searchPath, task, errors);
    }
    return statements;
  }

  /**
   * Opens the preview dialog for the script and returns the statement it ends with, or null when
   * the user cancels. The dialog itself only returns that text and does not run it.
   */
  private static @Nullable String previewScript(@NotNull DbDataSource dataSource,
                                                @Nullable SearchPath searchPath,
                                                @Nullable ScriptingAlterTaskBuilder task,
                                                @NotNull List<@NlsContexts.Label String> errors) {
    DatabaseScriptDialog dialog = new DatabaseScriptDialog(dataSource.getProject(), dataSource.getDelegate(), searchPath,
                                                           DatabaseBundle.message("dialog.title.object.migration")) {
      @Override
      protected ScriptingTask getTask() {
        if (task == null) {
          return new ScriptingInternalTask(dataSource.getDbms(), ScriptCategory.ALTER, DefaultScriptingOptions.INSTANCE);
        }
        return task.build();
      }

      @Override
      protected void init() {
        // The script is generated right after the base dialog has been set up, so the preview is
        // never empty at first.
        super.init();
        generate();
      }

      @Override
      protected @NotNull JComponent createCenterPanel() {
        return JBUI.Panels.simplePanel()
          .addToTop(JBUI.Panels.simplePanel()
                      .addToCenter(new TitledSeparator(DatabaseBundle.message("separator.preview")))
                      .addToRight(myPreviewPanel.createToolbar()))
          .addToCenter(myLoadingPanel);
      }

      @Override
      protected @Nullable Object applyAndGetTask(@NotNull Continuation<? super ScriptingTask> $completion) {
        // Resumes at once with the current task; nothing needs to wait.
        return JavaCoroutines.suspendJava(cont -> cont.resume(getTask()), $completion);
      }

      @Override
      protected @NotNull List<AnAction> createPreviewActions() {
        return Collections.singletonList(
          DatabaseScriptDialog.Companion.createSettingsPopupAction(this::getTask, o -> settingsChanged(appendCodeStyle(o))));
      }

      @Override
      protected void settingsChanged(ScriptingOptions options) {
        // Stores the options on the builder so that the next build() uses them, then generates
        // again.
        if (task != null) task.setOptions(options);
        generate();
      }

      // With no deltas, the preview shows an SQL comment that lists the errors. A markup point is
      // added before and after each error text, and the second one carries the message. For the
      // first error, the points fall at 17 (the length of "-- errors:\n -- * ") and at 17 plus the
      // error's length.
      private void generate() {
        if (task == null || task.getCorrespondence().isEmpty()) {
          StringBuilder text = new StringBuilder();
          PersistentMarkup.Builder b = new PersistentMarkup.Builder();
          text.append("-- errors:\n");
          for (String error : errors) {
            text.append(" -- * ");
            b.add(CompositeText.Kind.PLAIN_TEXT, text.length(), null);
            text.append(error);
            b.add(CompositeText.Kind.PLAIN_TEXT, text.length(), error);
            text.append("\n");
          }
          updateText(b.build(text));
        }
        else {
          updateText(ScriptGenerators.INSTANCE.makeScript(dataSource.getProject(), getTask()));
        }
      }

      @Override
      protected boolean perform() {
        return true;
      }
    };
    // Returns null when the dialog is cancelled.
    if (!dialog.initAndGet()) return null;
    return dialog.getStatement();
  }

  private static boolean hasErrors(CompositeText text) {
    return JBIterable.from(text.getFragments()).filter(f -> f.getError() != null).isNotEmpty();
  }

  /**
   * Files without an element are skipped. Returns true only when details must be synced and the
   * user chose to abort.
   */
  private static boolean checkDetails(@NotNull DbDataSource dataSource, @NotNull Iterable<VirtualFile> files, Project project) {
    JBIterable<BasicElement> objects =
      JBIterable.from(files)
        .filterMap(file -> DbImplUtilCore.findElement(project, file))
        .filterMap(item -> DbImplUtilCore.getMaybeBasicElement(item));
    if (DetailsSyncHelper.of(dataSource).check(objects).askAbortIfSyncRequired(DatabaseBundle.message("dialog.title.migration"))) return true;
    return false;
  }

  /**
   * Matches place names ending in "toolbar", ignoring case, such as "MainToolbar"; a null place
   * does not match.
   */
  public static boolean isToolbarPlace(String place) {
    return place != null && StringUtil.endsWithIgnoreCase(place, "toolbar");
  }

  /**
   * Uses the selected virtual files when at least one of them is a source file. Otherwise it maps
   * the selected DbElements to their source files, dropping elements that have none. The result is
   * never null; it is empty when nothing applies.
   */
  private static VirtualFile @NotNull [] getMigrationFiles(@NotNull AnActionEvent e) {
    VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
    if (files == null || ContainerUtil.find(files, file -> DbSrcUtilsCore.isDbSrcFile(file)) == null) {
      PsiElement[] els = e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY);
      files = els != null ? ContainerUtil.mapNotNull(els, psiElement -> psiElement instanceof DbElement ? DbSrcUtils.findDbSrcFile((DbElement)psiElement, false) : null,
                                                     VirtualFile.EMPTY_ARRAY)
              : null;
    }
    return ObjectUtils.chooseNotNull(files, VirtualFile.EMPTY_ARRAY);
  }

  @NotNull
  private static FileStatus getStatus(VirtualFile f, DbSrcFileStatus fileStatus) {
    FileStatus status = DbSrcUtilsCore.isDbSrcFile(f) ? fileStatus.getStatus(f).getStatus() : null;
    return status == null ? FileStatus.NOT_CHANGED : status;
  }

  public static final class SubmitAction extends DumbAwareAction {
    public static AnAction getInstance() {
      return ActionManager.getInstance().getAction("DatabaseView.Tools.SubmitChanges");
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // The update method runs on a background thread.
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      VirtualFile[] files = getMigrationFiles(e);
      DbSrcFileStatus fileStatus = DbSrcChangesTracker.getFileStatuses();
      boolean enabled = e.getProject() != null &&
                        ContainerUtil.find(files, file -> isSupported(file) && getStatus(file, fileStatus) != FileStatus.NOT_CHANGED) != null;

      e.getPresentation().setVisible(enabled || isToolbarPlace(e.getPlace()) && files.length != 0);
      e.getPresentation().setEnabled(enabled);
      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = Objects.requireNonNull(e.getProject());
      JBIterable<VirtualFile> files = JBIterable.of(getMigrationFiles(e));
      // Only the first file decides the data source; when none is found, nothing happens.
      DbDataSource dataSource = DbImplUtilCore.findDataSource(project, files.first());
      if (dataSource == null) return;

      showMigrationDialog(dataSource, files, true);
    }
  }

  public static final class RevertAction extends DumbAwareAction {
    public static AnAction getInstance() {
      return ActionManager.getInstance().getAction("DatabaseView.Tools.RevertChanges");
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      VirtualFile[] files = getMigrationFiles(e);
      DbSrcFileStatus fileStatus = DbSrcChangesTracker.getFileStatuses();
      boolean forget = true;
      boolean enabled = false;
      if (e.getProject() != null) {
        for (VirtualFile f : files) {
          FileStatus status = getStatus(f, fileStatus);
          enabled |= status != FileStatus.NOT_CHANGED;
          forget &= status == FileStatus.DELETED || status == FileStatus.UNKNOWN || status == FileStatus.MERGED_WITH_PROPERTY_CONFLICTS;
        }
      }
      forget &= enabled;
      Supplier<@Nls String> text = DatabaseBundle.messagePointer(forget ? "action.DatabaseView.Tools.ForgetChanges.text" : "action.DatabaseView.Tools.RevertChanges.text");
      e.getPresentation().setText(text);
      Supplier<@Nls String> desc = DatabaseBundle.messagePointer(forget ? "action.DatabaseView.Tools.ForgetChanges.description" : "action.DatabaseView.Tools.RevertChanges.description");
      e.getPresentation().setIcon(forget ? AllIcons.Actions.GC : AllIcons.Actions.Rollback);
      e.getPresentation().setDescription(desc);
      e.getPresentation().setEnabled(enabled);
      e.getPresentation().setVisible(enabled || isToolbarPlace(e.getPlace()) && files.length != 0);
      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      VirtualFile[] files = getMigrationFiles(e);
      if (files.length == 0) return;
      // Reverting changes files, so it runs inside a write action; an I/O failure is logged and
      // not rethrown.
      ApplicationManager.getApplication().runWriteAction(() -> {
        try {
          DbSrcUtils.revert(Arrays.asList(files));
        }
        catch (IOException ex) {
          LOG.error(ex);
        }
      });
    }
  }

  public static final class DiffAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      VirtualFile[] files = getMigrationFiles(e);
      DbSrcFileStatus fileStatus = DbSrcChangesTracker.getFileStatuses();
      boolean enabled = e.getProject() != null &&
                        ContainerUtil.find(files, file -> getStatus(file, fileStatus) != FileStatus.NOT_CHANGED) != null;
      e.getPresentation().setEnabled(enabled);
      e.getPresentation().setVisible(enabled || isToolbarPlace(e.getPlace()) && files.length != 0);
      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Saves open documents first and flushes the tracker, so that the diff reflects the latest
      // unsaved edits.
      FileDocumentManager.getInstance().saveAllDocuments();
      VirtualFile[] files = getMigrationFiles(e);
      if (files.length == 0) return;
      DbSrcChangesTracker.flushAndUpdateFiles(Arrays.asList(files));

      // Files without a change are dropped; when no changes remain, no diff is shown.
      List<Change> changes = JBIterable.of(files)
        .filterMap(file -> DbSrcChangesTrackerBase.getChange(file))
        .toList();
      if (changes.isEmpty()) return;
      ShowDiffAction.showDiffForChange(e.getProject(), changes);
    }
  }
}
