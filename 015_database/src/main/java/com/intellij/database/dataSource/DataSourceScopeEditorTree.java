/*
 * Shows a checkbox tree for choosing the database namespaces and regex pattern entries that make
 * up a data source's scope. A custom renderer draws each node by the kind of object it holds and
 * marks the current namespace, external kinds and substitution state. It also gives a three-state
 * look to unchecked nodes covered by the pattern built from the checked ones, using a per-tree
 * match cache that any model or checkbox change clears. A hover helper tracks the text fragment
 * under the mouse so the "add pattern" link can underline. Pattern rows are edited in place in a
 * panel with a checkbox, a regex editor field and a help label, and edits are written back to the
 * node while typing and when editing stops.
 */
package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DataSourceSnapshotManager;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.model.basic.BasicMateNamespace;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.SmartPredicate;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.database.util.TreePatternUtils;
import com.intellij.database.view.DbNamespaceNode;
import com.intellij.database.view.DbNamespacesTree;
import com.intellij.database.view.ui.DbCheckBoxTree;
import com.intellij.find.impl.RegExHelpPopup;
import com.intellij.icons.AllIcons;
import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorColorsUtil;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.ui.CheckboxTreeListener;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.render.RenderingHelper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FactoryMap;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.tree.TreeModelAdapter;

import icons.DatabaseIcons;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wires the renderer, the pattern cell editor and the hover tracker together; editing is switched
 * on for the whole tree but limited per row by isPathEditable.
 */
final class DataSourceScopeEditorTree extends DbCheckBoxTree<DbNamespaceNode> {
  /**
   * Fragment tag attached to the "add pattern" link text of the "*" node; HoverHelper reports it
   * as hoveredTag while the mouse is over that fragment, and the renderer then underlines the
   * link.
   */
  public static final String ADD_PATTERN_TAG = "add_pattern";

  DataSourceScopeEditorTree(@NotNull Project project,
                            @NotNull CheckedTreeNode root,
                            @NotNull Supplier<Couple<String>> fakeCurrent,
                            @NotNull DataSourceSchemaMapping mapping) {
    super(root, new MyTreeCellRenderer(fakeCurrent, mapping));
    setEditable(true);
    setCellEditor(new MyTreeCellEditor(project));
    // Must be registered so that the renderer's HoverHelper.get(tree) lookup finds hover state
    // when painting the link.
    HoverHelper.register(this);
  }

  /**
   * Only rows whose namespace node holds a PatternWrapper can be opened in the cell editor; every
   * other row stays read-only.
   */
  @Override
  public boolean isPathEditable(TreePath path) {
    DbNamespaceNode node = getSearchModel().getUserObject(ObjectUtils.tryCast(path.getLastPathComponent(), CheckedTreeNode.class));
    return node != null && node.getObject() instanceof TreePatternNode.PatternWrapper;
  }

  /**
   * Mouse listener kept as a client property of the tree that remembers the hovered path and the
   * tag of the text fragment under the cursor, and repaints only when either of them changes.
   */
  public static class HoverHelper extends MouseAdapter implements MouseMotionListener {
    private static final Key<HoverHelper> KEY = Key.create("HoverHelper");
    public TreePath hoveredPath = null;
    public Object hoveredTag = null;

    /**
     * Unregisters first, so calling this twice never leaves two helpers listening on the same
     * tree.
     */
    public static void register(JTree tree) {
      unregister(tree);
      HoverHelper helper = new HoverHelper();
      ClientProperty.put(tree, KEY, helper);
      tree.addMouseMotionListener(helper);
      tree.addMouseListener(helper);
    }

    public static void unregister(JTree tree) {
      HoverHelper helper = get(tree);
      if (helper != null) {
        ClientProperty.put(tree, KEY, null);
        tree.removeMouseMotionListener(helper);
        tree.removeMouseListener(helper);
      }
    }

    @Nullable
    public static HoverHelper get(JTree tree) {
      return ClientProperty.get(tree, KEY);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      // Leaving the tree passes a null point, which clears both the path and the tag.
      updateHover(ObjectUtils.tryCast(e.getComponent(), JTree.class), null);
    }

