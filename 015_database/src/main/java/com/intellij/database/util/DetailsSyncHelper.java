package com.intellij.database.util;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.introspection.IntrospectionTask;
import com.intellij.database.introspection.IntrospectionTasks;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the objects whose model is outdated before an action works on them (a dump, a script, a diff) and asks whether to go
 * on without synchronizing them. The JDBC introspector reads every object in full, so an object needs synchronizing only
 * when it is outdated.
 */
public class DetailsSyncHelper {
  private final @Nullable Project myProject;
  private final @Nullable RawDataSource myDataSource;
  private final Set<BasicMajorObject> myOutdated = new LinkedHashSet<>();

  private DetailsSyncHelper(@Nullable Project project, @Nullable RawDataSource dataSource) {
    myProject = project;
    myDataSource = dataSource;
  }

  public static @NotNull DetailsSyncHelper of(@Nullable Project project, @Nullable RawDataSource dataSource, @Nullable ScriptCategory category) {
    return new DetailsSyncHelper(project, dataSource);
  }

  public static @NotNull DetailsSyncHelper of(@NotNull DbDataSource dataSource, @Nullable ScriptCategory category) {
    return of(dataSource.getProject(), dataSource.getDelegateDataSource(), category);
  }

  public static @NotNull DetailsSyncHelper of(@NotNull DbDataSource dataSource) {
    return of(dataSource, null);
  }

  /** Notes the outdated objects among the element (a model object or its database element) or the elements it holds. */
  public @NotNull DetailsSyncHelper check(@Nullable Object elements) {
    if (elements instanceof Iterable<?> iterable) {
      for (Object o : iterable) check(o);
    }
    else if (DbImplUtilCore.getMaybeBasicElement(elements) instanceof BasicMajorObject object && object.isOutdated()) {
      myOutdated.add(object);
    }
    return this;
  }

  /** The synchronization of the outdated objects, or null when none is. */
  public @Nullable List<IntrospectionTask> prepareRecommendedTasksIfIntrospectionIsNeeded() {
    if (myOutdated.isEmpty() || myDataSource == null) return null;
    return IntrospectionTasks.prepareManyElementsRefreshTasks(myDataSource.getUniqueId(), new ArrayList<BasicElement>(myOutdated));
  }

  /** True when objects are outdated and the user chose not to go on. */
  public boolean askAbortIfSyncRequired(@Nls String actionName) {
    if (myOutdated.isEmpty()) return false;
    String message = DatabaseBundle.message("dialog.message.objects.outdated.continue", myOutdated.size());
    return Messages.showYesNoDialog(myProject, message, actionName, Messages.getQuestionIcon()) != Messages.YES;
  }

  /** As {@link #askAbortIfSyncRequired}, asked on the event thread from any thread. */
  public boolean askAbortIfSyncRequiredAnyThread(@Nls String actionName) {
    boolean[] abort = new boolean[1];
    ApplicationManager.getApplication().invokeAndWait(() -> abort[0] = askAbortIfSyncRequired(actionName));
    return abort[0];
  }

  public static boolean askUserForSyncOrAbort(@NotNull Project project, @NotNull LocalDataSource dataSource, @NotNull BasicElement element,
                                              @Nls String actionName) {
    return of(project, dataSource, null).check(element).askAbortIfSyncRequired(actionName);
  }

  /** What to synchronize so that the object's details are complete. */
  public static @NotNull Recommendation analyzeWhatToIntrospect(@NotNull DasDataSource dataSource, @NotNull BasicMajorObject object) {
    List<IntrospectionTask> tasks = object.isOutdated()
                                    ? IntrospectionTasks.prepareManyElementsRefreshTasks(dataSource.getUniqueId(), List.of((BasicElement)object))
                                    : List.of();
    return new Recommendation(tasks);
  }

  public static final class Recommendation {
    private final List<IntrospectionTask> myTasks;

    Recommendation(@NotNull List<IntrospectionTask> tasks) {
      myTasks = tasks;
    }

    public boolean hasContent() {
      return !myTasks.isEmpty();
    }

    public @NotNull List<IntrospectionTask> getTasks() {
      return myTasks;
    }

    /** What is recommended: the names of the objects to refresh. */
    public @NotNull String getTitle() {
      return StringUtil.join(ContainerUtil.flatMap(myTasks, IntrospectionTask::getPaths), ObjectPath::getName, ", ");
    }
  }
}
