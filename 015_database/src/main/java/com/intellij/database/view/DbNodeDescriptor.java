/*
 * Builds the database tree's node labels. updatePresentation clears a PresentationData, then adds
 * in a fixed order the icon, the styled primary text, decorations, per-kind extras, the namespace
 * chooser link, the child count, and the linked data source or the comment/details part. A
 * MiniContext is passed through these helpers so that at most one number is shown. Other helpers
 * map tree nodes to PSI elements, virtual files and navigatables. A per-project cache service
 * validates data sources on a background executor, invalidates entries when data sources change,
 * and repaints the view when a result arrives.
 */
package com.intellij.database.view;

import com.intellij.database.BasicModelRegistry;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.DbModelRegistry;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverClasspathManager;
import com.intellij.database.dataSource.LinkedDataSourceHelper;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.database.dataSource.srcStorage.DbSrcChangesTracker;
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem;
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystemCore;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.dataSource.validation.DatabaseConfigValidator;
import com.intellij.database.explorer.forest.DvFolder;
import com.intellij.database.explorer.structure.DbTreeNodeDecoration;
import com.intellij.database.explorer.structure.DvErsatzFamilyNode;
import com.intellij.database.explorer.structure.DvHostNode;
import com.intellij.database.explorer.structure.DvTreeFilesLayer;
import com.intellij.database.explorer.structure.DvTreeImplantingLayer;
import com.intellij.database.explorer.structure.DvTreeLayoutLayer;
import com.intellij.database.explorer.structure.DvTreeStructure;
import com.intellij.database.explorer.structure.DvViewOptions;
import com.intellij.database.introspection.DBIntrospectorFeatures;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicMultiLevelIntrospectableArea;
import com.intellij.database.model.basic.BasicMultiLevelObject;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicNamespaceOwner;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.families.FamilyWithId;
import com.intellij.database.model.families.HostFamily;
import com.intellij.database.model.properties.Level;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternUtils;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.UIUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holder of static helpers only. Every change goes into the PresentationData the caller passes in,
 * so the caller owns the presentation and decides when it is shown.
 */
public final class DbNodeDescriptor {
  /**
   * The three link styles derive from the small grayed attributes by OR-ing extra style bits onto
   * the base style, and the null colors passed to derive keep the base colors. All three carry the
   * 0x200 bit, which addSpaceDelimiter uses to skip link fragments.
   */
  public static final SimpleTextAttributes REGULAR_LINK_ATTRS =
    SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES.derive(SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES.getStyle() | 0x200 | 0x800, null, null, null);
  public static final SimpleTextAttributes INACTIVE_LINK_ATTRS =
    SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES.derive(SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES.getStyle() | 0x200, null, null, null);
  /**
   * The active variant adds one more bit to the inactive style and switches to the label
   * foreground color, so the link under the mouse looks different from idle links.
   */
  public static final SimpleTextAttributes ACTIVE_LINK_ATTRS =
    INACTIVE_LINK_ATTRS.derive(INACTIVE_LINK_ATTRS.getStyle() | 0x400, UIUtil.getLabelForeground(), null, null);

  public final static Logger ourLogger = Logger.getInstance(DbNodeDescriptor.class);

  /**
   * Primary text longer than this many characters is shortened with an ellipsis in
   * setNodePrimaryText.
   */
  static final int nodeNameLimit = 80;

  /**
   * One-character delimiter placed between label parts. addSpaceDelimiter compares the last
   * character of the text against it so the delimiter is never doubled.
   */
  static final String spaceDelimiter = "\u2002";

  /**
   * Scratch state for one updatePresentation run. countShown becomes true once namespace counters,
   * the chooser placeholder or a positive child count has been written, and the child count step
   * is then skipped. The private constructor means only this class creates it.
   */
  public static class MiniContext {
    boolean countShown = false;

    private MiniContext() { }
  }