    /**
     * Returns false when both values equal the stored ones, so moves within the same fragment
     * cause no repaint.
     */
    private boolean setHover(TreePath hoveredPath, Object hoveredTag) {
      if (Objects.equals(hoveredPath, this.hoveredPath) && Objects.equals(hoveredTag, this.hoveredTag)) return false;
      this.hoveredPath = hoveredPath;
      this.hoveredTag = hoveredTag;
      return true;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
      updateHover(e);
    }

    public void updateHover(MouseEvent e) {
      updateHover(ObjectUtils.tryCast(e.getComponent(), JTree.class), e.getPoint());
    }

    /**
     * A null tree or point resets hover to null. After a change, only the newly hovered row is
     * repainted; when there is no new row, the whole tree is repainted, because the bounds of the
     * previously hovered row are not kept here.
     */
    private void updateHover(@Nullable JTree tree, @Nullable Point point) {
      TreePath path = tree != null && point != null ? tree.getPathForLocation(point.x, point.y) : null;
      if (!setHover(path, getTag(tree, point, path)) || tree == null) return;

      Rectangle bounds = path == null ? null : tree.getPathBounds(path);
      if (bounds != null) {
        tree.repaint(bounds);
      }
      else {
        tree.repaint();
      }
    }

    /**
     * Renders the hovered row again to find the SimpleColoredComponent inside the cell component,
     * sizes the cell to the row bounds, moves the mouse point into the renderer's coordinates and
     * asks which fragment tag lies at that x.
     */
    @Nullable
    private static Object getTag(@Nullable JTree tree, @Nullable Point point, @Nullable TreePath path) {
      if (path == null || point == null || tree == null) return null;
      Rectangle bounds = tree.getPathBounds(path);
      Component component = bounds == null ? null : tree.getCellRenderer().getTreeCellRendererComponent(
        tree, path.getLastPathComponent(),
        tree.isPathSelected(path), tree.isExpanded(path), tree.getModel().isLeaf(path.getLastPathComponent()), tree.getRowForPath(path), false);
      SimpleColoredComponent renderer =
        component == null ? null : UIUtil.findComponentOfType(ObjectUtils.tryCast(component, JComponent.class), SimpleColoredComponent.class);
      if (renderer == null) return null;
      component.setSize(bounds.getSize());
      // The point is modified in place into cell-local coordinates; for example, row bounds
      // starting at x=40 and a mouse at x=100 give x=60 before conversion into the text renderer.
      point.translate(-bounds.x, -bounds.y);
      point = SwingUtilities.convertPoint(component, point, renderer);
      // Points outside the text renderer, such as over the checkbox, yield no tag.
      return new Rectangle(renderer.getSize()).contains(point)? renderer.getFragmentTagAt(point.x) : null;
    }
  }

  /**
   * Per-tree cache, stored as a client property keyed by this class, holding the pattern built
   * from the tree's checked state and the pattern nodes that match each tree node. Both are
   * rebuilt lazily after being cleared.
   */
  private static class ImplicitSelectionCache {
    private final DbCheckBoxTree<DbNamespaceNode> myTree;
    private TreePattern mySelection;
    /**
     * FactoryMap computes getMatchingNodes on the first lookup; because that method looks up the
     * parent in this same map, one query walks up to the root and memoizes every ancestor on the
     * way.
     */
    private final Map<DbNamespaceNode, List<TreePatternNode>> myMatchingCache = FactoryMap.create(this::getMatchingNodes);

    private static @NotNull ImplicitSelectionCache get(@NotNull DbCheckBoxTree<DbNamespaceNode> tree) {
      ImplicitSelectionCache cache = (ImplicitSelectionCache)UIUtil.getClientProperty(tree, ImplicitSelectionCache.class);
      if (cache == null) {
        cache = new ImplicitSelectionCache(tree);
        tree.putClientProperty(ImplicitSelectionCache.class, cache);
      }
      return cache;
    }

    private ImplicitSelectionCache(@NotNull DbCheckBoxTree<DbNamespaceNode> tree) {
      myTree = tree;
      // Any structural or content change of the model invalidates the built pattern, since it was
      // derived from the nodes.
      myTree.getModel().addTreeModelListener(TreeModelAdapter.create((event, type) -> clearCaches()));
      tree.addCheckboxTreeListener(new CheckboxTreeListener() {
        @Override
        public void nodeStateChanged(@NotNull CheckedTreeNode node) {
          clearCaches();
        }
      });
    }

