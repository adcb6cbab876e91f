/*
 * Gathers usage statistics for the database tooling: configuration flags for each data source, SQL
 * execution options that differ from the defaults, the single-stripe tool window setting, and
 * which data source manager backs each data source in a project. Each nested collector builds a
 * set of MetricEvent values from an EventLogGroup, and the fields registered on that group define
 * which keys an event may carry. ConfigPrj and ConfigApp share the ConfigImpl routine, passing
 * either a project or null. DbmsEventField writes a Dbms by its name and lists "{util#dbms}" among
 * its validation rules, the same id that DbmsValidationRule declares. Enum values are reported as
 * lowercased constant names.
 */
package com.intellij.database.statistic;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DataSourceSshTunnelConfiguration;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DdlMappingsManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.SchemaControl;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.model.ModelExternalData;
import com.intellij.database.model.ModelFun;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternEntryKey;
import com.intellij.database.util.TreePatternFun;
import com.intellij.database.util.TreePatternNode;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.eventLog.events.BooleanEventField;
import com.intellij.internal.statistic.eventLog.events.EnumEventField;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.internal.statistic.eventLog.events.EventPair;
import com.intellij.internal.statistic.eventLog.events.IntEventField;
import com.intellij.internal.statistic.eventLog.events.NullableEnumEventField;
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule;
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.internal.statistic.utils.PluginInfoDetectorKt;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.toolWindow.EnableStripeGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseUsagesCollectors {

  /**
   * Project-level collector; only this path passes a real project, so only its events can report
   * mapped-to-ddl as true.
   */
  public static final class ConfigPrj extends ProjectUsagesCollector {
    private final ConfigImpl myImpl = new ConfigImpl();

    @Override
    public EventLogGroup getGroup() {
      return myImpl.CONFIG_GROUP;
    }

    @Override
    public @NotNull Set<MetricEvent> getMetrics(@NotNull Project p) {
      return myImpl.configImpl(p);
    }
  }

  /**
   * Application-level collector passes a null project, so mapped-to-ddl is always false here and
   * the data sources come from whatever storage DbSrcUtils returns for null.
   */
  public static final class ConfigApp extends ApplicationUsagesCollector {
    private final ConfigImpl myImpl = new ConfigImpl();

    @Override
    public EventLogGroup getGroup() {
      return myImpl.CONFIG_GROUP;
    }

    @Override
    public @NotNull Set<MetricEvent> getMetrics() {
      return myImpl.configImpl(null);
    }
  }

  /**
   * Holds its group and fields as instance fields, so each collector that creates a ConfigImpl
   * registers its own copy of the same group id and version.
   */
  private static class ConfigImpl {
    private final EventLogGroup CONFIG_GROUP = new EventLogGroup("db.datasource.config", 28);
    private final BooleanEventField READ_ONLY = EventFields.Boolean("read-only");
    private final BooleanEventField AUTO_SYNC = EventFields.Boolean("auto-sync");
    private final BooleanEventField AUTO_COMMIT = EventFields.Boolean("auto-commit");
    private final BooleanEventField SSH = EventFields.Boolean("ssh");
    private final BooleanEventField SSL = EventFields.Boolean("ssl");
    private final BooleanEventField MAPPED_TO_DDL = EventFields.Boolean("mapped-to-ddl");
    private final BooleanEventField JDBC_INTROSPECTOR = EventFields.Boolean("legacy-introspector");
    private final EnumEventField<SchemaControl> SCHEMA_CONTROL = EventFields.Enum("schema-control", SchemaControl.class, DatabaseUsagesCollectors::lowerEnumName);
    private final EnumEventField<DBIntrospectionOptions.SourceLoading> LOAD_SOURCES = EventFields.Enum("introspect", DBIntrospectionOptions.SourceLoading.class, DatabaseUsagesCollectors::lowerEnumName);
    private final NullableEnumEventField<IntrospectionLevelStat> INTROSPECTION_LEVEL = EventFields.NullableEnum("introspection-level", IntrospectionLevelStat.class, null, DatabaseUsagesCollectors::lowerEnumName);
    /**
     * A custom field rather than a plain string, so the reported name is checked against the known
     * Dbms names or the dbms rule.
     */
    private final EventField<Dbms> DBMS = new DbmsEventField("dbms");
    private final EventField<Class<?>> AUTH_PROVIDER = EventFields.Class("auth-provider");
    private final BooleanEventField CUSTOM_DRIVER = EventFields.Boolean("custom-driver");
    private final BooleanEventField INIT_SCRIPT = EventFields.Boolean("init-script");
    private final BooleanEventField BEFORE_TASKS = EventFields.Boolean("before-tasks");
    private final BooleanEventField EXTERNAL_DATA = EventFields.Boolean("external-data");
    private final BooleanEventField OPT_ALL_DATABASES = EventFields.Boolean("option-all-databases");
    private final BooleanEventField OPT_ALL_SCHEMAS = EventFields.Boolean("option-all-schemas");

    /**
     * Metric calls on this event accept only pairs for the fields listed here; the list has 19
     * fields, counting Version.
     */
    private final VarargEventId CONFIG_EVENT = CONFIG_GROUP.registerVarargEvent(
      "datasource", EventFields.Version, READ_ONLY, AUTO_SYNC, AUTO_COMMIT, SSH, SSL, MAPPED_TO_DDL, JDBC_INTROSPECTOR, SCHEMA_CONTROL, LOAD_SOURCES, DBMS,
      AUTH_PROVIDER, CUSTOM_DRIVER, INIT_SCRIPT, BEFORE_TASKS, EXTERNAL_DATA, INTROSPECTION_LEVEL, OPT_ALL_DATABASES, OPT_ALL_SCHEMAS
    );

    /**
     * Emits one event per data source owned by the storage, with 17 pairs always present and up to
     * two scope pairs added at the end. The result is a HashSet, so events come out in no
     * particular order.
     */
    private @NotNull Set<MetricEvent> configImpl(@Nullable Project p) {
      DataSourceStorage storage = DbSrcUtils.getDataSourceStorage(p);
      Set<MetricEvent> result = new HashSet<>();
      for (LocalDataSource dataSource : storage.getOwnDataSources()) {
        Dbms dbms = dataSource.getDbms();
        // A capacity of 20 covers all 19 pairs that one event can hold.
        List<EventPair<?>> pairs = new ArrayList<>(20);
        pairs.add(EventFields.Version.with(dataSource.getVersion().toString()));
        pairs.add(READ_ONLY.with(dataSource.isReadOnly()));
        pairs.add(AUTO_SYNC.with(dataSource.isAutoSynchronize()));
        pairs.add(AUTO_COMMIT.with(dataSource.isAutoCommit()));
        // The null check on p short-circuits, so DdlMappingsManager is never asked for a null
        // project.
        pairs.add(MAPPED_TO_DDL.with(p != null && DdlMappingsManager.getInstance(p).findByDataSourceId(dataSource.getUniqueId()).isNotEmpty()));
        pairs.add(SSH.with(DataSourceSshTunnelConfiguration.hasTunnel(dataSource)));
        // Guards against a missing SSL configuration before reading myEnabled; a data source
        // without one reports false.
        pairs.add(SSL.with(dataSource.getSslCfg() != null && dataSource.getSslCfg().myEnabled));
        pairs.add(JDBC_INTROSPECTOR.with(dataSource.useJdbcIntrospector()));
        pairs.add(SCHEMA_CONTROL.with(dataSource.getSchemaControl()));
        pairs.add(LOAD_SOURCES.with(dataSource.getSourceLoading()));
        pairs.add(DBMS.with(dbms));
        pairs.add(AUTH_PROVIDER.with(DatabaseAuthProvider.get(dataSource).getClass()));
        // A data source with no driver counts as not custom.
        pairs.add(CUSTOM_DRIVER.with(dataSource.getDatabaseDriver() != null && !dataSource.getDatabaseDriver().isPredefined()));
        pairs.add(INIT_SCRIPT.with(StringUtil.isNotEmpty(dataSource.getInitScript())));
        pairs.add(BEFORE_TASKS.with(!dataSource.getBeforeTasks().isEmpty()));
        // StringUtil.isNotEmpty treats null and "" alike, so a missing path reports false.
        pairs.add(EXTERNAL_DATA.with(StringUtil.isNotEmpty(ModelExternalData.getExternalDataPath(dataSource))));
        pairs.add(INTROSPECTION_LEVEL.with(IntrospectionLevelStat.getIntrospectionLevelStat(dataSource)));
        TreePattern scope = dataSource.getIntrospectionScope();
        // Decides whether the scope tree has a database level above schemas; this changes how both
        // scope options are read.
        boolean multiDatabase = ModelFun.isMultiDatabase(dbms);
        if (multiDatabase) {
          // Only multi-database DBMSs report this option. A null result leaves the pair out
          // instead of reporting false.
          Boolean optionAllDatabases = scopeHasOptionAllDatabases(scope);
          if (optionAllDatabases != null) {
            pairs.add(OPT_ALL_DATABASES.with(optionAllDatabases));
          }
        }
        Boolean optionAllSchemas = scopeHasOptionAllSchemas(scope, multiDatabase);
        if (optionAllSchemas != null) {
          pairs.add(OPT_ALL_SCHEMAS.with(optionAllSchemas));
        }
        result.add(CONFIG_EVENT.metric(pairs));
      }
      return result;
    }

    /**
     * Returns null when there is no scope or no database entries at the root; otherwise returns
     * whether the All key is among them. Example: a scope listing databases {db1, All} gives true,
     * and one listing only {db1} gives false.
     */
    private static @Nullable Boolean scopeHasOptionAllDatabases(@Nullable TreePattern scope) {
      if (scope == null || scope.isEmpty()) return null;
      NavigableMap<TreePatternEntryKey, TreePatternNode> map = TreePatternFun.extractMap(scope.root, ObjectKind.DATABASE);
      if (map.isEmpty()) return null;
      return map.containsKey(TreePatternEntryKey.All.INSTANCE);
    }

    /**
     * Returns null for an absent or empty scope. For multi-database DBMSs it also returns null
     * when there are no database entries, and otherwise returns true as soon as any database node
     * has an All schema key. Example: db1 with schemas {x} and db2 with schemas {All} gives true.
     * A database with no schema entries does not produce null; it just fails to match.
     */
    private static @Nullable Boolean scopeHasOptionAllSchemas(@Nullable TreePattern scope, boolean multiDatabase) {
      if (scope == null || scope.isEmpty()) return null;
      if (multiDatabase) {
        NavigableMap<TreePatternEntryKey, TreePatternNode> map = TreePatternFun.extractMap(scope.root, ObjectKind.DATABASE);
        if (map.isEmpty()) return null;
        for (TreePatternNode dbNode : map.values()) {
          NavigableMap<TreePatternEntryKey, TreePatternNode> map2 = TreePatternFun.extractMap(dbNode, ObjectKind.SCHEMA);
          if (map2.containsKey(TreePatternEntryKey.All.INSTANCE)) {
            return true;
          }
        }
        return false;
      }
      else {
        NavigableMap<TreePatternEntryKey, TreePatternNode> map = TreePatternFun.extractMap(scope.root, ObjectKind.SCHEMA);
        if (map.isEmpty()) return null;
        return map.containsKey(TreePatternEntryKey.All.INSTANCE);
      }
    }
  }

  /**
   * Reports one event per execution option that differs from a default-constructed option,
   * carrying its position and only the fields that changed.
   */
  public static final class SettingsState extends ApplicationUsagesCollector {
    private final static EventLogGroup GROUP = new EventLogGroup("db.settings", 2);

    private final IntEventField INDEX = EventFields.Int("index");
    private final BooleanEventField NEW_TAB = EventFields.Boolean("new_tab");
    private final NullableEnumEventField<InsideOption> INSIDE = EventFields.NullableEnum("inside", InsideOption.class, null, DatabaseUsagesCollectors::lowerEnumName);
    private final NullableEnumEventField<OutsideOption> OUTSIDE = EventFields.NullableEnum("outside", OutsideOption.class, null, DatabaseUsagesCollectors::lowerEnumName);
    private final NullableEnumEventField<SelectionOption> SELECTION = EventFields.NullableEnum("selection", SelectionOption.class, null, DatabaseUsagesCollectors::lowerEnumName);
    private final VarargEventId EXEC_OPTION_EVENT = GROUP.registerVarargEvent("exec_option", INDEX, NEW_TAB, INSIDE, OUTSIDE, SELECTION);

    /**
     * A shared no-argument instance that serves as the baseline for both the equals check and the
     * comparison of each field.
     */
    private static final DatabaseSettings.ExecOption DEFAULT_EXEC_OPTION = new DatabaseSettings.ExecOption();

    @Override
    public EventLogGroup getGroup() {
      return GROUP;
    }

    @Override
    public @NotNull Set<MetricEvent> getMetrics() {
      // LinkedHashSet keeps the events in the same order as the settings list.
      Set<MetricEvent> metrics = new LinkedHashSet<>();
      List<DatabaseSettings.ExecOption> execOptions = DatabaseSettings.getSettings().execOptions;
      for (int i = 0; i < execOptions.size(); i++) {
        DatabaseSettings.ExecOption execOption = execOptions.get(i);
        // Options equal to the default produce no event. If equals finds a difference in fields
        // not compared below, the event carries only the index.
        if (!DEFAULT_EXEC_OPTION.equals(execOption)) {
          List<EventPair<?>> pairs = new ArrayList<>();
          // The index is one-based: the third entry, at i = 2, is reported as 3.
          pairs.add(INDEX.with(i + 1));
          if (DEFAULT_EXEC_OPTION.newTab != execOption.newTab) {
            pairs.add(NEW_TAB.with(execOption.newTab));
          }
          if (DEFAULT_EXEC_OPTION.execInside != execOption.execInside) {
            // Converts the stored int into its enum constant. An int with no matching constant
            // becomes null.
            pairs.add(INSIDE.with(find(InsideOption.values(), execOption.execInside)));
          }
          if (DEFAULT_EXEC_OPTION.execOutside != execOption.execOutside) {
            pairs.add(OUTSIDE.with(find(OutsideOption.values(), execOption.execOutside)));
          }
          if (DEFAULT_EXEC_OPTION.execSelection != execOption.execSelection) {
            pairs.add(SELECTION.with(find(SelectionOption.values(), execOption.execSelection)));
          }
          metrics.add(EXEC_OPTION_EVENT.metric(pairs));
        }
      }
      return metrics;
    }

    <T extends Option> @Nullable T find(@NotNull T[] options, int value) {
      // Linear scan that returns the first constant whose value equals the given int, or null when
      // none does.
      for (T option : options) {
        if (option.getValue() == value) {
          return option;
        }
      }
      return null;
    }

    /**
     * Gives find one way to read the int code of all three option enums.
     */
    private interface Option {
      int getValue();
    }

    /**
     * Maps the ints stored in execInside to names. Example: a stored 5 resolves to BATCH and is
     * reported as "batch".
     */
    private enum InsideOption implements Option {
      SHOW_CHOOSER(1), SUBQUERY(2), SMALLEST(3), LARGEST(4), BATCH(5), WHOLE_SCRIPT(6), SCRIPT_TAIL(7);

      final int value;

      InsideOption(int value) {
        this.value = value;
      }

      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * Maps the ints stored in execOutside. Example: 3 resolves to SCRIPT_TAIL and is reported as
     * "script_tail".
     */
    private enum OutsideOption implements Option {
      NOTHING(1), WHOLE_SCRIPT(2), SCRIPT_TAIL(3);

      final int value;

      OutsideOption(int value) {
        this.value = value;
      }

      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * Maps the ints stored in execSelection. Example: 1 resolves to EXACTLY_ONE.
     */
    private enum SelectionOption implements Option {
      EXACTLY_ONE(1), EXACTLY_SCRIPT(2), SMART_EXPAND(3);

      final int value;

      SelectionOption(int value) {
        this.value = value;
      }

      @Override
      public int getValue() {
        return value;
      }
    }
  }

  /**
   * Reports a single application-wide flag for whether single-stripe tool window mode is enabled.
   */
  public static final class IdeConfigState extends ApplicationUsagesCollector {
    private final static EventLogGroup GROUP = new EventLogGroup("db.ide.config", 2);

    private final BooleanEventField SINGLE_STRIPE = EventFields.Boolean("single_stripe");

    private final VarargEventId CONFIG_EVENT = GROUP.registerVarargEvent("config", SINGLE_STRIPE);

    @Override
    public EventLogGroup getGroup() {
      return GROUP;
    }

    @Override
    public @NotNull Set<MetricEvent> getMetrics() {
      // Every call returns exactly one event, whichever way the flag is set.
      return Collections.singleton(CONFIG_EVENT.metric(SINGLE_STRIPE.with(EnableStripeGroup.Companion.isSingleStripeEnabled())));
    }
  }

  /**
   * Reports, for each data source in the project, a short manager name and the query language of
   * that data source.
   */
  public static final class ManagersPrj extends ProjectUsagesCollector {
    private final EventLogGroup MANAGERS_GROUP = new EventLogGroup("db.managers", 4);
    /**
     * The name field allows only "local", "sql" and "android"; any other derived name does not
     * pass validation.
     */
    private final EventId2<String, Language> MANAGER_EVENT =
      MANAGERS_GROUP.registerEvent("manager", EventFields.String("name", Arrays.asList("local", "sql", "android")), EventFields.Language);

    @Override
    public EventLogGroup getGroup() {
      return MANAGERS_GROUP;
    }

    @Override
    protected boolean requiresReadAccess() {
      return true;
    }

    @Override
    public @NotNull Set<MetricEvent> getMetrics(@NotNull Project p) {
      DbPsiFacade facade = DbPsiFacade.getInstance(p);
      Set<MetricEvent> result = new HashSet<>();
      for (DbDataSource ds : facade.getDataSources()) {
        Class<?> aClass = facade.getDataSourceManager(ds).getClass();
        // The name comes from the simple class name with the suffix trimmed and the result
        // lowercased. Example: LocalDataSourceManager becomes "Local" and then "local".
        String managerName = StringUtil.toLowerCase(StringUtil.trimEnd(aClass.getSimpleName(), "DataSourceManager"));
        result.add(MANAGER_EVENT.metric(managerName, ds.getQueryLanguage()));
      }
      return result;
    }
  }

  /**
   * Checks reported dbms values under the id "dbms". The result decides whether a value is kept as
   * is or marked as third-party.
   */
  public static final class DbmsValidationRule extends CustomValidationRule {
    public final static String ID = "dbms";

    @Override
    public @NotNull String getRuleId() {
      return ID;
    }

    @Override
    protected @NotNull ValidationResultType doValidate(@NotNull String data, @NotNull EventContext context) {
      // A string that does not resolve to any Dbms is rejected.
      Dbms dbms = Dbms.byName(data);
      if (dbms == null) return ValidationResultType.REJECTED;
      // Predefined DBMSs are accepted right away. Other DBMSs are accepted only when the plugin
      // info looked up from the plugin descriptor of that Dbms says it may be reported, and are
      // otherwise marked THIRD_PARTY.
      boolean safe = Dbms.isPredefined(dbms) ||
                     PluginInfoDetectorKt.getPluginInfoByDescriptor(Dbms.getPluginDescriptor(dbms)).isSafeToReport();
      return safe ? ValidationResultType.ACCEPTED : ValidationResultType.THIRD_PARTY;
    }
  }

  /**
   * Event field that stores a Dbms as its name string, under the name given to the constructor.
   */
  public static class DbmsEventField extends PrimitiveEventField<Dbms> {
    private final String myName;

    public DbmsEventField(@NotNull String name) {
      myName = name;
    }

    @Override
    public @NotNull List<String> getValidationRule() {
      // Offers two rules: a reference to the dbms custom rule, and an enum of all known names
      // joined with "|". Example: names A and B give "{enum:A|B}".
      return Arrays.asList("{util#dbms}", "{enum:" + StringUtil.join(Dbms.allValues(), item -> item.getName(), "|") + "}");
    }

    @Override
    public void addData(@NotNull FeatureUsageData fuData, Dbms value) {
      // A null Dbms adds nothing, so the key is simply absent from the event.
      if (value != null) {
        fuData.addData(getName(), value.getName());
      }
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }
  }

  /**
   * Used as the enum-to-string transform for every enum field above. Example: SCRIPT_TAIL becomes
   * "script_tail".
   */
  private static String lowerEnumName(Enum<?> v) {
    return StringUtil.toLowerCase(v.name());
  }
}
