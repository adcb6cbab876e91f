/*
 * Turns a selection in the database view into a schema comparison and opens the result either in
 * the legacy directory-style diff or in the migration dialog. The selection can be two model
 * elements or two data sources, two families of the same kind, or one element paired with a target
 * picked in a chooser. The nested Configured action instead takes both sides from the single DDL
 * mapping that names a data source. Every path ends in showDiff2, which builds diff settings,
 * wraps both sides into DbDiffElement roots over freshly built alt models, and may first ask to
 * introspect local sources whose loaded detail is too low.
 */
package com.intellij.database.model.diff;

import com.intellij.CommonBundle;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DdlMapping;
import com.intellij.database.dataSource.DdlMappingsManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.ui.DatabaseTargetChooser;
import com.intellij.database.dbimport.ui.tree.DatabaseChooseByNamePanel;
import com.intellij.database.introspection.IntrospectionTask;
import com.intellij.database.introspection.RunIntrospection;
import com.intellij.database.model.DasTableChild;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModMixinElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.migration.DbMigrationDialog;
import com.intellij.database.model.migration.DbMigrationOptions;
import com.intellij.database.model.migration.DbMigrationOptionsService;
import com.intellij.database.model.migration.DbMigrationRequest;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.script.generator.ScriptGenerator;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingOptionStatic;
import com.intellij.database.statistic.SchemaDiffUsagesCollector;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.DetailsSyncHelper;
import com.intellij.database.util.TreePattern;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.DatabaseNodeWrappingService;
import com.intellij.database.view.DatabaseUiService;
import com.intellij.diff.DiffDialogHints;
import com.intellij.diff.DiffManager;
import com.intellij.icons.AllIcons;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Database-view action that compares two schema objects. update and actionPerformed re-derive the
 * selection from the data context, so the enablement checks and the run path must use the same
 * helpers.
 */