    /**
     * Called from both listeners; drops the pattern and all matches so the next render rebuilds
     * them from the current checked state.
     */
    void clearCaches() {
      if (mySelection == null) return;
      mySelection = null;
      myMatchingCache.clear();
    }

    TreePattern getSelection() {
      if (mySelection == null) {
        // The pattern is built from the search model's root object and then reused until the next
        // clear.
        mySelection = DbNamespacesTree.buildPattern(myTree.getSearchModel().getRootObject(), false);
      }
      return mySelection;
    }

    /**
     * A node counts as implicitly selected when at least one pattern node matches it.
     */
    boolean isImplicitlySelected(@NotNull DbNamespaceNode node) {
      return !myMatchingCache.get(node).isEmpty();
    }

    /**
     * Finds the pattern nodes that describe this tree node. The root maps to the pattern root (none while nothing is selected). Any
     * other node matches the children of its parents' matches in the group of its own kind. An
     * empty result means the node is not covered by the current selection.
     */
    List<TreePatternNode> getMatchingNodes(@NotNull DbNamespaceNode node) {
      DbNamespaceNode parent = node.getParent();
      if (parent == null) {
        TreePatternNode root = getSelection().root;
        return root == null ? Collections.emptyList() : Collections.singletonList(root);
      }
      ObjectKind kind = node.getKind();
      // A node without a kind cannot be looked up in a kind group, so it never matches.
      if (kind == null) return Collections.emptyList();
      List<TreePatternNode> parentMatches = myMatchingCache.get(parent);
      if (parentMatches.isEmpty()) return Collections.emptyList();
      Condition<TreePatternNode.BaseNaming> matcher = createMatcher(node);
      if (matcher == null) return Collections.emptyList();
      // A LinkedHashSet keeps one entry for a pattern node reached through several parent matches
      // while keeping the order in which they were found; for example, two parent matches that
      // each have a SCHEMA group are both searched, and shared children are kept once.
      Set<TreePatternNode> res = new LinkedHashSet<>();
      for (TreePatternNode pm : parentMatches) {
        TreePatternNode.Group g = pm.getGroup(kind);
        if (g == null || g.children == null) continue;
        for (TreePatternNode c : g.children) {
          if (matcher.value(c.naming)) {
            res.add(c);
          }
        }
      }
      return new ArrayList<>(res);
    }

    /**
     * Builds the naming test for a node. A DasObject matches by its name under its own casing, and
     * a current namespace also matches a naming of the quoted name "@". A plain String matches its
     * quoted name exactly with no casing. A PatternWrapper matches only negative namings whose OR
     * terms contain that wrapper. Any other object gets null, which getMatchingNodes treats as no
     * match.
     */
    private static @Nullable Condition<TreePatternNode.BaseNaming> createMatcher(@NotNull DbNamespaceNode node) {
      Object object = node.getObject();
      if (object instanceof DasObject) {
        DasObject das = (DasObject)object;
        boolean current = das instanceof BasicMateNamespace && ((BasicMateNamespace)das).isCurrent();
        ObjectName name = TreePatternUtils.nameOf(das);
        Casing casing = DbImplUtilCore.getCasingProvider(das).getCasing(das.getKind(), das);
        return n -> n.matches(name, casing) || current && n.matches(ObjectName.quoted("@"), null);
      }
      else if (object instanceof String) {
        ObjectName name = ObjectName.quoted((String)object);
        return n -> n.matches(name, null);
      }
      else if (object instanceof TreePatternNode.PatternWrapper) {
        TreePatternNode.PatternWrapper pw = (TreePatternNode.PatternWrapper)object;
        return n -> n instanceof TreePatternNode.NegativeNaming &&
                    SmartPredicate.orTerms(((TreePatternNode.NegativeNaming)n).pattern, false).contains(pw);
      }
      return null;
    }
  }

  /**
   * Renders each node according to what it holds (database object, current-namespace node, "*"
   * node, regex pattern or other) and adds the implicit-selection checkbox state and the
   * right-hand icons.
   */
  private static class MyTreeCellRenderer extends CellWithUnderlinedAllRenderer<DbNamespaceNode> {
    private final Supplier<Couple<String>> myCurrent;
    private final DataSourceSchemaMapping myMapping;