  /**
   * Rebuilds the presentation from scratch, so calling it again on the same PresentationData does
   * not pile up text. The order matters because delimiters and tooltips depend on what is already
   * present. For example, a data source node gets its primary text, then its connection tooltip
   * and namespace link, and then a child count only if no counter was already shown.
   */
  public static void updatePresentation(@NotNull PresentationData presentation,
                                        @NotNull BasicNode node,
                                        @NotNull Project project,
                                        @NotNull DvViewOptions viewOptions,
                                        @NotNull DvTreeStructure treeStructure,
                                        @Nullable BasicNode componentUnderMouse,
                                        boolean showCount,
                                        boolean appendNamespaceChooserLink) {
    // Clearing happens before the disposed check, so a disposed project leaves an empty
    // presentation instead of stale text.
    presentation.clear();
    if (project.isDisposed()) {
      // intended to do nothing
      return;
    }

    final MiniContext mc = new MiniContext();
    final @Nullable BasicModel model = node.getModel();
    // Nodes without a model fall back to the unknown DBMS, which still drives the feature check,
    // the linked data source helper and the description service below.
    final @NotNull Dbms dbms = model != null ? model.getDbms() : Dbms.UNKNOWN;
    final boolean supportsMultilevelIntrospection = DBIntrospectorFeatures.supportsMultilevelIntrospection(dbms);

    final @Nullable RawDataSource dataSource = DbNodeDescriptorHelper.getDataSourceForTopNode(node);

    final @Nullable Icon nodeIcon = DbNodeDescriptorHelper.getNodeIcon(project, node);
    presentation.setIcon(nodeIcon);

    // A missing decoration is treated as plain, so the style code later can read isDimmed without
    // null checks.
    DbTreeNodeDecoration decoration = treeStructure.decorationOf(node);
    if (decoration == null) {
      decoration = DbTreeNodeDecoration.PLAIN;
    }

    @Nls @NotNull String nodeText = DbNodeDescriptorHelper.getNodePrimaryText(node, treeStructure);

    setNodePrimaryText(presentation, project, viewOptions, node, nodeText, decoration, dataSource);

    // 2. add additional decorations
    DbNodeDescriptorHelper.decorateNode(presentation, node, decoration, viewOptions);

    // 3. show additional presentation info
    if (node instanceof DataSourceNode dsn) {
      updatePresentationForDataSource(presentation, dsn, project, mc, viewOptions, componentUnderMouse, appendNamespaceChooserLink);
      // Level icons need both the view option and DBMS support for multi-level introspection.
      if (viewOptions.getWithIntrospectionLevels() && supportsMultilevelIntrospection) {
        DbNodeDescriptorHelper.addLevelIcon(presentation, dsn);
      }
    }
    else if (node instanceof BasicMultiLevelIntrospectableArea area) {
      if (viewOptions.getWithIntrospectionLevels() && supportsMultilevelIntrospection) {
        DbNodeDescriptorHelper.addLevelIcon(presentation, area, dataSource);
      }
    }
    else if (node instanceof BasicMultiLevelObject mlObject) {
      // Objects whose maximum detail level is not above L1 get no detail icon, even when the
      // option is on.
      if (viewOptions.getWithDetailLevels() && supportsMultilevelIntrospection && mlObject.getMaxDetailsLevel().level > Level.L1.level) {
        Level levelDetails = mlObject.getEffectiveDetailsLevel();
        DbNodeDescriptorHelper.addDetailsLevelIcon(presentation, levelDetails);
      }
    }
    else if (node instanceof DvTreeLayoutLayer.EmptyScopeLeaf leaf) {
      // This call clears the presentation and rewrites it, so the icon and primary text written
      // above are replaced by the empty-scope message and the chooser placeholder.
      updatePresentationForEmptyScopeLeaf(presentation, leaf, mc, componentUnderMouse);
    }
    else if (node instanceof DvTreeImplantingLayer.ImplantedNode implantedNode) {
      implantedNode.updatePresentation(project, presentation, treeStructure, viewOptions);
    }

    if (node instanceof BasicNamespaceOwner && appendNamespaceChooserLink) {
      // This is a reference comparison: the link is drawn active only when this exact node is
      // under the mouse.
      boolean activate = node == componentUnderMouse;
      // No link is added when the owner has no model or no local data source. In that case
      // countShown stays false and the child count can still appear.
      appendNamespaceChooserLinkWithCounters(presentation, (BasicNamespaceOwner)node, project, mc, activate);
    }

    if (node instanceof DvTreeFilesLayer.QueryFile queryFile) {
      presentation.addText(queryFile.getDisplayPath(), SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES);
    }

    // Skipped once a namespace counter or placeholder has set countShown, so a node never shows
    // two numbers.
    if (showCount && !mc.countShown) {
      showCount(presentation, node, treeStructure, mc, viewOptions);
    }

    if (node instanceof BasicElement element) {
      // For an element of the DBMS's linked data source kind, an arrow and the linked data source
      // name take the place of the comment or details part. The early return happens only when the
      // linked data source resolves; otherwise the normal additions below are appended.
      LinkedDataSourceHelper helper = LinkedDataSourceHelper.of(dbms);
      if (helper != null &&
          element.getKind() == helper.getLinkedDataSourceKind() && updateLinkObjectPresentation(presentation, element, treeStructure)) {
        return;
      }
    }

    if (node instanceof BasicElement element) {
      final DescriptionService descriptionService = ModelFacade.forDbms(dbms).getDescriptionService();
      updatePresentationAdditions(presentation, element, project, descriptionService, viewOptions);
    }
  }

  /**
   * Reads the linked data source id that the local data source stores under this element's object
   * path, then resolves it through the PSI facade. Returns false when the data source is not local
   * or the id does not resolve, and the caller then falls back to the normal additions.
   */
  private static boolean updateLinkObjectPresentation(@NotNull PresentationData presentation,
                                                      @NotNull BasicElement element,
                                                      @NotNull DvTreeStructure treeStructure) {
    final RawDataSource ds = treeStructure.getContext().modelRegistry.getDataSource(element);
    final LocalDataSource dsLocal = DbImplUtilCore.getMaybeLocalDataSource(ds);
    if (dsLocal == null) return false;
    ObjectPath path = ObjectPaths.of(element);
    String linkedId = dsLocal.getLinkedDataSourceIds().get(path);
    final Project project = treeStructure.getContext().project;
    final DbDataSource dsLinked = DbPsiFacade.getInstance(project).findDataSource(linkedId);
    if (dsLinked == null) return false;
    presentation.addText(DbPresentation.arrow() + " " + dsLinked.getName(), DbPresentationCore.Attributes.BOLD_INFO_ATTRS);
    return true;
  }

