package com.intellij.database.model.jdbc;

import com.intellij.database.Dbms;
import com.intellij.database.model.MemoryTextStorage;
import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.*;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.properties.Level;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.types.DasType;
import com.intellij.database.util.Version;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The model introspection builds from JDBC metadata: the server, its databases and schemas, their tables, views and routines.
 * It is changeable as the schema editor and the import dialog change their models: an empty one of a DBMS comes from
 * {@link com.intellij.database.model.ModelFactory#createModel}, its elements' properties are set through their meta properties, and
 * the elements of a family are created, renewed, sorted and dropped; a data object is an element of no model and no parent.
 */
public final class JdbcModel implements BasicModModel {
  static final BasicMetaObject<Root> ROOT = new BasicMetaObject<>(ObjectKind.ROOT, Root.class, null, () -> new Root(null, Dbms.UNKNOWN, Version.INFINITY));
  static final BasicMetaObject<Database> DATABASE = new BasicMetaObject<>(ObjectKind.DATABASE, Database.class, ROOT, () -> new Database());
  static final BasicMetaObject<Schema> SCHEMA = new BasicMetaObject<>(ObjectKind.SCHEMA, Schema.class, DATABASE, () -> new Schema(JdbcModel.SCHEMA));
  static final BasicMetaObject<Table> TABLE = new BasicMetaObject<>(ObjectKind.TABLE, Table.class, SCHEMA, () -> new Table(JdbcModel.TABLE));
  static final BasicMetaObject<View> VIEW = new BasicMetaObject<>(ObjectKind.VIEW, View.class, SCHEMA, () -> new View());
  static final BasicMetaObject<Routine> ROUTINE = new BasicMetaObject<>(ObjectKind.ROUTINE, Routine.class, SCHEMA, () -> new Routine());
  static final BasicMetaObject<Column> COLUMN = new BasicMetaObject<>(ObjectKind.COLUMN, Column.class, TABLE, () -> new Column(JdbcModel.COLUMN));
  static final BasicMetaObject<Key> KEY = new BasicMetaObject<>(ObjectKind.KEY, Key.class, TABLE, () -> new Key());
  static final BasicMetaObject<ForeignKey> FOREIGN_KEY = new BasicMetaObject<>(ObjectKind.FOREIGN_KEY, ForeignKey.class, TABLE, () -> new ForeignKey());
  static final BasicMetaObject<Index> INDEX = new BasicMetaObject<>(ObjectKind.INDEX, Index.class, TABLE, () -> new Index());
  static final BasicMetaObject<Check> CHECK = new BasicMetaObject<>(ObjectKind.CHECK, Check.class, TABLE, () -> new Check());
  static final BasicMetaObject<Column> VIEW_COLUMN = new BasicMetaObject<>(ObjectKind.COLUMN, Column.class, VIEW, () -> new Column(JdbcModel.VIEW_COLUMN));
  /** A server without databases (MariaDB, MySQL) holds its schemas at the root. */
  static final BasicMetaObject<Schema> ROOT_SCHEMA = new BasicMetaObject<>(ObjectKind.SCHEMA, Schema.class, ROOT, () -> new Schema(JdbcModel.ROOT_SCHEMA));
  /** Their tables, whose parent meta object is theirs (the import's new table is made under the meta object whose parent is the schema's). */
  static final BasicMetaObject<Table> ROOT_TABLE = new BasicMetaObject<>(ObjectKind.TABLE, Table.class, ROOT_SCHEMA, () -> new Table(JdbcModel.ROOT_TABLE));
  /** The server's logins (users, roles): the password a login is given is what the change of a password alters. */
  static final BasicMetaObject<Login> LOGIN = new BasicMetaObject<>(ObjectKind.USER, Login.class, ROOT, () -> new Login());
  private static final BasicMetaModel<Root> META_MODEL = new BasicMetaModel<>(ROOT);
  private static final java.util.Map<Dbms, BasicMetaModel<Root>> META_MODELS = new java.util.concurrent.ConcurrentHashMap<>();

  public static final BasicMetaPropertyId<String> STORED_TYPE = BasicMetaPropertyId.create("StoredType", PropertyConverter.T_STRING, "property.Type.title");
  public static final BasicMetaPropertyId<Boolean> NOT_NULL = BasicMetaPropertyId.create("NotNull", PropertyConverter.T_BOOLEAN, "property.NotNull.title");
  static final BasicMetaPropertyId<Boolean> PRIMARY = BasicModKey.PRIMARY;
  static final BasicMetaPropertyId<Boolean> UNIQUE = BasicMetaPropertyId.create("Unique", PropertyConverter.T_BOOLEAN, "property.Unique.title");
  static final BasicMetaPropertyId<String> REF_SCHEMA = BasicMetaPropertyId.create("RefSchemaName", PropertyConverter.T_STRING, "property.RefSchemaName.title");
  static final BasicMetaPropertyId<String> REF_TABLE = BasicMetaPropertyId.create("RefTableName", PropertyConverter.T_STRING, "property.RefTableName.title");
  static final BasicMetaPropertyId<Boolean> AUTO_INCREMENT = BasicMetaPropertyId.create("AutoIncrement", PropertyConverter.T_BOOLEAN, "property.AutoIncrement.title");
  static final BasicMetaPropertyId<String> ON_DELETE = BasicMetaPropertyId.create("OnDelete", PropertyConverter.T_STRING, "property.OnDelete.title");
  static final BasicMetaPropertyId<String> ON_UPDATE = BasicMetaPropertyId.create("OnUpdate", PropertyConverter.T_STRING, "property.OnUpdate.title");

  static {
    // The schemas at the root hold tables, views and routines as the schemas of a database do.
    for (BasicMetaObject<?> meta : List.of(VIEW, ROUTINE)) ROOT_SCHEMA.addSharedChild(meta);
    for (BasicMetaObject<?> meta : List.of(COLUMN, KEY, FOREIGN_KEY, INDEX, CHECK)) ROOT_TABLE.addSharedChild(meta);
    for (BasicMetaObject<? extends Element> meta : List.of(ROOT, DATABASE, SCHEMA, TABLE, VIEW, ROUTINE, COLUMN, KEY, FOREIGN_KEY, INDEX, CHECK, VIEW_COLUMN, ROOT_SCHEMA, ROOT_TABLE, LOGIN)) {
      @SuppressWarnings("unchecked") BasicMetaObject<Element> m = (BasicMetaObject<Element>)meta;
      property(m, BasicModNamedElement.NAME, "", Element::getName, Element::setName);
      property(m, BasicModNamedElement.COMMENT, null, Element::getComment, Element::setComment);
    }
    property(LOGIN, BasicModLogin.PASSWORD, null, Login::getPassword, Login::setPassword);
    property(ROOT, BasicModRoot.DBMS, Dbms.UNKNOWN, Root::getDbms, (r, v) -> r.myDbms = v);
    property(ROOT, BasicModRoot.SERVER_VERSION, Version.INFINITY, Root::getServerVersion, (r, v) -> r.myVersion = v);
    for (BasicMetaObject<Column> m : List.of(COLUMN, VIEW_COLUMN)) {
      property(m, BasicModArrangedElement.POSITION, (short)0, Column::getPosition, Column::setPosition);
      property(m, STORED_TYPE, "", Column::getTypeName, (c, v) -> c.changed(c.myType = v));
      property(m, NOT_NULL, false, Column::isNotNull, (c, v) -> c.changed(c.myNotNull = v));
      property(m, BasicModTypedElement.DEFAULT_EXPRESSION, null, Column::getDefault, Column::setDefaultExpression);
      // kept and copied, not edited (internal: flag 2)
      m.addField(new BasicMetaProperty<>(AUTO_INCREMENT, false, Column::isAutoIncrement, Column::setAutoIncrement, 2));
    }
    property(KEY, BasicModColumniation.COL_NAMES, List.of(), Key::getColumnNames, Key::setColNames);
    property(KEY, PRIMARY, false, Key::isPrimary, (k, v) -> k.changed(k.myPrimary = v));
    property(INDEX, BasicModColumniation.COL_NAMES, List.of(), Index::getColumnNames, Index::setColNames);
    property(INDEX, UNIQUE, false, Index::isUnique, (i, v) -> i.changed(i.myUnique = v));
    property(INDEX, BasicModIndex.REVERSE_COL_NAMES, Set.of(), Index::getReverseColNames, Index::setReverseColNames);
    property(CHECK, BasicModLikeCheck.PREDICATE, null, Check::getPredicate, Check::setPredicate);
    property(FOREIGN_KEY, BasicModColumniation.COL_NAMES, List.of(), ForeignKey::getColumnNames, ForeignKey::setColNames);
    property(FOREIGN_KEY, BasicModForeignKey.REF_COL_NAMES, List.of(), ForeignKey::getRefColumnNames, ForeignKey::setRefColNames);
    // a key into its own schema's table is copied without the schema's name, so a copy in another schema refers to that one's table
    // (the schema migration's copy of the origin schema in the target's, whose script names the target's table)
    property(FOREIGN_KEY, REF_SCHEMA, null, k -> k.getSchema() != null && k.getSchema().getName().equals(k.myRefSchema) ? null : k.myRefSchema,
             (k, v) -> k.changed(k.myRefSchema = v));
    property(FOREIGN_KEY, REF_TABLE, "", ForeignKey::getRefTableName, (k, v) -> k.changed(k.myRefTable = v));
    // kept and copied, not edited (internal: flag 2)
    FOREIGN_KEY.addField(new BasicMetaProperty<>(ON_DELETE, null, ForeignKey::getOnDelete, (k, v) -> k.changed(k.myOnDelete = v), 2));
    FOREIGN_KEY.addField(new BasicMetaProperty<>(ON_UPDATE, null, ForeignKey::getOnUpdate, (k, v) -> k.changed(k.myOnUpdate = v), 2));
  }

  private static <E extends Element, V> void property(BasicMetaObject<E> meta, BasicMetaPropertyId<V> id, V defaultValue,
                                                      Function<? super E, ? extends V> getter, BiConsumer<? super E, ? super V> setter) {
    meta.addField(new BasicMetaProperty<>(id, defaultValue, getter, setter, 0));
  }

  private final Root myRoot;
  private final ModelTextStorage myTextStorage;
  private final List<BasicModelListener> myListeners = new CopyOnWriteArrayList<>();
  private final Set<BasicElement> myCreated = new LinkedHashSet<>();
  private final Set<BasicElement> myModified = new LinkedHashSet<>();
  private final Set<BasicElement> myRemoved = new LinkedHashSet<>();
  private int myModifying;
  private @Nullable BasicModModel myAltModel;

  public JdbcModel(@NotNull Dbms dbms, @NotNull Version serverVersion) {
    this(dbms, serverVersion, new MemoryTextStorage());
  }

  /** An empty model of the DBMS whose source texts go to the storage. */
  public JdbcModel(@NotNull Dbms dbms, @NotNull Version serverVersion, @NotNull ModelTextStorage storage) {
    myRoot = new Root(this, dbms, serverVersion);
    myTextStorage = storage;
  }

  @Override
  public @NotNull Root getRoot() {
    return myRoot;
  }

  @Override
  public <R extends BasicModRoot> void modify(@NotNull Class<R> rootClass, @NotNull ModelModifier change) {
    myModifying++;
    try {
      change.perform(myRoot);
    }
    finally {
      if (--myModifying == 0) fireModified();
    }
  }

  @Override
  public void addListener(@NotNull BasicModelListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void removeListener(@NotNull BasicModelListener listener) {
    myListeners.remove(listener);
  }

  @Override
  public @NotNull ModelTextStorage getTextStorage() {
    return myTextStorage;
  }

  /** Notes a change of the element for the listeners: heard when the outermost modification ends, or at once outside of one. */
  private void noteChange(@NotNull Set<BasicElement> changes, @NotNull Element e) {
    if (myListeners.isEmpty()) return;
    changes.add(e);
    if (myModifying == 0) fireModified();
  }

  private void fireModified() {
    if (myCreated.isEmpty() && myModified.isEmpty() && myRemoved.isEmpty()) return;
    Set<BasicElement> created = Set.copyOf(myCreated), modified = Set.copyOf(myModified), removed = Set.copyOf(myRemoved);
    myCreated.clear();
    myModified.clear();
    myRemoved.clear();
    for (BasicModelListener listener : myListeners) listener.modified(created, modified, removed);
  }

  /** The meta model of the model's database system (the scripts of the model are written for it): the one meta model's objects. */
  @Override
  public @NotNull BasicMetaModel<?> getMetaModel() {
    return META_MODELS.computeIfAbsent(myRoot.getDbms(), META_MODEL::forDbms);
  }

  /** The meta model of the models introspection builds (one for every DBMS: they are read through JDBC alike). */
  public static @NotNull BasicMetaModel<?> metaModel() {
    return META_MODEL;
  }

  /** What every element has: a name, a comment, a parent and children (none of them for a data object). */
  public abstract static class Element implements BasicModNamedElement, BasicModMixinElement, BasicHierarchicalObject {
    private @Nullable JdbcModel myModel;
    private @Nullable Element myParent;
    private final BasicMetaObject<?> myMeta;
    private String myName;
    private @Nullable String myComment;
    private final List<Element> myChildren = new ArrayList<>();
    private boolean myNameQuoted;
    private boolean myNameScripted = true;
    private boolean myNameSurrogate;
    private boolean mySyncPending;

    Element(@Nullable JdbcModel model, @Nullable Element parent, @NotNull BasicMetaObject<?> meta, @NotNull String name) {
      myModel = model;
      myParent = parent;
      myMeta = meta;
      myName = name;
      if (parent != null) parent.myChildren.add(this);
    }

    /** A data object of the meta object: of no model, under no parent. */
    Element(@NotNull BasicMetaObject<?> meta) {
      this(null, null, meta, "");
    }

    /** The element (of no model) becomes the last child of the parent in the parent's model. */
    void attach(@NotNull Element parent) {
      myModel = parent.myModel;
      myParent = parent;
      parent.myChildren.add(this);
      if (myModel != null) myModel.noteChange(myModel.myCreated, this);
    }

    /** Notes that the element's properties changed (the argument is the value set, for setters written as one expression). */
    void changed(@Nullable Object value) {
      if (myModel != null) myModel.noteChange(myModel.myModified, this);
    }

    /** The model of the element; null for a data object. */
    @Override
    public @NotNull JdbcModel getModel() {
      return myModel;
    }

    @Override
    public @Nullable Element getParent() {
      return myParent;
    }

    @Override
    public @NotNull BasicMetaObject<?> getMetaObject() {
      return myMeta;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return myMeta.kind;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public void setName(@NotNull String name) {
      changed(myName = name);
    }

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      changed(myComment = comment == null || comment.isEmpty() ? null : comment);
    }

    @Override
    public boolean isNameQuoted() {
      return myNameQuoted;
    }

    @Override
    public void setNameQuoted(boolean quoted) {
      changed(myNameQuoted = quoted);
    }

    @Override
    public boolean isNameScripted() {
      return myNameScripted;
    }

    @Override
    public void setNameScripted(boolean scripted) {
      changed(myNameScripted = scripted);
    }

    @Override
    public boolean isNameSurrogate() {
      return myNameSurrogate;
    }

    @Override
    public void setNameSurrogate(boolean surrogate) {
      changed(myNameSurrogate = surrogate);
    }

    @Override
    public @Nullable Children<? extends Element> familyOf(@NotNull ObjectKind kind) {
      BasicMetaObject<?> meta = myMeta.getChild(kind);
      return meta == null ? null : family(meta);
    }

    @SuppressWarnings("unchecked")
    private <E extends Element> Children<E> family(BasicMetaObject<?> meta) {
      return new Children<>(this, (BasicMetaObject<E>)meta);
    }

    @Override
    public @NotNull JBIterable<Children<? extends Element>> getFamilies() {
      return JBIterable.from(myMeta.getChildren()).map(this::family);
    }

    @Override
    public void resetSyncPending() {
      mySyncPending = false;
    }

    @Override
    public boolean isSyncPending() {
      return mySyncPending;
    }

    @Override
    public void drop() {
      if (myParent == null || !myParent.myChildren.remove(this)) return;
      if (myModel != null) myModel.noteChange(myModel.myRemoved, this);
    }

    @Override
    public @NotNull JBIterable<Element> getChildren() {
      return JBIterable.from(myChildren).sort((a, b) -> a.getKind().compareTo(b.getKind()));
    }

    @Override
    public @NotNull JBIterable<Element> getDasChildren(@Nullable ObjectKind kind) {
      return kind == null ? getChildren() : JBIterable.from(myChildren).filter(c -> c.getKind() == kind);
    }

    <T> @NotNull JBIterable<T> children(@NotNull Class<T> type) {
      return JBIterable.from(myChildren).filter(type);
    }

    @Override
    public String toString() {
      return getKind().code() + " " + myName;
    }
  }

  /** The elements of one meta object under one element, the element's children of that meta object. */
  public static final class Children<E extends Element> implements ModPositioningNamingFamily<E> {
    private final Element myHost;
    private final BasicMetaObject<E> myMeta;

    Children(@NotNull Element host, @NotNull BasicMetaObject<E> meta) {
      myHost = host;
      myMeta = meta;
    }

    @Override
    public @NotNull Element getHost() {
      return myHost;
    }

    @Override
    public @NotNull BasicMetaObject<E> getMetaObject() {
      return myMeta;
    }

    @Override
    public @NotNull JdbcModel getModel() {
      return myHost.getModel();
    }

    private List<E> elements() {
      List<E> result = new ArrayList<>();
      for (Element child : myHost.myChildren) {
        if (child.myMeta == myMeta) result.add(myMeta.clazz.cast(child));
      }
      return result;
    }

    @Override
    public @NotNull Iterator<E> iterator() {
      return elements().iterator();
    }

    @Override
    public @NotNull E createNewOne() {
      E e = myMeta.newDataObject();
      e.attach(myHost);
      return e;
    }

    @Override
    public @NotNull E renewAt(short position, @NotNull String name) {
      E e = jbi().find(c -> c.isSyncPending() && c.getName().equals(name));
      if (e == null) {
        e = createNewOne();
        e.setName(name);
      }
      e.resetSyncPending();
      if (e instanceof Column column) column.setPosition(position);
      return e;
    }

    @Override
    public void clear() {
      remove(e -> true);
    }

    @Override
    public void markChildrenAsSyncPending() {
      for (Element e : elements()) e.mySyncPending = true;
    }

    @Override
    public void removeSyncPendingChildren() {
      remove(Element::isSyncPending);
    }

    @Override
    public void remove(@NotNull Predicate<? super E> condition) {
      for (E e : elements()) {
        if (condition.test(e)) e.drop();
      }
    }

    /** Sorts the family's elements; they follow the host's other children in the new order. */
    @Override
    public void sort(@NotNull Comparator<? super E> comparator) {
      List<E> sorted = elements();
      sorted.sort(comparator);
      myHost.myChildren.removeAll(sorted);
      myHost.myChildren.addAll(sorted);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Children<?> c && c.myHost == myHost && c.myMeta == myMeta;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myHost, myMeta);
    }

    @Override
    public String toString() {
      return myMeta.kind.getPluralPresentableName();
    }
  }

  /** An area introspected at a level of detail: the root, a schema. An introspection carries the user's level over from the model before. */
  public abstract static class Area extends Element implements BasicModMultiLevelIntrospectableArea {
    private @Nullable Level myExplicitLevel;
    private @Nullable Level myLastLevel;
    private long myVersion;

    Area(@Nullable JdbcModel model, @Nullable Element parent, @NotNull BasicMetaObject<?> meta, @NotNull String name) {
      super(model, parent, meta, name);
    }

    Area(@NotNull BasicMetaObject<?> meta) {
      super(meta);
    }

    /** Introspected at the level now; the explicit level and the version go on from the same area of the model before. */
    public void introspected(@Nullable BasicMultiLevelIntrospectableArea before, @NotNull Level level) {
      myExplicitLevel = before == null ? null : before.getExplicitIntrospectionLevel();
      myVersion = before == null ? 1 : before.getModificationVersion() + 1;
      myLastLevel = level;
    }

    @Override
    public @Nullable Level getExplicitIntrospectionLevel() {
      return myExplicitLevel;
    }

    @Override
    public void setExplicitIntrospectionLevel(@Nullable Level level) {
      changed(myExplicitLevel = level);
    }

    @Override
    public @Nullable Level getLastIntrospectionLevel() {
      return myLastLevel;
    }

    @Override
    public long getModificationVersion() {
      return myVersion;
    }

    @Override
    public @NotNull Level getMaxDetailsLevel() {
      return Level.L3;
    }

    @Override
    public @Nullable Level getEffectiveDetailsLevel() {
      return myLastLevel;
    }

    @Override
    public void setEffectiveDetailsLevel(@Nullable Level level) {
      changed(myLastLevel = level);
    }
  }

  public static final class Root extends Area implements BasicModMultiLevelRoot {
    private Dbms myDbms;
    private Version myVersion;

    Root(@Nullable JdbcModel model, Dbms dbms, Version version) {
      super(model, null, ROOT, "");
      myDbms = dbms;
      myVersion = version;
    }

    @Override
    public @NotNull BasicModModel getAltModel() {
      JdbcModel model = getModel();
      if (model.myAltModel == null) model.myAltModel = new JdbcModel(myDbms, myVersion);
      return model.myAltModel;
    }

    @Override
    public @NotNull Dbms getDbms() {
      return myDbms;
    }

    @Override
    public @NotNull Version getServerVersion() {
      return myVersion;
    }

    @Override
    public void setServerVersion(@NotNull Version version) {
      myVersion = version;
    }

    @Override
    public @NotNull JBIterable<Database> getDatabases() {
      return children(Database.class);
    }

    public @NotNull Database addDatabase(@NotNull String name, boolean current) {
      return new Database(this, name, current);
    }

    public @NotNull Schema addSchema(@NotNull String name, boolean current) {
      return new Schema(this, ROOT_SCHEMA, name, current);
    }
  }

  public static final class Database extends Element implements BasicModDatabase {
    private final boolean myCurrent;

    Database(Root root, String name, boolean current) {
      super(root.getModel(), root, DATABASE, name);
      myCurrent = current;
    }

    Database() {
      super(DATABASE);
      myCurrent = false;
    }

    @Override
    public @NotNull Iterable<Schema> getAllSchemasInDatabase() {
      return getSchemas();
    }

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public @NotNull JBIterable<Schema> getSchemas() {
      return children(Schema.class);
    }

    public @NotNull Schema addSchema(@NotNull String name, boolean current) {
      return new Schema(this, SCHEMA, name, current);
    }
  }

  /** A login of the server. */
  public static final class Login extends Element implements BasicModLogin {
    private @Nullable com.intellij.credentialStore.OneTimeString myPassword;

    Login() {
      super(LOGIN);
    }

    @Override
    public @Nullable com.intellij.credentialStore.OneTimeString getPassword() {
      return myPassword;
    }

    @Override
    public void setPassword(@Nullable com.intellij.credentialStore.OneTimeString password) {
      changed(myPassword = password);
    }
  }

  public static final class Schema extends Area implements BasicModMultiLevelSchema {
    private final boolean myCurrent;
    private java.time.LocalDateTime myIntrospected;

    Schema(Element parent, BasicMetaObject<Schema> meta, String name, boolean current) {
      super(parent.getModel(), parent, meta, name);
      myCurrent = current;
    }

    Schema(BasicMetaObject<Schema> meta) {
      super(meta);
      myCurrent = false;
    }

    @Override
    public void forgetStuff() {
      BasicModMixinElement.dropChildren(this);
    }

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public @Nullable Database getDatabase() {
      return getParent() instanceof Database d ? d : null;
    }

    @Override
    public @Nullable java.time.LocalDateTime getLastIntrospectionLocalTimestamp() {
      return myIntrospected;
    }

    /** Notes when the schema was read from the server. */
    public void setLastIntrospectionLocalTimestamp(@Nullable java.time.LocalDateTime time) {
      myIntrospected = time;
    }

    public @NotNull Table addTable(@NotNull String name, boolean system) {
      return new Table(this, name, system);
    }

    public @NotNull View addView(@NotNull String name, boolean system) {
      return new View(this, name, system);
    }

    public @NotNull Routine addRoutine(@NotNull String name, boolean function) {
      return new Routine(this, name, function);
    }
  }

  /** A table or a view. */
  public abstract static class TableOrView extends Element implements BasicTableOrView, BasicModMultiLevelObject {
    private final boolean mySystem;
    private @Nullable Level myDetailsLevel = Level.L2;

    TableOrView(Schema schema, BasicMetaObject<?> meta, String name, boolean system) {
      super(schema.getModel(), schema, meta, name);
      mySystem = system;
    }

    TableOrView(BasicMetaObject<?> meta) {
      super(meta);
      mySystem = false;
    }

    @Override
    public @Nullable Schema getSchema() {
      return (Schema)getParent();
    }

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    /** A table's or a view's details are its columns and keys: level 2. */
    @Override
    public @NotNull Level getMaxDetailsLevel() {
      return Level.L2;
    }

    @Override
    public @Nullable Level getEffectiveDetailsLevel() {
      return myDetailsLevel;
    }

    @Override
    public void setEffectiveDetailsLevel(@Nullable Level level) {
      changed(myDetailsLevel = level);
    }

    @Override
    public boolean isTemporary() {
      return false;
    }

    @Override
    public @NotNull JBIterable<Column> getColumns() {
      return children(Column.class);
    }

    public @NotNull Column addColumn(@NotNull String name, @NotNull String type, boolean notNull, @Nullable String defaultValue, short position) {
      return new Column(this, name, type, notNull, defaultValue, position);
    }
  }

  public static final class Table extends TableOrView implements BasicModTable {
    Table(Schema schema, String name, boolean system) {
      super(schema, schema.getMetaObject() == ROOT_SCHEMA ? ROOT_TABLE : TABLE, name, system);
    }

    Table(BasicMetaObject<Table> meta) {
      super(meta);
    }

    @Override
    public @NotNull JBIterable<Key> getKeys() {
      return children(Key.class);
    }

    @Override
    public @NotNull JBIterable<ForeignKey> getForeignKeys() {
      return children(ForeignKey.class);
    }

    @Override
    public @NotNull JBIterable<Index> getIndices() {
      return children(Index.class);
    }

    public @NotNull Key addKey(@NotNull String name, @NotNull List<String> columns, boolean primary) {
      return new Key(this, name, columns, primary);
    }

    public @NotNull ForeignKey addForeignKey(@NotNull String name, @NotNull List<String> columns, @Nullable String refSchema,
                                             @NotNull String refTable, @NotNull List<String> refColumns) {
      return new ForeignKey(this, name, columns, refSchema, refTable, refColumns);
    }

    public @NotNull Index addIndex(@NotNull String name, @NotNull List<String> columns, boolean unique) {
      return new Index(this, name, columns, unique);
    }

    public @NotNull Check addCheck(@NotNull String name, @NotNull String predicate) {
      Check check = new Check(this, name);
      check.setPredicate(predicate);
      return check;
    }
  }

  public static final class View extends TableOrView implements BasicView, BasicSourceAware {
    private final Set<String> myUses = new LinkedHashSet<>();
    private com.intellij.database.model.properties.CompositeText mySource;

    View(Schema schema, String name, boolean system) {
      super(schema, VIEW, name, system);
    }

    View() {
      super(VIEW);
    }

    /** Names a table or view of the schema that the view's query reads. */
    public void addUse(@NotNull String name) {
      myUses.add(name);
    }

    /** The statement that creates the view, as its server keeps the query. */
    public void setSourceText(@NotNull String text) {
      mySource = new com.intellij.database.script.SimpleCompositeText(text, com.intellij.database.model.properties.CompositeText.Kind.FULL_DEFINITION);
    }

    @Override
    public @Nullable com.intellij.database.model.properties.CompositeText getSourceText() {
      return mySource;
    }

    /** The tables and views of its schema that the view reads. */
    @Override
    public @NotNull JBIterable<? extends BasicElement> getPredecessors() {
      Schema schema = getSchema();
      return schema == null ? JBIterable.empty() : schema.children(TableOrView.class).filter(t -> myUses.contains(t.getName()));
    }
  }

  public static final class Column extends Element implements BasicModTableOrViewColumn, BasicModTypedElement {
    private String myType;
    private boolean myNotNull;
    private String myDefault;
    private short myPosition;
    private boolean myAutoIncrement;

    Column(TableOrView table, String name, String type, boolean notNull, String defaultValue, short position) {
      super(table.getModel(), table, table instanceof View ? VIEW_COLUMN : COLUMN, name);
      myType = type;
      myNotNull = notNull;
      myDefault = defaultValue;
      myPosition = position;
    }

    Column(BasicMetaObject<Column> meta) {
      super(meta);
      myType = "";
    }

    @Override
    public void setStoredType(@NotNull DasType type) {
      changed(myType = type.getSpecification());
    }

    @Override
    public void setPosition(short position) {
      changed(myPosition = position);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefault;
    }

    @Override
    public void setDefaultExpression(@Nullable String expression) {
      changed(myDefault = expression);
    }

    @Override
    public @NotNull TableOrView getTable() {
      return (TableOrView)getParent();
    }

    @Override
    public @NotNull String getTypeName() {
      return myType;
    }

    @Override
    public boolean isNotNull() {
      return myNotNull;
    }

    @Override
    public @Nullable String getDefault() {
      return myDefault;
    }

    @Override
    public short getPosition() {
      return myPosition;
    }

    /** Whether the server numbers the column itself (MariaDB's AUTO_INCREMENT, a PostgreSQL serial or identity column). */
    public boolean isAutoIncrement() {
      return myAutoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
      changed(myAutoIncrement = autoIncrement);
    }
  }

  public static final class Key extends Element implements BasicModKey, com.intellij.database.model.DasTableKey {
    private List<String> myColumns;
    private boolean myPrimary;

    Key(Table table, String name, List<String> columns, boolean primary) {
      super(table.getModel(), table, KEY, name);
      myColumns = List.copyOf(columns);
      myPrimary = primary;
    }

    Key() {
      super(KEY);
      myColumns = List.of();
    }

    @Override
    public @NotNull Table getTable() {
      return (Table)getParent();
    }

    @Override
    public void setColNames(@NotNull List<String> names) {
      changed(myColumns = List.copyOf(names));
    }

    @Override
    public @NotNull List<String> getColumnNames() {
      return myColumns;
    }

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }
  }

  public static final class ForeignKey extends Element implements BasicForeignKey, com.intellij.database.model.DasForeignKey {
    private List<String> myColumns;
    private String myRefSchema;
    private String myRefTable;
    private List<String> myRefColumns;
    private String myOnDelete;
    private String myOnUpdate;

    ForeignKey(Table table, String name, List<String> columns, String refSchema, String refTable, List<String> refColumns) {
      super(table.getModel(), table, FOREIGN_KEY, name);
      myColumns = List.copyOf(columns);
      myRefSchema = refSchema;
      myRefTable = refTable;
      myRefColumns = List.copyOf(refColumns);
    }

    ForeignKey() {
      super(FOREIGN_KEY);
      myColumns = myRefColumns = List.of();
      myRefTable = "";
    }

    void setColNames(@NotNull List<String> names) {
      changed(myColumns = List.copyOf(names));
    }

    void setRefColNames(@NotNull List<String> names) {
      changed(myRefColumns = List.copyOf(names));
    }

    @Override
    public @NotNull List<String> getColumnNames() {
      return myColumns;
    }

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchema;
    }

    @Override
    public @NotNull String getRefTableName() {
      return myRefTable;
    }

    @Override
    public @NotNull List<String> getRefColumnNames() {
      return myRefColumns;
    }

    @Override
    public @NotNull Table getTable() {
      return (Table)getParent();
    }

    @Override
    public @Nullable BasicTable getRefTable() {
      return BasicForeignKey.super.getRefTable();
    }

    /** What a deletion of the referred row does to the referring ones, as DDL writes it (cascade, set null...), null for no action. */
    public @Nullable String getOnDelete() {
      return myOnDelete;
    }

    /** What an update of the referred key does to the referring rows, as getOnDelete. */
    public @Nullable String getOnUpdate() {
      return myOnUpdate;
    }

    public void setRules(@Nullable String onDelete, @Nullable String onUpdate) {
      myOnDelete = onDelete;
      changed(myOnUpdate = onUpdate);
    }
  }

  public static final class Index extends Element implements BasicModIndex {
    private List<String> myColumns;
    private boolean myUnique;
    private Set<String> myReverseColumns = Set.of();

    Index(Table table, String name, List<String> columns, boolean unique) {
      super(table.getModel(), table, INDEX, name);
      myColumns = List.copyOf(columns);
      myUnique = unique;
    }

    Index() {
      super(INDEX);
      myColumns = List.of();
    }

    @Override
    public void setColNames(@NotNull List<String> names) {
      changed(myColumns = List.copyOf(names));
    }

    @Override
    public @NotNull List<String> getColumnNames() {
      return myColumns;
    }

    @Override
    public boolean isUnique() {
      return myUnique;
    }

    /** The columns sorted in descending order. */
    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColumns;
    }

    @Override
    public void setReverseColNames(@NotNull Set<String> names) {
      changed(myReverseColumns = Set.copyOf(names));
    }
  }

  /** A check constraint of a table: its predicate, as the server writes it. */
  public static final class Check extends Element implements BasicModLikeCheck {
    private @Nullable String myPredicate;

    Check(Table table, String name) {
      super(table.getModel(), table, CHECK, name);
    }

    Check() {
      super(CHECK);
    }

    public @Nullable String getPredicate() {
      return myPredicate;
    }

    public void setPredicate(@Nullable String predicate) {
      changed(myPredicate = predicate);
    }
  }

  public static final class Routine extends Element implements BasicRoutine {
    private final boolean myFunction;

    Routine(Schema schema, String name, boolean function) {
      super(schema.getModel(), schema, ROUTINE, name);
      myFunction = function;
    }

    Routine() {
      super(ROUTINE);
      myFunction = false;
    }

    @Override
    public @Nullable Schema getSchema() {
      return (Schema)getParent();
    }

    @Override
    public boolean isFunction() {
      return myFunction;
    }
  }
}