    MyTreeCellRenderer(@NotNull Supplier<Couple<String>> current, @NotNull DataSourceSchemaMapping mapping) {
      myCurrent = current;
      myMapping = mapping;
    }

    /**
     * Recorded from baseTree.isShowing() on every render call; markSubstituted treats a tree that
     * is not showing as substituted and skips the snapshot lookups.
     */
    private boolean treeIsShowning = false;
    @Override
    public void customizeRenderer(JTree baseTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      treeIsShowning = baseTree.isShowing();
      super.customizeRenderer(baseTree, value, selected, expanded, leaf, row, hasFocus);
    }

    @Override
    protected void customizeCheckboxRenderer(DbCheckBoxTree<DbNamespaceNode> tree, DbNamespaceNode node) {
      // The root row gets no text and no checkbox adjustment.
      if (node.getParent() == null) return;
      ColoredTreeCellRenderer renderer = getTextRenderer();
      renderText(tree, node, renderer);

      ImplicitSelectionCache cache = ImplicitSelectionCache.get(tree);
      // An unchecked node that the checked patterns cover shows the DONT_CARE third state; checked
      // nodes keep their normal state.
      if (cache.isImplicitlySelected(node) && !myCheckbox.isSelected()) {
        myCheckbox.setState(ThreeStateCheckBox.State.DONT_CARE);
      }
    }