  /**
   * Adapter that only reorders arguments for the public overload.
   */
  private static void updatePresentationAdditions(@NotNull PresentationData presentation,
                                                  @NotNull BasicElement element,
                                                  @NotNull Project project,
                                                  @NotNull DescriptionService descriptionService,
                                                  @NotNull DvViewOptions viewOptions) {
    updatePresentationAdditions(project, presentation, element, descriptionService, viewOptions);
  }

  /**
   * In details mode the DBMS description service appends its own fragments. In comments mode a
   * delimiter and the comment text follow instead. In both modes a non-empty comment is also put,
   * XML-escaped inside pre tags, at the front of the tooltip.
   */
  public static void updatePresentationAdditions(@NotNull Project project,
                                                 @NotNull PresentationData presentation,
                                                 @NotNull BasicElement element,
                                                 @NotNull DescriptionService descriptionService,
                                                 @NotNull DvViewOptions viewOptions) {
    final boolean commentsMode = viewOptions.getWithCommentsNotDetails();
    final boolean detailsMode = !commentsMode;

    // The comment is never null here and is capped at 2000 characters by adjustCommentString.
    final String comment = adjustCommentString(element.getComment());
    final boolean hasComment = StringUtil.isNotEmpty(comment);

    if (detailsMode) {
      descriptionService.updatePresentation(project, element, viewOptions, presentation);
    } else {
      addSpaceDelimiter(presentation);
      presentation.addText(comment, SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES);
    }
    if (hasComment) {
      addTooltip(presentation, true, "<pre>" + StringUtil.escapeXmlEntities(comment) + "</pre>");
    }
  }

  /**
   * Adds data source extras after the primary text: the active connection info is appended to the
   * tooltip, the namespace counter link is optionally added, and then the comment is handled.
   * Unlike the element path, the comment text appears only when non-empty and only in comments
   * mode. Its tooltip goes in front of any earlier tooltip, for example before the connection
   * info.
   */
  public static void updatePresentationForDataSource(@NotNull PresentationData presentation,
                                                     @NotNull DataSourceNode dsn,
                                                     @NotNull Project project,
                                                     @NotNull MiniContext mc,
                                                     @NotNull DvViewOptions viewOptions,
                                                     @Nullable BasicNode componentUnderMouse, boolean appendNamespaceChooserLink) {
    if (project.isDisposed()) {
      // intended to do nothing
      return;
    }

    if (dsn.dataSource instanceof LocalDataSource localDs) {
      // Only local data sources have connection info, and a null result adds nothing.
      DbActiveConnectionInfoProvider.ConnectionInfo info = DbActiveConnectionInfoProviders.getActiveConnectionInfo(localDs, project);
      if (info != null) {
        addTooltip(presentation, false, info.tooltip);
      }
    }

    final boolean commentsMode = viewOptions.getWithCommentsNotDetails();
    String comment = adjustCommentString(dsn.dataSource.getComment());

    final boolean activate = dsn == componentUnderMouse;
    if (appendNamespaceChooserLink) {
      // Counts come from the node's own model root and local data source, and the link is left out
      // when either is missing.
      appendNamespaceChooserLinkWithCounters(presentation, dsn, mc, activate);
    }

    if (StringUtil.isNotEmpty(comment)) {
      addTooltip(presentation, true, "<pre>" + StringUtil.escapeXmlEntities(comment) + "</pre>");
      if (commentsMode) {
        addSpaceDelimiter(presentation);
        presentation.addText(comment, SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES);
      }
    }
  }

  /**
   * Writes the main label in three parts: an optional grayed schema prefix for minor objects, the
   * possibly shortened name in a style built from statuses, options and file changes, and a
   * trailing delimiter that keeps later fragments apart.
   */
  private static void setNodePrimaryText(@NotNull PresentationData presentation,
                                         @NotNull Project project,
                                         @NotNull DvViewOptions viewOptions,
                                         @NotNull BasicNode node,
                                         @NotNull @Nls String nodeText,
                                         @NotNull DbTreeNodeDecoration decoration,
                                         @Nullable RawDataSource dataSource) {
    if (node instanceof BasicMinorObject minorObj) {
      final BasicModel model = minorObj.getModel();
      final Dbms dbms = model != null ? model.getDbms() : Dbms.UNKNOWN;
      final DescriptionService service = ModelFacade.forDbms(dbms).getDescriptionService();
      final String schemaName = service.getMinorObjectSchemaName(minorObj);
      // The prefix appears only when the description service returns a schema name. For example,
      // schema sales gives "(sales.)" followed by one separator character before the object name.
      if (schemaName != null) {
        final String schemaString = "(" + schemaName + ".)\u2009";
        presentation.addText(schemaString, SimpleTextAttributes.GRAYED_ATTRIBUTES);
      }
    }

    // Empty names show the unnamed placeholder instead of a blank label.
    String theText = StringUtil.isEmpty(nodeText) ? DbPresentation.UNNAMED : nodeText;
    if (theText.length() > nodeNameLimit) {
      // For example, a 120-character name exceeds the limit of 80 and is cut with an ellipsis to
      // fit, keeping its last 10 characters visible.
      theText = StringUtil.shortenTextWithEllipsis(theText, nodeNameLimit, 10, true);
    }
    presentation.setPresentableText(theText);

    // The status style is computed first; the branches below may replace it or merge into it.
    SimpleTextAttributes style = handleStatuses(project, presentation, node, dataSource, decoration, viewOptions);

    final boolean decorateForestBold = viewOptions.getDecorateForestBold();
    // With bold forest decoration, folders get bold gray and lose the status style entirely, while
    // data source nodes keep their status color and waves and only gain bold through merge.
    if (node instanceof DvFolder) {
      if (decorateForestBold) style = new SimpleTextAttributes(SimpleTextAttributes.STYLE_BOLD, JBColor.GRAY);
    } else if (node instanceof DataSourceNode) {
      if (decorateForestBold) {
        final SimpleTextAttributes bold = new SimpleTextAttributes(SimpleTextAttributes.STYLE_BOLD, style.getFgColor());
        style = SimpleTextAttributes.merge(style, bold);
      }
    } else if (node instanceof DasObject) {
      // Only model objects that are neither folders nor data source nodes get file-status
      // coloring.
      style = handleModified(project, (DasObject)node, style);
    }

    presentation.addText(theText, style);

    addSpaceDelimiter(presentation);
  }

