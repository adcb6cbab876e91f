/*
 * Wraps one database model element as a node in the IDE's directory-style diff tree and pairs it
 * with an optional editable element in a second, alt model. Children are built from the element's
 * families on each call, filtered by introspection scope, the root's UI filter, hidden kinds and
 * the implicit-object option. For kinds the alt model also has, each child is paired by position
 * with an alt child that is reused or newly created. A node's content is its generated CREATE
 * script, shown as read-only SQL text. Equality is decided by the DBMS script generator, and
 * prepare fills the alt element from this element and its counterpart inside a model modification.
 */
package com.intellij.database.model.diff;

import com.intellij.database.dataSource.DataSourceSchemaMapping;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.explorer.structure.DvViewOptionsFun;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.ModelLightCopier;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLikeTable;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.util.Case;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.TreePattern;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.chains.DiffRequestProducerException;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.util.DiffUserDataKeys;
import com.intellij.ide.diff.AsyncDiffElement;
import com.intellij.ide.diff.DiffElement;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.impl.dir.ComparableDiffElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Predicates;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.sql.SqlFileType;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.ObjectUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DbDiffElement extends DiffElement<BasicElement> implements AsyncDiffElement, ComparableDiffElement {
  static final Logger LOG = Logger.getInstance(DbDiffElement.class);
  /**
   * Either the DbDiffRoot, for a top-level node, or the parent DbDiffElement; getRoot and
   * getParent tell the two apart by type.
   */
  private final Object myParent;
  private final BasicElement myElement;
  /**
   * Null when the element's family has no counterpart in the alt model; reinitializeAltElement can
   * replace it later.
   */
  private BasicModElement myAltElement;

  public DbDiffElement(@NotNull DbDiffRoot root, @NotNull BasicElement element, @Nullable BasicModElement altElement) {
    myParent = root;
    myElement = element;
    myAltElement = altElement;
  }

  /**
   * Used only by getChildren, so every non-top-level node hangs off another DbDiffElement.
   */
  private DbDiffElement(@NotNull DbDiffElement parent, @NotNull BasicElement element, @Nullable BasicModElement altElement) {
    myParent = parent;
    myElement = element;
    myAltElement = altElement;
  }

  /**
   * Rebuilds the alt element from the root's alt model, replacing any earlier pairing.
   */
  public void reinitializeAltElement() {
    myAltElement = SchemaDiffAction.createAltElement(getRoot().getAltModel(), myElement);
  }

  /**
   * Nothing is cached here: getChildren builds a fresh list on every call.
   */
  public void refresh(boolean userInitiated) {
    //no-op
  }

  @NotNull
  public DbDiffRoot getRoot() {
    // Recurses up the parent chain until it reaches a node whose parent is the root; every node's
    // parent is either the root or an element, so the parent is non-null on this path.
    DbDiffRoot root = myParent instanceof DbDiffRoot ? (DbDiffRoot)myParent : Objects.requireNonNull(getParent()).getRoot();
    return root;
  }

  @Nullable
  public DbDiffElement getParent() {
    return ObjectUtils.tryCast(myParent, DbDiffElement.class);
  }

  @Override
  public String getPresentablePath() {
    // The data source name, then ":/", then the element's path, e.g. a data source "db" gives
    // "db:/" followed by the names from the model top down.
    return getRoot().getDataSource().getName() + ":/" + getPath(getValue());
  }

  public String getPath() {
    return getPresentablePath();
  }

  @NotNull
  private String getPath(@Nullable BasicElement value) {
    if (value == null) return "";
    // Each segment is lowercased when case is ignored, so paths from both sides match regardless
    // of case.
    String name = getIdentifierMode().apply(value.getName());
    BasicElement parent = value.getParent();
    // Recursion ends at an element with no parent, so the topmost name gets no leading separator.
    String s = (parent == null ? "" : getPath(parent) + getSeparator()) + name;
    return s;
  }

  @Override
  @NotNull
  public String getName() {
    // Joins the identity text and the kind code with a colon, so same-named objects of different
    // kinds get different names.
    String elementName = myElement.identity(false) + ":" + myElement.getKind().code();
    String s = getIdentifierMode().apply(elementName);
    return s;
  }

  @Override
  public String getPresentableName() {
    String elementName = myElement.getName();
    // Unnamed foreign keys, keys and indexes get generic labels such as "primary key" or "unique
    // index"; other unnamed kinds keep their empty name.
    if (StringUtil.isEmpty(elementName)) {
      if (myElement instanceof DasForeignKey) {
        elementName = "foreign key";
      } else if (myElement instanceof DasTableKey) {
        boolean primary = ((DasTableKey)myElement).isPrimary();
        elementName = primary ? "primary key" : "key";
      } else if (myElement instanceof DasIndex) {
        boolean unique = ((DasIndex)myElement).isUnique();
        elementName = unique ? "unique index" : "index";
      }
    }
    return getIdentifierMode().apply(elementName);
  }

  @Override
  public long getSize() {
    // Neither size nor time stamp applies to a model element, so both report -1.
    return -1;
  }

  @Override
  public long getTimeStamp() {
    return -1;
  }

  @Override
  public FileType getFileType() {
    return SqlFileType.INSTANCE;
  }

  //todo two impls?
  @Override
  public boolean isContainer() {
    return isContainer(myElement);
  }

  /**
   * Source-aware elements count as leaves even with children; their content is compared as a
   * script instead.
   */
  public static boolean isContainer(BasicElement element) {
    return element.hasChildren() && !(element instanceof BasicSourceAware);
  }

  @Override
  public DiffElement<?>[] getChildren() {
    // Set only for a top-level node whose element is the direct parent of the root's root element;
    // then only that element is listed, and only in its own family.
    BasicElement targetElement = getParent() == null && getRoot().getRootElement().getParent() == myElement ?
                                 getRoot().getRootElement() : null;
    List<DbDiffElement> list = new ArrayList<>();
    LocalDataSource lds = DbImplUtilCore.getMaybeLocalDataSource(getRoot().getDataSource());
    TreePattern scope = lds == null ? null : lds.getIntrospectionScope();
    Condition<DasObject> uiFilter = getRoot().getFilter();
    boolean ignoreImplicit = isIgnoreImplicit();
    // A child must be in the introspection scope, pass the UI filter, and not be implicit when
    // implicit objects are ignored.
    Condition<DasObject> filter = n -> DataSourceSchemaMapping.isIntrospected(scope, n) && uiFilter.value(n) &&
                                       !(ignoreImplicit && n instanceof BasicElement && isImplicitObject((BasicElement)n));
    Set<String> hidden = DvViewOptionsFun.getDatabaseViewOptions(getRoot().getProject()).getHiddenKinds();
    for (Family<?> f : myElement.getFamilies()) {
      // Kinds hidden in the database view options are skipped as whole families.
      if (hidden.contains(f.getMetaObject().kind.code())) continue;
      // The alt family is looked up by the same kind; it is null when there is no alt element or
      // the alt element has no such family.
      ModFamily<?> altF = myAltElement == null ? null : myAltElement.familyOf(((ModFamily<?>)f).getMetaObject().kind);
      Iterable<? extends BasicElement> objects = targetElement == null ? f.jbi().filter(filter) :
                                                 targetElement.getParentFamily() == f ? Collections.singleton(targetElement) :
                                                 Collections.emptyList();
      if (altF != null) {
        // The alt children are created and removed inside a modification of the alt model.
        BaseModel.modifyFast(altF.getModel(), r -> appendChildren(list, objects, altF));
      } else {
        // Without an alt family the children get no alt element, so prepare does nothing for them.
        appendChildrenOfFamiliesNotSupportingMigration(list, objects);
      }
    }
    return list.isEmpty() ? EMPTY_ARRAY : list.toArray(EMPTY_ARRAY);
  }

  public static boolean isImplicitObject(BasicElement obj) {
    // Auto-created objects, surrogate elements, indexes that are not explicit, and DEFAULT objects
    // with surrogate names count as implicit.
    return obj.isAutoCreated() || obj.isElementSurrogate() ||
           obj instanceof BasicIndex && !isExplicitIndex((BasicIndex)obj) ||
           obj.getKind() == ObjectKind.DEFAULT && obj instanceof BasicNamedElement && ((BasicNamedElement)obj).isNameSurrogate();
  }

  private static boolean isExplicitIndex(BasicIndex obj) {
    BasicLikeTable table = obj.getLikeTable();
    // An index with no table, or one that backs no key, counts as explicit.
    if (table == null) return true;

    BasicKey key = table.getDasChildren(ObjectKind.KEY).filter(BasicKey.class).filter(k -> k.getUnderlyingIndex() == obj).first();
    if (key == null) return true;
    // an index backing a key is explicit or not depending on the DBMS
    return ScriptGenerators.INSTANCE.forDbms(DbImplUtilCore.getDbms(obj)).isIndexExplicitFor(obj, key);
  }

  private void appendChildren(List<DbDiffElement> list, Iterable<? extends BasicElement> f, @NotNull ModFamily<?> altF) {
    // Every alt child is marked first; those reused below are unmarked, and the ones left marked
    // are passed to removeSyncPendingChildren at the end.
    altF.markChildrenAsSyncPending();
    Iterator<? extends BasicElement> it = altF.iterator();
    for (BasicElement element : f) {
      // Pairing is positional: with 3 source elements and 2 alt children, the first two reuse alt
      // children in order and the third gets a new one.
      if (it != null && !it.hasNext()) it = null;
      BasicModElement alt = (BasicModElement)(it == null ? altF.createNewOne() : it.next());
      if (alt != null) alt.resetSyncPending();
      list.add(new DbDiffElement(this, element, alt));
    }
    altF.removeSyncPendingChildren();
  }

  private void appendChildrenOfFamiliesNotSupportingMigration(List<DbDiffElement> list,
                                                              Iterable<? extends BasicElement> f) {
    for (BasicElement element : f) {
      list.add(new DbDiffElement(this, element, null));
    }
  }

  @Override
  public byte @NotNull [] getContent() throws IOException {
    // todo: better way to generate script?
    ScriptingSingleModelTaskBuilder builder = new ScriptingSingleModelTaskBuilder(getRoot().getModel(), ScriptCategory.CREATE_COMPLETE);
    // The script covers only this node's element, with the root's options.
    builder.getElements().add(getValue());
    builder.setOptions(getRoot().createOptions());
    builder.setCurrentNamespace(DasUtil.getParentOfClass(getValue(), BasicNamespace.class, false));
    ScriptingResult result = ScriptGenerators.INSTANCE.makeScript(getRoot().getProject(), builder.build());
    CompositeText script = result.getScript();
    // Encoded with getCharset; createDiffContent decodes with the same charset, so the text
    // round-trips.
    byte[] bytes = script.getText().toString().getBytes(getCharset());
    return bytes;
  }

  @NotNull
  @Override
  public DiffContent createDiffContent(@Nullable Project project, @NotNull ProgressIndicator indicator)
    throws DiffRequestProducerException, ProcessCanceledException {
    // Script generation and PSI creation run inside a read action.
    DiffContent content = ReadAction.compute(() -> {
      try {
        Project project1 = getRoot().getProject();
        Language language = getRoot().getLanguage();

        PsiFileFactory psiFileFactory = PsiFileFactory.getInstance(project1);
        // Line separators are normalized before the text becomes a PSI file.
        String text = StringUtil.convertLineSeparators(new String(getContent(), getCharset()));
        // The file name only supplies the SQL extension; the language comes from the root.
        PsiFile psiFile = psiFileFactory.createFileFromText("a." + getFileType().getDefaultExtension(), language, text, false, true);

        VirtualFile virtualFile = psiFile.getViewProvider().getVirtualFile();
        // The diff document is made read-only when it is backed by a light virtual file.
        if (virtualFile instanceof LightVirtualFile) {
          ((LightVirtualFile)virtualFile).setWritable(false);
        }

        Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
        assert document != null;

        DocumentContent content1 = DiffContentFactory.getInstance().create(project1, document, virtualFile);
        content1.putUserData(DiffUserDataKeys.LANGUAGE, language);
        return content1;
      }
      catch (IOException e) {
        // IOException from getContent is rethrown as the diff framework's producer exception.
        throw new DiffRequestProducerException(e);
      }
    });
    return content;
  }

  @NotNull
  private Case getIdentifierMode() {
    Case c = isIgnoreCase() ? Case.LOWER : Case.MIXED;
    return c;
  }

  private boolean isIgnoreCase() {
    // The setting is cast to Boolean and unboxed; the two methods below read their flags the same
    // way.
    return (Boolean)getRoot().getSettings().customSettings.get(IGNORE_CASE);
  }

  private boolean isIgnoreImplicit() {
    return (Boolean)getRoot().getSettings().customSettings.get(IGNORE_IMPLICIT_OBJECTS);
  }

  private boolean isIgnoreSources() {
    return (Boolean)getRoot().getSettings().customSettings.get(IGNORE_SOURCE_CODE);
  }

  /**
   * Keys into the root settings' customSettings map.
   */
  public static final String IGNORE_ORDER = "IGNORE_ORDER";
  public static final String IGNORE_CASE = "IGNORE_CASE";
  public static final String IGNORE_SOURCE_CODE = "IGNORE_SOURCE_CODE";
  public static final String IGNORE_IMPLICIT_OBJECTS = "IGNORE_IMPLICIT_OBJECTS";
  public static final String PG_IGNORE_OWNER = "PG_IGNORE_OWNER";
  public static final String MYSQL_IGNORE_DEFINER = "MYSQL_IGNORE_DEFINER";

  @Override
  @NotNull
  public BasicElement getValue() {
    return myElement;
  }

  @Nullable
  public BasicModElement getAltElement() {
    return myAltElement;
  }

  @Override
  public Icon getIcon() {
    // Top-level nodes show the data source icon, deeper nodes the element's own icon.
    return myParent instanceof DbDiffRoot ? getRoot().getDataSource().getIcon() : DbPresentationCore.getIcon(getValue());
  }

  @Override
  public boolean isOperationsEnabled() {
    return true;
  }

  @Override
  @NotNull
  public Promise<DiffElement> copyToAsync(@NotNull DiffElement container, @Nullable DiffElement target, @NotNull String relativePath) {
    // Copy and delete both return a cancelled promise instead of acting.
    return Promises.cancelledPromise();
  }

  @Override
  @NotNull
  public Promise<Void> deleteAsync() {
    return Promises.cancelledPromise();
  }

  @Override
  public String toString() {
    return "DbDiffElement{kind=" + myElement.getKind() + ", name=" + QNameUtil.getQualifiedName(myElement) + '}';
  }

  @Override
  @Nullable
  public Boolean isContentEqual(@NotNull DiffElement other) {
    DbDiffElement e2 = ObjectUtils.tryCast(other, DbDiffElement.class);
    // Null means equality is unknown, here because the other node is not a database element.
    if (e2 == null) return null;
    // Neither side has an alt element, so the two values are compared directly.
    if (myAltElement == null && e2.myAltElement == null) {
      return isEqual(getValue(), e2.getValue());
    }
    else if (myAltElement != null && e2.myAltElement != null) {
      // Both sides have alt elements, so each alt element is compared crosswise with the other
      // side's value, and both comparisons must hold.
      return
        isEqual(Objects.requireNonNull(myAltElement), e2.getValue()) &&
        isEqual(Objects.requireNonNull(e2.myAltElement), getValue());
    }
    else return null;
  }

  private void fillAltElement(DbDiffElement other) {
    // Callers only reach here after prepare has checked that an alt element exists.
    BasicModElement altElement = Objects.requireNonNull(myAltElement);
    if (other != null) {
      // The counterpart's properties go in first, then this element's matched properties are
      // copied over them.
      assignElement(other.getValue(), altElement, false);
    }
    BasicMetaUtils.copyMatchedProperties(getValue(), altElement, other == null, false, true);
  }

  private void fillAltElementUpward(@NotNull DbDiffElement other, boolean withSources) {
    BasicElement alt = myAltElement == null ? null : myAltElement.getParent();
    BasicElement o = other.getValue().getParent();
    // Both parent chains are walked in step, so only as many levels as the shorter chain are
    // assigned.
    while (alt != null && o != null) {
      assignElement(o, (BasicModElement)alt, withSources);
      alt = alt.getParent();
      o = o.getParent();
    }
  }

  public void prepare(@Nullable DiffElement<?> other) {
    // Nodes without an alt element have nothing to prepare.
    if (myAltElement == null) return;
    BaseModel.modifyFast(myAltElement.getModel(), r -> {
      DbDiffElement o = ObjectUtils.tryCast(other, DbDiffElement.class);
      boolean withSources = !isIgnoreSources();
      fillAltElement(o);
      // Leaf nodes have no child nodes in the diff tree, so their children are copied in full.
      if (!isContainer()) {
        copyChildren(getValue(), myAltElement, withSources);
      }
      if (withSources) {
        BasicMetaUtils.copySourceText(getValue(), myAltElement, true, true);
      }
      // Only a top-level node with a counterpart also fills the ancestors of its alt element.
      if (o != null && getParent() == null) {
        fillAltElementUpward(o, withSources);
      }
    });
  }

  public static void copyChildren(@NotNull BasicElement from, @NotNull BasicModElement to, boolean withSources) {
    copyChildren(from, to, withSources, Predicates.alwaysTrue());
  }

  /**
   * The recursive call below uses the overload without the filter, so the kind filter applies only
   * to direct children of from.
   */
  public static void copyChildren(@NotNull BasicElement from,
                                  @NotNull BasicModElement to,
                                  boolean withSources,
                                  @NotNull Predicate<ObjectKind> filter) {
    for (Family<? extends BasicElement> fromF : from.getFamilies()) {
      // Empty families are skipped because the kind is taken from the first element.
      if (fromF.isEmpty()) continue;

      ObjectKind kind = fromF.first().getKind();
      if (!filter.test(kind)) continue;

      ModFamily<?> toF = to.familyOf(kind);
      // Kinds the target has no family for are skipped.
      if (toF == null) continue;

      // The target family is cleared and rebuilt, so it ends up mirroring the source family in
      // count and order.
      toF.clear();
      for (BasicElement fromC : fromF) {
        BasicModElement toC = (BasicModElement)toF.createNewOne();

        assignElement(fromC, toC, withSources);
        copyChildren(fromC, toC, withSources);
      }
    }
  }

  public static void assignElement(@NotNull BasicElement from, @NotNull BasicModElement to, boolean withSources) {
    // Elements with different meta objects get a matched-property copy; the same meta object
    // allows the light copier.
    if (from.getMetaObject() != to.getMetaObject()) {
      BasicMetaUtils.copyMatchedProperties(from, to, true, withSources, true);
    }
    else {
      ModelLightCopier.copyProperties(from, to, withSources, true);
    }
  }

  private boolean isEqual(@NotNull BasicElement o1, @NotNull BasicElement o2) {
    // Equality is delegated to the script generator for the root's model with the root's options.
    return ScriptGenerators.INSTANCE.byModel(getRoot().getModel()).isEqual(o1, o2, getRoot().createOptions());
  }
}