public class SchemaDiffAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT runs update on a background thread, which allows the selection wrapping and alignment
    // work done there.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    Project project = e.getProject();
    if (project == null) {
      presentation.setEnabledAndVisible(false);
      return;
    }
    // Visible for any project; only enablement depends on the selection, so the item does not
    // disappear when the selection does not fit.
    presentation.setVisible(true);
    BasicNode[] selected = DatabaseContextFun.getSelectedNodesArray(e.getDataContext());
    // Any two-node selection that aligns, or two families of one kind, counts as a pair; the
    // single-element check runs only when no pair was found.
    boolean havePair = getElementsPair(project, selected) != null || getFamiliesPair(selected) != null;
    boolean haveSingle = !havePair && getSingleElement(project, selected) != null;
    boolean enabled = havePair || haveSingle;
    if (enabled) {
      // In a context menu the text tells a pair comparison (text.2) from a compare-with-chooser
      // (text.1); elsewhere the generic text is shown.
      String text = e.isFromContextMenu() ?
                    havePair ? DatabaseBundle.message("action.DatabaseView.ShowDiff.text.2") :
                    DatabaseBundle.message("action.DatabaseView.ShowDiff.text.1") :
                    DatabaseBundle.message("action.DatabaseView.ShowDiff.text");
      presentation.setText(text);
      presentation.setEnabled(true);
    }
    else {
      presentation.setEnabled(false);
    }
    DbeTierUtil.adjustPaidTier(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    // Tried in order: aligned element pair, then single element with chooser, then two families. A
    // selection has one or two nodes, so the single and family branches never both apply.
    BasicNode[] selected = DatabaseContextFun.getSelectedNodesArray(e.getDataContext());
    Pair<DbElement, DbElement> elements = getElementsPair(project, selected);
    if (elements != null) {
      showDiff(elements.first, elements.second);
      return;
    }
    DbElement element = getSingleElement(project, selected);
    if (element != null) {
      showDiffWithChooser(element);
    }
    else {
      Pair<Family<?>, Family<?>> families = getFamiliesPair(selected);
      if (families != null) {
        // Each family is expanded to its members, so two families give two lists of roots that
        // showDiff2 compares with multiple roots.
        List<DbElement> fromRoots = getChildren(project, families.first);
        List<DbElement> toRoots = getChildren(project, families.second);
        showDiff2(fromRoots, toRoots);
      }
    }
  }

  /**
   * Wraps each member of the family into a DbElement through the same project service used for
   * single nodes.
   */
  private static @NotNull List<DbElement> getChildren(Project project, Family<?> family) {
    return family.jbi().map(o -> getDbElement(project, o)).toList();
  }

  /**
   * Needs exactly two nodes that are both model elements or both data-source nodes; a mixed pair
   * is rejected before alignment. The pair is then moved to a common level by alignElements.
   */
  private static @Nullable Pair<DbElement, DbElement> getElementsPair(@NotNull Project project, BasicNode @NotNull [] nodes) {
    if (nodes.length != 2) return null;
    boolean bothModelElements = ContainerUtil.and(nodes, Conditions.instanceOf(BasicElement.class));
    boolean bothDataSources = ContainerUtil.and(nodes, Conditions.instanceOf(DataSourceNode.class));
    return !bothModelElements && !bothDataSources ? null : alignElements(getDbElement(project, nodes[0]), getDbElement(project, nodes[1]));
  }

  private static @Nullable DbElement getSingleElement(@NotNull Project project, BasicNode @NotNull [] nodes) {
    if (nodes.length != 1) return null;
    // A lone data-source node is not a BasicElement, so it does not enable the chooser path.
    return nodes[0] instanceof BasicElement ? getDbElement(project, nodes[0]) : null;
  }

  private static @Nullable DbElement getDbElement(@NotNull Project project, @NotNull BasicNode from) {
    // Returns null when the wrapper produced by the service is not a DbElement.
    return ObjectUtils.tryCast(project.getService(DatabaseNodeWrappingService.class).wrap(from), DbElement.class);
  }

  private static Pair<Family<?>, Family<?>> getFamiliesPair(BasicNode @NotNull [] nodes) {
    if (nodes.length != 2) return null;
    Family<?> first = ObjectUtils.tryCast(nodes[0], Family.class);
    Family<?> second = ObjectUtils.tryCast(nodes[1], Family.class);
    if (first == null || second == null) return null;
    // Families are paired only when their meta objects have the same kind, e.g. two table families
    // from different schemas; otherwise their members would not be comparable.
    if (first.getMetaObject().kind != second.getMetaObject().kind) return null;
    return Pair.create(first, second);
  }

  private void showDiffWithChooser(@NotNull DbElement single) {
    final Set<ObjectKind> kinds = new HashSet<>();
    // The chooser offers only the kinds of the element itself, plus the single-child chain below
    // it when it has no schema above it. This makes any pick likely to align.
    fillPossible(single, o -> kinds.add(o.getKind()));
    DbElement element1 = new DatabaseTargetChooser(
      single.getProject(), "", new DatabaseChooseByNamePanel.DatabaseChooseByNameContributor(kinds.toArray(new ObjectKind[0]))
    ).choose(DatabaseBundle.message("compare.with"));
    // A cancelled chooser returns null, and a pick that cannot be aligned is dropped without a
    // message.
    if (element1 == null) return;
    Pair<DbElement, DbElement> aligned = alignElements(single, element1);
    if (aligned == null) return;
    showDiff(aligned.first, aligned.second);
  }

  /**
   * Public single-pair entry point; it wraps each side into a one-element list for showDiff2.
   */
  public void showDiff(@NotNull DbElement from, @NotNull DbElement to) {
    showDiff2(Collections.singletonList(from), Collections.singletonList(to));
  }

  /**
   * Uses only the first element of each list for logging, the DBMS of each side and the
   * customization hooks, so both lists are expected to share one data source. An empty list on
   * either side ends the call with nothing shown.
   */
  private static void showDiff2(@NotNull List<DbElement> from, @NotNull List<DbElement> to) {
    DbElement f = ContainerUtil.getFirstItem(from);
    DbElement t = ContainerUtil.getFirstItem(to);
    if (f == null || t == null) return;
    SchemaDiffUsagesCollector.log(f.getDataSource(), t.getDataSource());
    DirDiffSettings settings = createSettings(f.getDataSource().getDbms(), t.getDataSource().getDbms());

    // Extensions may change the settings before they are handed to the diff roots built below.
    for (SchemaDiffCustomization customization : SchemaDiffCustomization.getEP().getExtensionList()) {
      customization.modifySettings(f.getProject(), f, t, settings);
    }
    // More than one root on either side switches to the multi-root builder, which hangs all
    // requested roots under their shared parent.
    Couple<DbDiffElement> elements = (from.size()>1 ||  to.size()>1) ?
                                     createElementsWithMultipleRoots(from, to, settings) :
                                     createElements(f, t, settings);
    if (elements == null) {
      String message = DatabaseBundle.message("dialog.message.schema.diff.error");
      Messages.showErrorDialog(f.getProject(), message, CommonBundle.getErrorTitle());
      return;
    }
    // Runs after the diff elements exist, because the introspection check inspects their roots and
    // values.
    if (abortForLowIntrospectionLevel(elements)) return;
    // The registry key picks the legacy modal diff request; otherwise the migration dialog opens
    // with the project's saved migration options.
    if (Registry.is("database.legacy.schema.diff")) {
      SchemaDiffRequest request = new SchemaDiffRequest(elements.first, elements.second);
      DiffManager.getInstance().showDiff(f.getProject(), request, DiffDialogHints.MODAL);
    }
    else {
      DbMigrationOptions migrationOptions = f.getProject().getService(DbMigrationOptionsService.class).getOptions();
      new DbMigrationDialog(new DbMigrationRequest(elements, migrationOptions)).show();
    }
  }

  /**
   * When neither side needs more introspection it returns false and the diff proceeds. Otherwise
   * the boolean from confirmAndRunSync decides whether showDiff2 stops, and the confirmed task is
   * performSyncTask.
   */
  private static boolean abortForLowIntrospectionLevel(Couple<DbDiffElement> roots) {
    @Nullable IntroTaskWithDS first = prepareIntroTask(roots.first), second = prepareIntroTask(roots.second);
    if (first == null && second == null) return false;
    Project project = roots.first.getRoot().getProject();
    return DatabaseUiService.getInstance().confirmAndRunSync(
      project, DatabaseBundle.message("dialog.title.migration"), () -> performSyncTask(project, first, second));
  }

  private static void performSyncTask(Project project, IntroTaskWithDS first, IntroTaskWithDS second) {
    // Sides that target different sources, or only one side that needs work, get a separate
    // introspection run each. The identity check on the data source decides this.
    if (first == null || second == null || first.dataSource != second.dataSource) {
      if (first != null) {
        RunIntrospection.runAsyncIntrospection(project, first.dataSource, first.tasks);
      }
      if (second != null) {
        RunIntrospection.runAsyncIntrospection(project, second.dataSource, second.tasks);
      }
    }
    else {
      // Both sides need the same local source, e.g. comparing two of its schemas, so their task
      // lists are merged and the source is introspected in one run instead of two.
      ArrayList<IntrospectionTask> mergedTasks = new ArrayList<>(first.tasks.size() + second.tasks.size());
      mergedTasks.addAll(first.tasks);
      mergedTasks.addAll(second.tasks);
      RunIntrospection.runAsyncIntrospection(project, first.dataSource, mergedTasks);
    }
  }

  /**
   * Only sources whose delegate is a LocalDataSource are checked. A null task list from the helper
   * means the loaded detail is enough for this element.
   */
  private static @Nullable IntroTaskWithDS prepareIntroTask(DbDiffElement element) {
    DbDataSource dbDS = element.getRoot().getDataSource();
    if (dbDS.getDelegateDataSource() instanceof LocalDataSource ds) {
      DetailsSyncHelper helper = DetailsSyncHelper.of(dbDS).check(element.getValue());
      List<IntrospectionTask> tasks = helper.prepareRecommendedTasksIfIntrospectionIsNeeded();
      return tasks != null ? new IntroTaskWithDS(ds, tasks) : null;
    }
    return null;
  }

  /**
   * Pairs the local source to introspect with the tasks recommended for it.
   */
  private record IntroTaskWithDS(@NotNull LocalDataSource dataSource, @NotNull List<IntrospectionTask> tasks) {

  }

  /**
   * Builds the diff settings for a comparison between two DBMSs. The file-oriented columns,
   * compare modes and sync actions are turned off, and a gear popup group holds the toggle
   * options.
   */
  public static @NotNull DirDiffSettings createSettings(@NotNull Dbms dbms1, @NotNull Dbms dbms2) {
    DirDiffSettings settings = new DirDiffSettings();
    settings.showSize = false;
    settings.showDate = false;
    settings.showCompareModes = false;
    settings.enableSyncActions = false;

    DefaultActionGroup options = new DefaultActionGroup(DatabaseBundle.message("action.options.text"), true);
    options.getTemplatePresentation().setIcon(AllIcons.General.GearPlain);

    addActionOption(settings, "IGNORE_ORDER", DatabaseBundle.message("action.ignore.order.text"), "alt O", options);
    addActionOption(settings, "IGNORE_CASE", DatabaseBundle.message("action.ignore.case.text"), "alt C", options);
    addActionOption(settings, "IGNORE_IMPLICIT_OBJECTS", DatabaseBundle.message("action.ignore.implicit.objects.text"), "alt I", options);
    addActionOption(settings, "IGNORE_SOURCE_CODE", DatabaseBundle.message("action.ignore.source.code.text"), "alt S", options);
    ScriptGenerator sg1 = ScriptGenerators.INSTANCE.forDbms(dbms1);
    ScriptGenerator sg2 = ScriptGenerators.INSTANCE.forDbms(dbms2);
    // The owner and definer toggles appear when either side's script generator supports the
    // option. Comparing a source whose generator supports IGNORE_OWNER with one whose generator
    // does not still shows the owner toggle.
    if (sg1.isOptionSupported(ScriptingOptionStatic.IGNORE_OWNER) || sg2.isOptionSupported(ScriptingOptionStatic.IGNORE_OWNER)) {
      addActionOption(settings, "PG_IGNORE_OWNER", DatabaseBundle.message("action.ignore.owner.text"), "alt W", options);
    }
    if (sg1.isOptionSupported(ScriptingOptionStatic.IGNORE_DEFINER) || sg2.isOptionSupported(ScriptingOptionStatic.IGNORE_DEFINER)) {
      addActionOption(settings, "MYSQL_IGNORE_DEFINER", DatabaseBundle.message("action.ignore.definer.text"), "alt D", options);
    }

    // The option group, a separator and the forward and backward migration actions become extra
    // toolbar actions of the diff.
    settings.addExtraAction(options);
    settings.addExtraAction(Separator.getInstance());
    settings.addExtraAction(new DbMigrationAction(DbMigrationAction.Direction.FORWARD));
    settings.addExtraAction(new DbMigrationAction(DbMigrationAction.Direction.BACKWARD));

    return settings;
  }

  /**
   * Stores the option's current value in customSettings under the same key the toggle action uses,
   * so the settings start out matching the toggle.
   */
  private static void addActionOption(DirDiffSettings settings, String key, @NlsActions.ActionText String text,
                                      String shortcut, DefaultActionGroup options) {
    settings.customSettings.put(key, DbDiffCheckOption.getOption(key));
    options.add(new DbDiffCheckOption(key, text, shortcut));
  }

  /**
   * Both sides must resolve to model elements. Each side is built with the other side as a
   * reference, so each alt model is set up for the opposite DBMS.
   */
  public static @Nullable Couple<DbDiffElement> createElements(DbElement e1, DbElement e2, DirDiffSettings settings) {
    BasicElement b1 = getElement(e1);
    BasicElement b2 = getElement(e2);
    if (b1 == null || b2 == null) return null;
    // when neither element is a container, compare their parents instead
    boolean stepUp = !DbDiffElement.isContainer(b1) && !DbDiffElement.isContainer(b2);
    DbDiffElement de1 = createElement(e1, settings, e2, stepUp);
    DbDiffElement de2 = createElement(e2, settings, e1, stepUp);
    if (de1 == null || de2 == null) return null;
    return Couple.of(de1, de2);
  }

  private static @Nullable BasicElement getElement(DbElement e) {
    // A data source stands for the root of its model, and only when that model is a BasicModel;
    // other elements use their delegate.
    if (e instanceof DbDataSource) {
      BasicModel model = ObjectUtils.tryCast(((DbDataSource)e).getModel(), BasicModel.class);
      return model == null ? null : model.getRoot();
    }
    return ObjectUtils.tryCast(e.getDelegate(), BasicElement.class);
  }

  /**
   * Returns null when the element has no model element or its alt model cannot receive a matching
   * element.
   */
  public static @Nullable DbDiffElement createElement(DbElement element, DirDiffSettings settings, DbElement other, boolean stepUp) {
    BasicElement e = getElement(element);
    if (e == null) return null;
    // With stepUp the diff covers the parent, while the DbDiffRoot is still given the requested
    // element e.
    BasicElement realRoot = stepUp && e.getParent() != null ? e.getParent() : e;
    // The root records its own data source, the settings and the DBMS of the opposite side.
    DbDiffRoot root = new DbDiffRoot(element.getDataSource(), settings, DbImplUtilCore.getDbms(other), e);
    BasicModElement altElement = createAltElement(root.getAltModel(), realRoot);
    return altElement == null ? null : new DbDiffElement(root, realRoot, altElement);
  }

  /**
   * Both lists must be non-empty, since the first entries are read directly; showDiff2 returns
   * early on an empty list before calling this method.
   */
  public static @Nullable Couple<DbDiffElement>createElementsWithMultipleRoots(List<DbElement>fromRoots, List<DbElement> toRoots, DirDiffSettings settings){
    //those roots are supposed to have the same parent
    DbElement fromE = fromRoots.get(0);
    DbElement toE = toRoots.get(0);

    DbElement fromRealParent = fromE.getParent();
    DbElement toRealParent = toE.getParent();
    // A first element with no parent on either side falls back to the plain pair comparison of the
    // two first elements, and the other roots are not used.
    if(fromRealParent == null || toRealParent == null){
      return createElements(fromE, toE, settings);
    }else{
      Dbms fromDbms = DbImplUtilCore.getDbms(fromRealParent);
      Dbms toDbms = DbImplUtilCore.getDbms(toRealParent);
      // Each side receives the opposite side's DBMS, as createElements does through its other
      // argument.
      DbDiffElement from = createElementWithMultipleRoots(settings, fromRealParent, fromRoots, toDbms);
      DbDiffElement to = createElementWithMultipleRoots(settings, toRealParent, toRoots, fromDbms);
      if(from == null || to == null) {
        return null;
      }
      return Couple.of(from, to);
    }
  }

  /**
   * The diff covers the shared parent realRoot, while the DbDiffRoot is told which of its children
   * were requested.
   */
  public static @Nullable DbDiffElement createElementWithMultipleRoots(DirDiffSettings settings, DbElement realRoot, List<DbElement> requestedElements, Dbms otherDbms){
    BasicElement realRootBasicElement = getElement(realRoot);
    if(realRootBasicElement == null) { return null;}
    List<BasicElement> requestedBasicElements = ContainerUtil.map(requestedElements, e -> getElement(e));
    DbDiffRoot root = new DbDiffRoot(realRoot.getDataSource(), settings, otherDbms, requestedBasicElements);
    BasicModElement altElement = createAltElement(root.getAltModel(), realRootBasicElement);
    return altElement == null ? null : new DbDiffElement(root, realRootBasicElement, altElement);
  }

  /**
   * Maps e's meta object to the closest meta object of the alt model. It then creates a matching
   * empty element chain inside one modify call. A Ref carries the result out of the lambda.
   */
  public static BasicModElement createAltElement(@NotNull BasicModModel model, BasicElement e) {
    BasicMetaObject<?> meta = model.getMetaModel().findBestMetaObject(e.getMetaObject());
    if (meta == null) return null;
    Ref<BasicModElement> res = Ref.create();
    model.modify(BasicModRoot.class, r -> {
      res.set(instantiate(r, meta));
      // When no chain could be built, the root's children are dropped so the alt model is left
      // without a partial chain.
      if (res.isNull()) {
        BasicModMixinElement.dropChildren(r);
      }
    });
    return res.get();
  }

  /**
   * Recurses up the meta parents until it reaches the root's kind, then creates one new child per
   * level on the way back down. For a chain root, schema, table it first creates the schema under
   * the root and then the table inside that schema. Null results when the chain never reaches the
   * root kind or a parent has no family for the next kind.
   */
  private static @Nullable BasicModElement instantiate(@NotNull BasicModRoot root, @NotNull BasicMetaObject<?> meta) {
    if (meta.kind == root.getKind()) return root;
    BasicMetaObject<?> p = meta.getParent();
    BasicModElement parent = p == null ? null : instantiate(root, p);
    ModFamily<?> family = parent == null ? null : parent.familyOf(meta.kind);
    return family == null ? null : (BasicModElement)family.createNewOne();
  }

  private static @Nullable DbElement getSingleElement(AnActionEvent e) {
    PsiElement[] elements = e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY);
    // Only an array of exactly one PSI element that is a DbElement gives a result.
    return elements == null || elements.length != 1 ? null : ObjectUtils.tryCast(elements[0], DbElement.class);
  }

  /**
   * Runs the comparison configured by a DDL mapping for the one selected data source, without a
   * chooser.
   */
  public static class Configured extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      Couple<List<DbElement>> elements = getConfiguredElements(e);
      DbElement f = elements == null ? null : ContainerUtil.getFirstItem(elements.first);
      DbElement s = elements == null ? null : ContainerUtil.getFirstItem(elements.second);
      if (elements != null && f != null && s != null) {
        DbDataSource ds = ObjectUtils.tryCast(getSingleElement(e), DbDataSource.class);
        // The side that is not the selected data source is named in the text. The mapped-to
        // wording is used when that side is a local source, the mapped-from wording otherwise.
        DbDataSource other = (f.getDataSource() == ds ? s : f).getDataSource();
        if (other.getDelegate() instanceof LocalDataSource) {
          e.getPresentation().setText(DatabaseBundle.message("action.apply.mapped.to.text", other.getName()));
        }
        else {
          e.getPresentation().setText(DatabaseBundle.message("action.apply.mapped.from.text", other.getName()));
        }
      }
      // Enablement follows only whether a mapping was found, even when one side's list is empty
      // and showDiff2 would then do nothing.
      e.getPresentation().setEnabledAndVisible(elements != null);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Couple<List<DbElement>> elements = getConfiguredElements(e);
      if (elements != null) {
        showDiff2(elements.first, elements.second);
      }
    }

    private static @Nullable Couple<List<DbElement>> getConfiguredElements(AnActionEvent e) {
      PsiElement[] elements = e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY);
      if (elements == null) return null;
      // Needs exactly one selected PSI element that is a data source.
      if (elements.length == 1 && elements[0] instanceof DbDataSource) {
        return configuredMapping((DbDataSource)elements[0]);
      }
      return null;
    }
  }

  /**
   * Finds the DDL mapping that has a scope and names this source as either its data source or its
   * DDL source. single() yields null unless exactly one mapping matches.
   */
  private static Couple<List<DbElement>> configuredMapping(DbDataSource dataSource) {
    String uniqueId = dataSource.getUniqueId();

    DdlMapping mapping = DdlMappingsManager.getInstance(dataSource.getProject())
      .iterateMappings()
      .filter(o -> {
        DdlMapping m = o;
        return m.getScope() != null && (m.isDataSourceId(uniqueId) || m.isDdlDataSourceId(uniqueId));
      })
      .single();
    if (mapping == null) return null;
    DbPsiFacade facade = DbPsiFacade.getInstance(dataSource.getProject());
    DbDataSource lds = facade.findDataSource(mapping.getDataSourceId());
    DbDataSource sqlDs = facade.findDataSource(mapping.getDdlDataSourceId());
    // Both mapped sources must resolve in the project, or no comparison is offered.
    if (lds == null || sqlDs == null) return null;
    return configuredMapping(lds, sqlDs, mapping.getScope());
  }

  /**
   * The scope filters only the live source's namespaces, while the DDL source contributes all of
   * its own. The first list is the DDL side, so the diff runs from the DDL source to the live one.
   */
  private static @NotNull Couple<List<DbElement>> configuredMapping(
    DbDataSource lds, DbDataSource sqlDs, TreePattern scope
  ) {
    JBIterable<BasicNamespace> ldsRoot = toSingle(DbImplUtilCore.getNamespaces(lds, scope));
    JBIterable<BasicNamespace> sqlRoot = toSingle(DbImplUtilCore.getNamespaces(sqlDs, null));
    // Both roots are brought to the same depth. If the live roots are at depth 3 and the DDL roots
    // at depth 2, d is 1 and each live root is replaced by its offset-1 parent.
    int d = getDepth(ldsRoot.first()) - getDepth(sqlRoot.first());
    if (d < 0) sqlRoot = sqlRoot.map(ns -> offset(ns, -d));
    else if (d > 0) ldsRoot = ldsRoot.map(ns -> offset(ns, d));
    JBIterable<DbElement> dbSqlRoot = sqlRoot.filterMap(ns -> sqlDs.findElement(ns));
    JBIterable<DbElement> dbLdsRoot = ldsRoot.filterMap(ns -> lds.findElement(ns));
    // When either side finds no elements, the two whole data sources are compared instead.
    if (dbSqlRoot.isEmpty() || dbLdsRoot.isEmpty()) {
      return Couple.of(Collections.singletonList(sqlDs), Collections.singletonList(lds));
    }
    return Couple.of(dbSqlRoot.toList(), dbLdsRoot.toList());
  }

  private static @Nullable BasicNamespace offset(BasicNamespace root1, int d) {
    // Picks entry d of the namespace's parent chain; it yields null when that entry is not a
    // namespace.
    return ObjectUtils.tryCast(DasUtil.dasParents(root1).get(d), BasicNamespace.class);
  }

  /**
   * Reduces a set of namespaces to roots of equal depth that share a single parent, so the result
   * can serve as the children of one diff root.
   */
  private static @NotNull JBIterable<BasicNamespace> toSingle(@NotNull JBIterable<BasicNamespace> nsp) {
    if (nsp.isEmpty()) return nsp;
    JBIterable<BasicNamespace> aligned = alignDepth(nsp);
    return toSingleParentAligned(aligned);
  }

  private static @NotNull JBIterable<BasicNamespace> alignDepth(@NotNull JBIterable<BasicNamespace> nsp) {
    // Every namespace deeper than the shallowest one is replaced by its ancestor at that depth.
    // The LinkedHashSet merges duplicates and keeps the first-seen order.
    int d = nsp.map(ns -> getDepth(ns)).reduce(Math::min);
    return nsp
      .filterMap(ns -> offset(ns, getDepth(ns) - d))
      .collect(new LinkedHashSet<>());
  }

  private static int getDepth(BasicNamespace n) {
    return DasUtil.dasParents(n).size();
  }

  /**
   * Gathers the distinct namespace parents. If more than one remains, it repeats one level up;
   * schemas under two different databases give way to those two databases.
   */
  private static @NotNull JBIterable<BasicNamespace> toSingleParentAligned(@NotNull JBIterable<BasicNamespace> nsp) {
    if (nsp.isEmpty()) return nsp;
    JBIterable<BasicNamespace> parents = nsp
      .map(ns -> ((BasicElement)ns).getParent())
      .filter(BasicNamespace.class).collect(new LinkedHashSet<>());
    // take(2) is enough to tell one parent from several. Non-namespace parents are filtered out,
    // so at the top the set shrinks to zero or one and the recursion stops.
    if (parents.take(2).size() > 1) return toSingleParentAligned(parents);
    return nsp;
  }

  /**
   * Each side is first pushed down its single-child chain. e1 then climbs back up its own chain
   * until some level has a kind also found on e2's chain, and e2 is replaced by that element.
   */
  private static @Nullable Pair<DbElement, DbElement> alignElements(@Nullable DbElement e1, @Nullable DbElement e2) {
    if (e1 == null || e2 == null) return null;
    Map<ObjectKind, DbElement> possible1 = new HashMap<>();
    Map<ObjectKind, DbElement> possible2 = new HashMap<>();
    e1 = fillPossible(e1, o -> possible1.put(o.getKind(), o));
    e2 = fillPossible(e2, o -> possible2.put(o.getKind(), o));
    while (true) {
      DbElement same = possible2.get(e1.getKind());
      if (same != null) {
        e2 = same;
        break;
      }
      DbElement p = e1.getParent();
      // Climbing stops at the first parent outside e1's collected chain, so e1 never rises above
      // the element originally selected.
      if (p == null || !possible1.containsKey(p.getKind())) break;
      e1 = p;
    }
    // Returns null when no shared kind was found or the match is a table child, since such pairs
    // are not compared by this action.
    if (e1.getKind() != e2.getKind()) return null;
    if (e1.getDelegate() instanceof DasTableChild) return null;
    return Pair.create(e1, e2);
  }

  /**
   * When getParentOfKind finds no schema for el, it walks down while each level has a single
   * child, reporting every element and stopping after a schema. It returns the deepest one
   * reached; otherwise it reports and returns el alone.
   */
  private static DbElement fillPossible(@NotNull DbElement el, @NotNull Consumer<DbElement> consumer) {
    if (DasUtil.getParentOfKind(el, ObjectKind.SCHEMA, true) == null) {
      for (DbElement tmp = el;
           tmp != null; tmp = tmp.getKind() == ObjectKind.SCHEMA ? null : tmp.getDasChildren(null).single()) {
        consumer.accept(tmp);
        el = tmp;
      }
    }
    else {
      consumer.accept(el);
    }
    return el;
  }
}