  public static void updatePresentationForEmptyScopeLeaf(@NotNull PresentationData presentation,
                                                         @NotNull DvTreeLayoutLayer.EmptyScopeLeaf leaf,
                                                         @NotNull MiniContext mc,
                                                         @Nullable BasicNode componentUnderMouse) {
    final ObjectKind leafKind = leaf.getLeafKind();
    updatePresentationForEmptyScopeLeaf(presentation, leaf, leafKind, mc, componentUnderMouse);
  }

  /**
   * Clears everything added before, then writes a gray message with the plural kind name, two
   * spaces and a placeholder chooser link. The leaf is compared with the node under the mouse by
   * reference.
   */
  private static void updatePresentationForEmptyScopeLeaf(@NotNull PresentationData presentation,
                                                          @NotNull Object leaf,
                                                          @NotNull ObjectKind leafKind,
                                                          @NotNull MiniContext mc,
                                                          @Nullable BasicNode componentUnderMouse) {
    presentation.clear();
    presentation.addText(
      DatabaseBundle.message("label.no.schemas.selected", leafKind.getPluralPresentableName()), SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES
    );
    presentation.addText("  ", SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES);
    boolean activate = leaf == componentUnderMouse;
    appendNamespaceChooserLinkWithoutCounters(presentation, mc, activate);
  }

  /**
   * Colors an object by the status of its source file. This applies only to source-aware objects
   * whose data source and source file are both found; any missing step returns the style
   * unchanged. Passing -1 as the style to derive keeps the current style bits and replaces only
   * the foreground color.
   */
  private static SimpleTextAttributes handleModified(Project project, DasObject element, SimpleTextAttributes style) {
    BasicSourceAware sa = ObjectUtils.tryCast(element, BasicSourceAware.class);
    DbDataSource dataSource = sa == null ? null : project.getService(DbModelRegistry.class).findDbDataSource(sa);
    VirtualFile file = dataSource == null ? null : DbSrcUtils.findDbSrcFile(dataSource, sa, false);
    FileStatus status = file == null ? null : DbSrcChangesTracker.getFileStatuses().getStatus(file).getStatus();
    return status == null ? style : style.derive(-1, status.getColor(), null, null);
  }

  /**
   * Null comments become empty strings so callers can test them with isNotEmpty. Longer comments
   * are cut to 2000 characters with an ellipsis and no kept suffix.
   */
  public static @NotNull String adjustCommentString(@Nullable String comment) {
    return comment == null ? "" : StringUtil.shortenTextWithEllipsis(comment, 2000, 0, true);
  }

  private static void appendNamespaceChooserLinkWithCounters(@NotNull PresentationData presentation,
                                                             @NotNull BasicNamespaceOwner namespaceOwner,
                                                             @NotNull Project project,
                                                             @NotNull MiniContext mc,
                                                             boolean activate) {
    Couple<Integer> counters = countNamespaces(namespaceOwner, project);
    if (counters == null) return;
    appendNamespaceChooserLinkWithCounters(presentation, counters, mc, activate);
  }

  private static void appendNamespaceChooserLinkWithCounters(@NotNull PresentationData presentation,
                                                             @NotNull DataSourceNode dsn,
                                                             @NotNull MiniContext mc,
                                                             boolean activate) {
    BasicRoot root = dsn.getModelRoot();
    LocalDataSource ds = dsn.getLocalDataSource();
    if (root == null || ds == null) return;
    Couple<Integer> counters = countNamespaces(root, ds);
    appendNamespaceChooserLinkWithCounters(presentation, counters, mc, activate);
  }

  /**
   * Formats the counters. Both zero gives the placeholder "  ...  ", differing values use the
   * bundle's fraction message, and equal values show one number. For example, 3 enabled of 10
   * produces the fraction text for 3 and 10, while 5 of 5 produces " 5 ". countShown is set in
   * every case.
   */
  private static void appendNamespaceChooserLinkWithCounters(@NotNull PresentationData presentation,
                                                             @NotNull Couple<Integer> counters,
                                                             @NotNull MiniContext mc,
                                                             boolean activate) {
    int enabled = counters.first;
    int total = counters.second;
    String text = enabled == 0 && total == 0 ? "  ...  " :
                  enabled != total
                  ? " " + DatabaseBundle.message("namespace.fraction", enabled, total) + " "
                  : " " + enabled + " ";
    appendNamespaceChooserLink(presentation, activate, text);
    mc.countShown = true;
  }