    @Override
    protected void renderText(JTree baseTree, DbNamespaceNode node, ColoredTextContainer renderer) {
      // The renderer is reused for every row, so the tooltip is reset here; otherwise a previous
      // row's error or icon tooltip would carry over.
      setToolTipText(null);
      String name = node.getName();
      Couple<@NlsSafe String> fakeCurrent = myCurrent.get();
      ObjectKind kind = node.getKind();
      // Database objects: an empty name is shown as a gray placeholder, and database kinds are
      // drawn in bold.
      if (node.getObject() instanceof DasObject) {
        if (StringUtil.isEmpty(name)) {
          renderer.append(DatabaseBundle.message("data.source.scope.editor.tree.unnamed.node.name"), SimpleTextAttributes.GRAY_ATTRIBUTES);
        }
        else {
          renderer.append(name, DbImplUtilCore.isDatabase(kind) ? SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES : SimpleTextAttributes.REGULAR_ATTRIBUTES);
        }

        // The marker is italic when the current database and schema come from the supplied pair
        // instead of the objects' own flags.
        boolean isCurrent = DataSourceScopeEditorTree.isCurrent(node, fakeCurrent);
        if (isCurrent) {
          renderer.append("  (" + DbNamespacesTree.getCurrentNodeText(node) + ")",
                          fakeCurrent == null ? SimpleTextAttributes.GRAYED_ATTRIBUTES : SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES);
        }
        // Kinds other than schema and database may get the external marker; schemas and databases
        // that are BasicNamespace may get the substitution icon instead.
        if (!isStandardKind(kind)) {
          markExternal(renderer, kind);
        } else {
          BasicNamespace nsp = ObjectUtils.tryCast(node.getObject(), BasicNamespace.class);
          if (nsp != null) {
            markSubstituted(node, renderer, nsp);
          }
        }
      }
      else if (node instanceof DbNamespaceNode.CurNode) {
        renderer.append(DbNamespacesTree.getCurrentNodeText(node), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        if (fakeCurrent == null) {
          DasObject curObject = ((DbNamespaceNode.CurNode)node).getCurObject();
          if (curObject != null) {
            renderer.append(" (" + curObject.getName() + ")", SimpleTextAttributes.GRAY_ATTRIBUTES);
          }
        }
        else {
          String cur = DbImplUtilCore.isDatabase(kind) ? fakeCurrent.first : fakeCurrent.second;
          if (cur != null) {
            renderer.append(" (" + cur + ")", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
          }
        }
      }
      else if (node.getObject() == "*") {
        renderer.append(DbNamespacesTree.getAllNodeText(node), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        renderer.append("    ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
        // The link text carries ADD_PATTERN_TAG so that HoverHelper.getTag can find it, and it is
        // underlined while hovered.
        boolean hovered = isHovered(baseTree, node, ADD_PATTERN_TAG);
        //noinspection HardCodedStringLiteral
        renderer.append(DatabaseBundle.message("label.add.pattern"), getLinkAttributes(hovered), ADD_PATTERN_TAG);
      }
      else if (node.getObject() instanceof TreePatternNode.PatternWrapper) {
        TreePatternNode.PatternWrapper pattern = (TreePatternNode.PatternWrapper)node.getObject();
        String text = pattern.getText();
        boolean hasError = pattern.getError() != null;
        // For an invalid pattern, the error text becomes the tooltip and every token gets the
        // error attributes merged in.
        if (hasError) setToolTipText(pattern.getError());
        renderRegexp(renderer, text, hasError);
      }
      else {
        // Any other object is drawn with excluded attributes.
        renderer.append(StringUtil.isEmpty(name) ? DatabaseBundle.message("data.source.scope.editor.tree.unnamed.node.name") : name, SimpleTextAttributes.EXCLUDED_ATTRIBUTES);
        if (!isStandardKind(kind)) {
          markExternal(renderer, kind);
        }
      }
    }

    /**
     * Gray small text; when hovered, the underline bit is OR-ed into the existing style so that
     * other style bits survive.
     */
    private static @NotNull SimpleTextAttributes getLinkAttributes(boolean hovered) {
      SimpleTextAttributes base = SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES;
      return !hovered ? base : withStyle(base, base.getStyle() | SimpleTextAttributes.STYLE_UNDERLINE);
    }

    private static @NotNull SimpleTextAttributes withStyle(SimpleTextAttributes attributes, int style) {
      return attributes.derive(style, attributes.getFgColor(), attributes.getBgColor(), attributes.getWaveColor());
    }

    /**
     * True only when the hovered path's user object is this very node (by identity) and the
     * hovered fragment carries the given tag.
     */
    private static boolean isHovered(JTree tree, DbNamespaceNode node, String tag) {
      HoverHelper helper = HoverHelper.get(tree);
      if (helper == null || helper.hoveredPath == null) return false;
      DefaultMutableTreeNode n = ObjectUtils.tryCast(helper.hoveredPath.getLastPathComponent(), DefaultMutableTreeNode.class);
      return n != null && n.getUserObject() == node && tag.equals(helper.hoveredTag);
    }

    /**
     * Falls back to plain text when no RegExp language is registered.
     */
    private static void renderRegexp(ColoredTextContainer renderer, @NlsSafe String text, boolean hasError) {
      Language regExpLanguage = DataSourceScopeEditorTree.getRegExpLanguage();
      if (regExpLanguage != null) {
        SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(regExpLanguage, null, null);
        EditorColorsScheme scheme = EditorColorsUtil.getGlobalOrDefaultColorScheme();
        highlightText(text, hasError, renderer, highlighter, scheme);
      }
      else {
        renderer.append(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
      }
    }

    /**
     * Lexes the whole text and appends each token with attributes from the color scheme; the loop
     * ends when the lexer reports a null token type.
     */
    private static void highlightText(@NlsSafe String text,
                                      boolean error,
                                      ColoredTextContainer renderer,
                                      SyntaxHighlighter highlighter,
                                      EditorColorsScheme scheme) {
      Lexer lexer = highlighter.getHighlightingLexer();
      lexer.start(text);
      while (lexer.getTokenType() != null) {
        IElementType type = lexer.getTokenType();
        TextAttributesKey[] highlights = highlighter.getTokenHighlights(type);
        renderer.append(
          StringUtil.notNullize(lexer.getTokenText()),
          getAttributes(scheme, highlights, error ? CodeInsightColors.ERRORS_ATTRIBUTES : null)
        );
        lexer.advance();
      }
    }

    /**
     * Merges the scheme attributes of all highlight keys in order and then the extra key. A token
     * with no highlight keys gets regular attributes even when an error key is passed, because the
     * extra key is only merged inside the non-empty branch.
     */
    private static @NotNull SimpleTextAttributes getAttributes(EditorColorsScheme scheme,
                                                               TextAttributesKey[] highlights,
                                                               TextAttributesKey extra) {
      SimpleTextAttributes sa = null;
      if (highlights.length != 0) {
        TextAttributes attributes = null;
        for (TextAttributesKey highlight : highlights) {
          attributes = TextAttributes.merge(attributes, scheme.getAttributes(highlight));
        }
        if (extra != null) {
          attributes = TextAttributes.merge(attributes, scheme.getAttributes(extra));
        }
        sa = SimpleTextAttributes.fromTextAttributes(attributes);
      }
      return sa == null ? SimpleTextAttributes.REGULAR_ATTRIBUTES : sa;
    }

    /**
     * Only SCHEMA and DATABASE count as standard; every other kind goes through markExternal.
     */
    private static boolean isStandardKind(ObjectKind kind) {
      return kind == ObjectKind.SCHEMA || kind == ObjectKind.DATABASE;
    }

    /**
     * Only external namespace kinds are marked: the arrow icon is placed on the right and the
     * tooltip shows the kind's presentable name.
     */
    private static void markExternal(ColoredTextContainer renderer, ObjectKind kind) {
      if (DbImplUtilCore.isExternalNamespace(kind)) {
        if (renderer instanceof SimpleColoredComponent) ((SimpleColoredComponent)renderer).setIconOnTheRight(true);
        renderer.setIcon(DatabaseIcons.External_link_arrow);
        renderer.setToolTipText(kind.getPresentableName());
      }
    }

    /**
     * Counts as substituted when the tree is not showing, or when the snapshot manager maps the
     * namespace under the current mapping and the node is unchecked. The icon appears only when
     * the namespace is substituted or can be substituted; it is enabled for substituted and
     * disabled otherwise. The tooltip picks one of three messages, and the "will be used" message
     * needs auto mini-catalogs not ignored, the mapping using them, and the node checked.
     */
    private void markSubstituted(DbNamespaceNode node, ColoredTextContainer renderer, BasicNamespace nsp) {
      boolean notRendering = !treeIsShowning;
      boolean substituted = notRendering || DataSourceSnapshotManager.getInstance().map(nsp, myMapping, false) != null && !node.isChecked();
      boolean canSubstitute = substituted || DataSourceSnapshotManager.getInstance().canSubstitute(nsp, true, false);
      if (canSubstitute) {
        if (renderer instanceof SimpleColoredComponent) ((SimpleColoredComponent)renderer).setIconOnTheRight(true);
        renderer.setIcon(substituted ? AllIcons.Actions.Lightning : IconLoader.getDisabledIcon(AllIcons.Actions.Lightning));
        //noinspection HardCodedStringLiteral
        renderer.setToolTipText(DatabaseBundle.message(substituted ? "DataSourceScopeEditor.substituted.used" :
                                        !DataSourceSnapshotManager.IGNORE_AUTO_MINI_CAT && myMapping.isUseMiniCat() && node.isChecked()
                                        ? "DataSourceScopeEditor.substituted.not.used.but.will"
                                        : "DataSourceScopeEditor.substituted.not.used"
        ));
      }
    }

    /**
     * The icon sits on the right, so it is treated as a square as tall as the renderer at its
     * right end; for example, a 200x20 renderer gives x from 180 to 199. Only there is the icon
     * tooltip shown, and anywhere else the default tooltip applies.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
      ColoredTreeCellRenderer renderer = getTextRenderer();
      if (renderer.getIcon() != null) {
        Point rp = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), renderer);
        Dimension size = renderer.getPreferredSize();
        boolean onIcon = rp.x >= 0 && rp.y >= 0 && rp.x < size.width && rp.y < size.height && rp.x >= size.width - size.height;
        if (onIcon) {
          return renderer.getToolTipText();
        }
      }
      return super.getToolTipText(event);
    }
  }

  /**
   * Without a supplied pair, only a BasicMateNamespace flagged as current qualifies; with a pair,
   * the node is matched against the supplied names.
   */
  private static boolean isCurrent(DbNamespaceNode node, Couple<@NlsSafe String> fakeCurrent) {
    boolean isCurrent;
    if (fakeCurrent == null) {
      BasicMateNamespace namespace = ObjectUtils.tryCast(node.getObject(), BasicMateNamespace.class);
      isCurrent = namespace != null && namespace.isCurrent();
    } else {
      isCurrent = DbNamespacesTree.matches(fakeCurrent, node);
    }
    return isCurrent;
  }

  @Nullable
  private static Language getRegExpLanguage() {
    return Language.findLanguageByID("RegExp");
  }

  /**
   * Wraps a namespace node in a CheckedTreeNode whose checked state is mirrored into the namespace
   * node on every change.
   */
  static CheckedTreeNode createNode(DbNamespaceNode node) {
    CheckedTreeNode res = new CheckedTreeNode(node) {
      @Override
      public void setChecked(boolean checked) {
        super.setChecked(checked);
        ((DbNamespaceNode)getUserObject()).setChecked(checked);
      }

      @Override
      public boolean isLeaf() {
        // Leaf rules: existing children mean not a leaf; "*" and current-namespace nodes are
        // always leaves; a node without meta is not a leaf; otherwise it is a leaf unless its meta
        // has a namespace child kind.
        DbNamespaceNode userNode = ObjectUtils.tryCast(getUserObject(), DbNamespaceNode.class);
        if (userNode == null) return super.isLeaf();
        if (!userNode.getChildNodes().isEmpty()) return false;
        if (userNode.getObject() == "*" || userNode instanceof DbNamespaceNode.CurNode) return true;
        BasicMetaObject<?> meta = userNode.getMeta();
        if (meta == null) return false;
        for (BasicMetaObject<?> child : meta.children) {
          if (child.kindOf(BasicMateNamespace.class)) return false;
        }
        return true;
      }
    };
    // Copies the initial state; through the override this also writes the same value back into the
    // namespace node.
    res.setChecked(node.isChecked());
    return res;
  }

  /**
   * Returns null when the context component is not one of these trees.
   */
  @Nullable
  static DataSourceScopeEditorTree getTree(DataContext dataContext) {
    return ObjectUtils.tryCast(PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext), DataSourceScopeEditorTree.class);
  }

  /**
   * Inner class so it can reach the enclosing tree's search model. The panel is built once on
   * first use and reused; current is the node being edited, and applying stops the listeners from
   * reacting while the fields are filled in programmatically.
   */
  class MyTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {
    private final Project myProject;
    private JComponent component;
    private EditorTextField etf;
    private JCheckBox cb;
    private JEditorPane lbl;
    private DbNamespaceNode current;
    private boolean applying;

    MyTreeCellEditor(@NotNull Project project) {
      myProject = project;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
      // Mouse events need a double click; other events are left to the base class.
      if (e instanceof MouseEvent && ((MouseEvent)e).getClickCount() != 2) return false;
      return super.isCellEditable(e);
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
      if (component == null) init();
      current = getSearchModel().getUserObject(ObjectUtils.tryCast(value, CheckedTreeNode.class));
      TreePatternNode.PatternWrapper pattern = getPattern();
      // Setting the text and checkbox here would otherwise fire the document and item listeners
      // and write back into the node.
      applying = true;
      etf.setText(pattern == null ? null: pattern.getText());
      etf.selectAll();
      cb.setSelected(current != null && current.isChecked());
      applying = false;
      ObjectKind kind = current == null ? null : current.getKind();
      // The label names the plural of the edited node's kind, falling back to NONE when there is
      // no node or kind.
      lbl.setText(new HtmlBuilder()
        .appendRaw(DatabaseBundle.message("label.regexp.for.0", (kind == null ? ObjectKind.NONE : kind).getPluralPresentableName()))
        .wrapWithHtmlBody().toString());
      stretch(tree, row, component);
      return component;
    }

    /**
     * Widens the editor to the space to the right of the row: tree width minus right margin minus
     * row x minus the component height; for example, 500 - 10 - 60 - 24 = 406.
     */
    private static void stretch(JTree tree, int row, JComponent component) {
      component.setPreferredSize(null);
      TreePath path = tree.getPathForRow(row);
      Rectangle bounds = tree.getPathBounds(path);
      Dimension size = component.getPreferredSize();
      RenderingHelper helper = new RenderingHelper(tree);
      size.width = helper.getWidth() - helper.getRightMargin() - (bounds == null ? 0 : bounds.x) - size.height;
      component.setPreferredSize(size);
    }

    /**
     * Builds the editor panel once. The field uses the RegExp file type when one is registered and
     * plain text otherwise.
     */
    private void init() {
      Language regexp = getRegExpLanguage();
      LanguageFileType type = regexp == null ? null : FileTypeManager.getInstance().findFileTypeByLanguage(regexp);
      etf = new EditorTextField("", myProject, type == null ? FileTypes.PLAIN_TEXT : type);
      // Strips borders from the editor's components except the viewport, and makes Enter and
      // Escape stop tree editing; the key is consumed so the editor does not handle it too.
      etf.addSettingsProvider(editor -> {
        for (JComponent c : UIUtil.uiTraverser(editor.getComponent()).filter(JComponent.class)) {
          if (c instanceof JViewport) continue;
          c.setBorder(JBUI.Borders.empty());
        }
        editor.getContentComponent().addKeyListener(new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
              e.consume();
              JTree tree = UIUtil.getParentOfType(JTree.class, etf);
              if (tree != null) tree.stopEditing();
            }
          }
        });
      });
      // Each edit is applied to the node at once and the model is told the node changed, so the
      // row re-renders; programmatic text changes are skipped.
      etf.addDocumentListener(new DocumentListener() {
        @Override
        public void documentChanged(@NotNull DocumentEvent event) {
          if (applying) return;
          applyPattern();
          CheckedTreeNode node = getSearchModel().getCachedNode(current);
          if (node != null) getSearchModel().nodeChanged(node);
        }
      });
      etf.setBorder(JBUI.Borders.empty());
      etf.setBackground(JBUI.CurrentTheme.Tree.Selection.background(false));
      etf.setBorder(JBUI.Borders.emptyLeft(2));
      lbl = createRegexpLbl();
      // One row in three columns: the checkbox, an editor field that grows, and the fixed-width
      // help label.
      GridLayoutManager layout = new GridLayoutManager(1, 3);
      layout.setHGap(0);
      component = new JPanel(layout);
      GridConstraints constraints = new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null);
      component.add(cb = new JCheckBox(), constraints);
      // Checkbox toggles are forwarded to the tree node for the edited object, unless they come
      // from filling in the fields.
      cb.addItemListener(__ -> {
        if (applying) return;
        CheckedTreeNode node = current == null ? null : getSearchModel().getCachedNode(current);
        if (node != null) setNodeState(node, cb.isSelected());
      });
      constraints.setColumn(1);
      constraints.setHSizePolicy(GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW);
      component.add(etf, constraints);
      constraints.setColumn(2);
      constraints.setHSizePolicy(GridConstraints.SIZEPOLICY_FIXED);
      component.add(lbl, constraints);
      component.setOpaque(false);
      component.setFocusable(false);
      // The panel is its own focus cycle, and its default component is the editor field, so focus
      // lands in the text when editing starts.
      component.setFocusCycleRoot(true);
      component.setFocusTraversalPolicy(new DefaultFocusTraversalPolicy() {
        @Override
        public Component getDefaultComponent(Container aContainer) {
          return aContainer == component ? etf.getFocusTarget() : super.getDefaultComponent(aContainer);
        }
      });
      cb.setOpaque(false);
    }

    /**
     * Read-only HTML label whose link with the description "regexp" opens the regex help popup;
     * honoring display properties makes it use the component's font.
     */
    private static JEditorPane createRegexpLbl() {
      JEditorPane lbl = new JEditorPane();
      lbl.setEditorKit(HTMLEditorKitBuilder.Companion.simple());
      lbl.setEditable(false);
      lbl.setOpaque(false);
      lbl.addHyperlinkListener(event -> {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED && "regexp".equals(event.getDescription())) {
          RegExHelpPopup.createRegExLinkRunnable(lbl).run();
        }
      });
      lbl.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
      return lbl;
    }

    private @Nullable TreePatternNode.PatternWrapper getPattern() {
      return current == null ? null : ObjectUtils.tryCast(current.getObject(), TreePatternNode.PatternWrapper.class);
    }

    /**
     * Replaces the wrapper with a new one, and renames the node, only when the text really differs
     * from the current pattern; the checked state is always copied from the checkbox, including
     * for nodes that hold no pattern.
     */
    private void applyPattern() {
      if (current == null || component == null) return;
      TreePatternNode.PatternWrapper oldP = getPattern();
      if (oldP != null && !oldP.getText().equals(etf.getText())) {
        TreePatternNode.PatternWrapper newP = TreePatternNode.PatternWrapper.create(etf.getText());
        current.setObject(newP);
        current.setName(newP.getText());
      }
      current.setChecked(cb.isSelected());
    }

    /**
     * Applies pending edits once more and returns the edited node itself as the value.
     */
    @Override
    public Object getCellEditorValue() {
      applyPattern();
      return current;
    }
  }
}