  /**
   * Placeholder link used when no counters exist. It still marks countShown, so no child count
   * follows it.
   */
  private static void appendNamespaceChooserLinkWithoutCounters(PresentationData presentation, @NotNull MiniContext mc, boolean activate) {
    appendNamespaceChooserLink(presentation, activate, "  ...  ");
    mc.countShown = true;
  }

  private static void appendNamespaceChooserLink(PresentationData presentation, boolean activate, @NlsContexts.Label String text) {
    presentation.addText(text, activate ? ACTIVE_LINK_ATTRS : INACTIVE_LINK_ATTRS);
  }

  /**
   * Goes from the owner's model to its local data source through the basic model registry, and
   * returns null when either is missing.
   */
  private static @Nullable Couple<Integer> countNamespaces(@NotNull BasicNamespaceOwner namespaceOwner, @NotNull Project project) {
    final BasicModelRegistry registry = BasicModelRegistry.instance();
    final BasicModel model = namespaceOwner.getModel();
    if (model == null) return null;
    final LocalDataSource ds = registry.getLocalDataSource(model);
    if (ds == null) return null;
    return countNamespaces(namespaceOwner, ds);
  }

  /**
   * Counts against the data source's introspection scope. The formatter above reads first as
   * enabled and second as total.
   */
  private static @NotNull Couple<Integer> countNamespaces(@NotNull BasicNamespaceOwner namespaceOwner, @NotNull LocalDataSource dataSource) {
    final TreePattern scope = dataSource.getIntrospectionScope();
    return TreePatternUtils.countNamespaces(namespaceOwner, scope);
  }

  /**
   * Appends the delimiter unless the text already ends with whitespace or the delimiter. The last
   * fragment is ignored when its style has the 0x200 bit shared by the link attributes, and also
   * when it is empty or there are no fragments. In those cases c stays the zero character, which
   * is not whitespace, so the delimiter is added. Example: after "users" it is appended; after
   * text ending in a space it is not.
   */
  public static void addSpaceDelimiter(PresentationData presentation) {
    char c = '\0';
    List<PresentableNodeDescriptor.ColoredFragment> fragments = presentation.getColoredText();
    int fragmentsCnt = fragments.size();
    final PresentableNodeDescriptor.ColoredFragment lastFragment = fragmentsCnt > 0 ? fragments.get(fragmentsCnt - 1) : null;
    if (lastFragment != null && (lastFragment.getAttributes().getStyle() & 0x200) == 0) {
      String lastFragmentText = lastFragment.getText();
      if (!lastFragmentText.isEmpty()) {
        c = lastFragmentText.charAt(lastFragmentText.length() - 1);
      }
    }
    if (!Character.isWhitespace(c) && c != spaceDelimiter.charAt(0)) {
      presentation.addText(spaceDelimiter, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
  }

  /**
   * Elements and data source nodes get computed status styles, and every other node gets regular
   * attributes. Only the data source branch also adds tooltips.
   */
  private static SimpleTextAttributes handleStatuses(@NotNull Project project,
                                                     @NotNull PresentationData presentation,
                                                     @NotNull BasicNode node,
                                                     @Nullable RawDataSource dataSource,
                                                     @NotNull DbTreeNodeDecoration decoration,
                                                     @NotNull DvViewOptions viewOptions) {
    if (node instanceof BasicElement element) {
      return handleStatusesOfElement(element, dataSource, decoration, viewOptions);
    }
    else if (node instanceof DataSourceNode dsn) {
      return handleStatusesOfDataSource(project, presentation, dsn, decoration);
    }
    else {
      return SimpleTextAttributes.REGULAR_ATTRIBUTES;
    }
  }

  /**
   * Combines validation problems, missing driver files, open connections and linked-source usages
   * into one style plus tooltips. Validation problems are consulted only when the model root has
   * children, so an empty model never shows validation waves.
   */
  private static SimpleTextAttributes handleStatusesOfDataSource(@NotNull Project project,
                                                                 @NotNull PresentationData presentation,
                                                                 @NotNull DataSourceNode dsn,
                                                                 @NotNull DbTreeNodeDecoration decoration) {
    boolean hasErrors = false;
    boolean hasWarnings = false;

    LocalDataSource lds = dsn.getLocalDataSource();
    final BasicModel model = dsn.getModel();
    boolean hasModel = model != null && model.getRoot().hasChildren();
    if (hasModel) {
      // Returns whatever the cache holds at that moment, which starts as an empty set. The view is
      // repainted once a validation result arrives.
      Set<DataSourceProblem> problems = DataSourceProblemCache.getDataSourceProblems(project, dsn.dataSource);
      for (DataSourceProblem problem: problems) {
        switch (problem.getLevel()) {
          case WARNING -> hasWarnings = true;
          case ERROR -> hasErrors = true;
        }
      }
    }

    boolean connected = lds != null && DbImplUtil.isConnected(project, lds);
    // -1 marks a disconnected source and suppresses the connection tooltip below, while a
    // connected source with zero connections still gets one.
    int connectionCount = connected ? DbImplUtil.getActiveConnectionCount(lds) : -1;
    int usageCount = DbImplUtilCore.countUsagesAsLinkedDataSource(project, dsn.dataSource.getUniqueId());

    SimpleTextAttributes style = SimpleTextAttributes.REGULAR_ATTRIBUTES;
    if (decoration.isDimmed) {
      style = SimpleTextAttributes.GRAY_ATTRIBUTES;
    }

    // check missed driver files
    if (lds != null && !connected && checkMissedDriverFiles(project, lds)) {
      hasWarnings = true;
      addTooltip(presentation, false, DatabaseBundle.message("tooltip.database.driver.files.not.found.open.properties.to.download"));
    }

    if (hasErrors || hasWarnings) {
      // Errors take precedence: any error gives a red wave, otherwise warnings give an orange one.
      SimpleTextAttributes waved = new SimpleTextAttributes(SimpleTextAttributes.STYLE_WAVED, null, hasErrors ? JBColor.RED : JBColor.ORANGE);
      style = SimpleTextAttributes.merge(style, waved);
    }

    if (connectionCount >= 0) {
      // The second message argument is 0 for exactly one connection and 1 otherwise, choosing the
      // message variant. For example, 1 connection passes (1, 0) and 3 connections pass (3, 1).
      final String message = DatabaseBundle.message("tooltip.choice.connection.connections", connectionCount, connectionCount == 1 ? 0 : 1);
      addTooltip(presentation, false, message);
    }
    if (usageCount > 0) {
      addTooltip(presentation, false, DbImplUtilCore.usageAsLinkedDSMessage(usageCount));
    }
    return style;
  }

  /**
   * Returns true when driver files are missing, including when no driver is configured at all.
   */
  private static boolean checkMissedDriverFiles(@NotNull Project project, @NotNull LocalDataSource ds) {
    final DatabaseDriver driver = ds.getDatabaseDriver();
    if (driver == null) return true;

    try {
      final DatabaseDriverClasspathManager driverClasspathManager = DatabaseDriverClasspathManager.Companion.getInstance(project);
      // Driver availability is judged against the artifact context of this project and data
      // source.
      return !driverClasspathManager.hasDriverFiles(driver, DatabaseArtifactContext.Companion.getInstance(project, ds));
    }
    catch (Throwable e) {
      // any failure of the check is only logged and never propagated
      ourLogger.error("Failed to check the driver files existence for data source (%s): exception %s: %s".formatted(
        ds.getName(),
        e.getClass().getSimpleName(),
        e.getMessage()
      ), e);

      // let's not mark this as an error...
      return false;
    }
  }

  /**
   * Base style precedence: a namespace outside the introspection scope while all namespaces are
   * shown gets info attributes, then a dimmed decoration gives gray, then an unnamed object gets
   * info attributes. An invalid source-aware object then gets a red wave merged on top of
   * whichever base was chosen.
   */
  private static SimpleTextAttributes handleStatusesOfElement(@NotNull BasicElement element,
                                                              @Nullable RawDataSource dataSource,
                                                              @NotNull DbTreeNodeDecoration decoration,
                                                              @NotNull DvViewOptions viewOptions) {
    boolean invalid = element instanceof BasicSourceAware && ((BasicSourceAware)element).isInvalid();

    SimpleTextAttributes style = SimpleTextAttributes.REGULAR_ATTRIBUTES;
    if (element instanceof BasicNamespace namespace &&
        (viewOptions.getShowAllNamespaces() && !DbNodeDescriptorHelper.isInIntrospectionScope(namespace, dataSource))) {
      style = DbPresentationCore.Attributes.INFO_ATTRS;
    } else if (decoration.isDimmed) {
      style = SimpleTextAttributes.GRAY_ATTRIBUTES;
    } else if (DbPresentation.isUnnamed(element)) {
      // if object does not have a name show something to indicate that it seem broken
      style = DbPresentationCore.Attributes.INFO_ATTRS;
    }

    if (invalid) {
      SimpleTextAttributes waved = new SimpleTextAttributes(SimpleTextAttributes.STYLE_WAVED, null, JBColor.RED);
      style = SimpleTextAttributes.merge(style, waved);
    }
    return style;
  }

  private static void showCount(@NotNull PresentationData presentation,
                                @NotNull BasicNode node,
                                @NotNull DvTreeStructure treeStructure,
                                @NotNull MiniContext mc,
                                @NotNull DvViewOptions viewOptions) {
    // Counts children through the helper with the same tree structure and options the view uses.
    int n = DbNodeDescriptorHelper.countShowChildrenNum(node, treeStructure, viewOptions);

    showCount(presentation, mc, n);
  }

  /**
   * Only positive counts are written, and zero leaves countShown unchanged. mc may be null for
   * callers outside updatePresentation.
   */
  public static void showCount(@NotNull PresentationData presentation, @Nullable MiniContext mc, int count) {
    if (count > 0) {
      @NlsSafe String countStr = Integer.toString(count);
      showCount(presentation, countStr);
      if (mc != null) {
        mc.countShown = true;
      }
    }
  }

  private static void showCount(@NotNull PresentationData presentation, @NotNull @NlsSafe String countStr) {
    presentation.addText(countStr, SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES);
  }

  /**
   * Joins tooltips with a paragraph tag, putting the new one first when before is true, and makes
   * sure the result starts with the html marker. Example: existing "<html>A" plus "B" with before
   * false gives "<html>A<p>B", which already starts with the marker and is kept as is.
   */
  private static void addTooltip(PresentationData presentation, boolean before, @NlsContexts.Tooltip String tooltip) {
    String cur = presentation.getTooltip();
    if (StringUtil.isEmpty(cur)) {
      cur = tooltip;
    }
    else {
      final String separator = "<p>";
      cur = before ? tooltip + separator + cur : cur + separator + tooltip;
    }
    presentation.setTooltip(cur.startsWith("<html>") ? cur : "<html>" + cur);
  }

  /**
   * Query files resolve to their PSI file inside a read action. Other nodes map to a database PSI
   * element when possible, otherwise to the node itself if it is a PsiElement, otherwise null.
   */
  static @Nullable PsiElement getPsiElement(@NotNull Project project, @NotNull BasicNode node) {
    if (node instanceof DvTreeFilesLayer.QueryFile queryFile) {
      return ReadAction.compute(() -> {
        PsiManager psiManager = PsiManager.getInstance(project);
        return psiManager.findFile(queryFile.getVirtualFile());
      });
    }
    DbElement dbElement = asDbElement(project, node);
    if (dbElement != null) return dbElement;
    return ObjectUtils.tryCast(node, PsiElement.class);
  }

  /**
   * Collects the PSI files of query file nodes only, within a single read action, in iteration
   * order and without duplicates. Returns null when none are found.
   */
  static @Nullable Collection<? extends PsiElement> getPsiElementsForFilesLayer(@NotNull Project project,
                                                                                @NotNull Supplier<? extends Collection<? extends BasicNode>> nodesGetter) {
    JBIterable<BasicNode> nodes = JBIterable.from(nodesGetter.get());
    LinkedHashSet<PsiElement> result = new LinkedHashSet<>();
    ReadAction.run(() -> {
      PsiManager psiManager = PsiManager.getInstance(project);
      nodes.forEach(o -> {
        if (o instanceof DvTreeFilesLayer.QueryFile queryFile) {
          result.add(psiManager.findFile(queryFile.getVirtualFile()));
        }
      });
    });
    return result.isEmpty() ? null : result;
  }

  /**
   * Gathers files both from database elements and from query file nodes. The supplier is called
   * once and its nodes are walked twice. The LinkedHashSet keeps first-seen order and drops
   * duplicates, and an empty result becomes null.
   */
  static @Nullable Collection<? extends VirtualFile> getVirtualFiles(@NotNull Project project,
                                                                     @NotNull Supplier<? extends Collection<? extends BasicNode>> nodesGetter) {
    JBIterable<BasicNode> nodes = JBIterable.from(nodesGetter.get());
    LinkedHashSet<VirtualFile> result = new LinkedHashSet<>();
    nodes.flatten(item -> DbNodeDescriptor.getVirtualFiles(asDbElement(project, item))).addAllTo(result);
    nodes.forEach(o -> {
      if (o instanceof DvTreeFilesLayer.QueryFile item) {
        result.add(item.getVirtualFile());
      }
    });
    return result.isEmpty() ? null : result;
  }

  /**
   * Tries, in order, a database PSI element, a host family, an ersatz family node, and a node that
   * is itself Navigatable. The first match wins.
   */
  static @Nullable Navigatable getNavigatable(@NotNull Project project, @Nullable BasicNode node) {
    if (node == null) return null;
    DbElement db = asDbElement(project, node);
    if (db != null) return DbNavigationUtils.createFromTreeNavigatable(db);
    DbModelRegistry modelRegistry = project.getService(DbModelRegistry.class);
    if (node instanceof HostFamily hostFamily) return createFamilyNavigatable(modelRegistry, hostFamily);
    if (node instanceof DvErsatzFamilyNode efn) return createFamilyNavigatable(modelRegistry, efn);
    if (node instanceof Navigatable navi) return navi;
    return null;
  }

  /**
   * SQL data sources are checked before local ones. A null element, or a data source of neither
   * kind, yields null.
   */
  public static @Nullable List<VirtualFile> getVirtualFiles(@Nullable DbElement e) {
    SqlDataSource sqlDs = e == null ? null : DbImplUtilCore.getMaybeSqlDataSource(e.getDataSource());
    if (sqlDs != null) return getFilesForSqlDataSource(e, sqlDs);

    LocalDataSource lds = e == null ? null : DbImplUtilCore.getMaybeLocalDataSource(e.getDataSource());
    if (lds != null) return getFilesForLocalDataSource(e, lds);
    return null;
  }

  /**
   * Tries the path for the source item type first, then falls back to the path built with no item
   * type. At most one file is returned.
   */
  private static @Nullable List<VirtualFile> getFilesForLocalDataSource(@NotNull DbElement e, @NotNull LocalDataSource ds) {
    String filePath = DbSrcUtils.getPath(e.getProject(), ds, e, ds.getModel(), DbSrcFileSystemCore.ItemType.SRC);
    VirtualFile file = DbSrcFileSystem.getInstance().findFileByPath(filePath);
    if (file == null) {
      filePath = DbSrcUtils.getPath(e.getProject(), ds, e, ds.getModel(), null);
      file = DbSrcFileSystem.getInstance().findFileByPath(filePath);
    }
    return file == null ? null : Collections.singletonList(file);
  }

  /**
   * The data source element maps to all roots. Any other element is translated through fromModel
   * into PSI, and the result is the virtual file of its containing file.
   */
  private static @Nullable List<VirtualFile> getFilesForSqlDataSource(@NotNull DbElement e, @NotNull SqlDataSource sqlDs) {
    if (e instanceof DbDataSource) {
      return sqlDs.getRoots();
    }
    else {
      DasObject object = sqlDs.fromModel((DasObject)e.getDelegate());
      PsiElement element = ObjectUtils.tryCast(object, PsiElement.class);
      PsiFile f = element == null ? null : element.getContainingFile();
      VirtualFile file = f == null ? null : f.getViewProvider().getVirtualFile();
      return file == null ? null : Collections.singletonList(file);
    }
  }

  /**
   * Conversion order: a node that already is a DbElement is returned as is; a disposed project
   * yields null; data source nodes and basic elements go through a registry lookup; other model
   * objects are looked up inside their own data source.
   */
  @SuppressWarnings("DeprecatedIsStillUsed") @Deprecated(forRemoval = true)
  private static @Nullable DbElement asDbElement(@NotNull Project project, @Nullable BasicNode node) {
    if (node == null) return null;
    if (node instanceof DbElement dbElement) return dbElement;
    if (project.isDisposed()) return null;
    DbModelRegistry modelRegistry = project.getService(DbModelRegistry.class);
    if (node instanceof DataSourceNode dsn) return modelRegistry.findDbDataSource(dsn);
    if (node instanceof BasicElement element) return modelRegistry.findDbElement(element);
    if (node instanceof DasObject dasObject) {
      DbDataSource ds = modelRegistry.findDbDataSource(dasObject);
      return ds == null ? null : ds.findElement(dasObject);
    }
    return null;
  }

  /**
   * Only host nodes produce a navigatable, built from the host's database element and the fake
   * kind of the family id. Other families or an unresolved host give null.
   */
  private static @Nullable NavigationItem createFamilyNavigatable(DbModelRegistry modelRegistry, FamilyWithId bn) {
    DvHostNode hn = ObjectUtils.tryCast(bn, DvHostNode.class);
    DbElement host = hn == null ? null : modelRegistry.findDbElement(hn.getHost());
    return host == null ? null : DbNavigationUtils.createFromTreeFamilyNavigatable(host, bn.getFamilyId().getFakeKind());
  }

  /**
   * Project service caching validation problems per raw data source. Entries sit in a weak map and
   * are created on first lookup, each starting with an empty set. Validations run on a bounded
   * executor with a limit of one, so they never run in parallel.
   */
  @Service(Service.Level.PROJECT)
  public static final class DataSourceProblemCache implements Disposable {
    private final Project myProject;
    private final ExecutorService myExecutor;
    private final Map<RawDataSource, AsyncCachedValue<Set<DataSourceProblem>>> myCache = ConcurrentFactoryMap.createWeakMap(
      ds -> new AsyncCachedValue<>(Collections.emptySet())
    );

    public DataSourceProblemCache(@NotNull Project project) {
      myExecutor = AppExecutorUtil.createBoundedApplicationPoolExecutor(
        DataSourceProblemCache.class.getSimpleName(), 1
      );
      myProject = project;
      // The subscription ends when this service is disposed. An event with a null data source
      // invalidates every entry; otherwise only the entry keyed by the event's delegate data
      // source is invalidated.
      myProject.getMessageBus().connect(this).subscribe(DbPsiFacade.TOPIC, new DbPsiFacade.Listener() {
        @Override
        public void onChanged(@Nullable DbDataSource dbDataSource) {
          if (dbDataSource == null) {
            for (AsyncCachedValue<Set<DataSourceProblem>> value: myCache.values()) {
              value.invalidate();
            }
          }
          else {
            myCache.get(dbDataSource.getDelegateDataSource()).invalidate();
          }
        }
      });
    }

    @Override
    public void dispose() {
      // Stops pending and running validations when the service is disposed.
      myExecutor.shutdownNow();
    }

    private static Set<DataSourceProblem> getDataSourceProblems(@NotNull Project project, @NotNull RawDataSource dataSource) {
      return project.getService(DataSourceProblemCache.class).getProblems(dataSource);
    }

    private Set<DataSourceProblem> getProblems(@NotNull RawDataSource dataSource) {
      // The map creates the entry on first lookup, and the entry is handed a supplier that starts
      // a validation future.
      return myCache.get(dataSource).getValue(() -> getProblemsAsync(dataSource));
    }

    /**
     * Validation runs on the single-slot executor. When it completes with a non-null result, the
     * database view is repainted so nodes re-read the cache; a failed validation triggers no
     * repaint.
     */
    private @NotNull CompletableFuture<Set<DataSourceProblem>> getProblemsAsync(@NotNull RawDataSource dataSource) {
      CompletableFuture<Set<DataSourceProblem>> res =
        CompletableFuture.supplyAsync(() -> DatabaseConfigValidator.getProblems(myProject, dataSource.getName(), dataSource, null), myExecutor);
      res.whenComplete(((r, th) -> {
        if (r != null) {
          DatabaseView.getDatabaseView(myProject).repaint();
        }
      }));
      return res;
    }
  }
}
