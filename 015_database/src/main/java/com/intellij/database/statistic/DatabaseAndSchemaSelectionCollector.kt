/*
 * Logs usage-statistics events when a data source's introspection scope changes from an old tree
 * pattern to a new one. The entry point, record, takes a fresh seance id first. For multi-database
 * DBMSs it then compares the database-level pattern and each database's schema-level pattern; for
 * other DBMSs it compares the schema level only. Selection events report how the All, Cur, regex
 * and plain entries changed. Matching events count how many namespaces of a model family the scope
 * covers before and after. The option-all event pairs an All toggle with those counts, and every
 * event from one call carries the same seance id.
 */
package com.intellij.database.statistic

import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.ModelFun
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.ObjectName
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicMateDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicMultiDatabaseRoot
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicNamespaceOwner
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.families.Family
import com.intellij.database.util.TreePattern
import com.intellij.database.util.TreePatternEntryKey
import com.intellij.database.util.TreePatternNode
import com.intellij.database.util.contains
import com.intellij.database.util.extractMap
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

object DatabaseAndSchemaSelectionCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("db.datasource.selections", 13)
  private const val SELECTION_CHANGED_ID = "selection.changed"
  private const val MATCHING_CHANGED_ID = "matching.changed"
  private const val OPTION_ALL_INFLUENCED_ID = "option.all.influenced"

  /**
   * Shared by all events emitted from one record call, so they can be grouped afterwards.
   */
  private val SID = EventFields.Int("seance_id")
  private val DBMS = DatabaseUsagesCollectors.DbmsEventField("dbms")
  private val KIND = EventFields.Enum<UnitKind>("unit_kind")
  /**
   * Receives the data source unique id; the field anonymizes it.
   */
  private val DSH = EventFields.ShortAnonymizedField("ds_hash")

  /**
   * metric value represents the related database name if relevant,
   * events without this metric represent datasource-level unit selection
   */
  private val DBH = EventFields.ShortAnonymizedField("db_hash")
  /**
   * Added only for namespace owners that are BasicMateDatabase.
   */
  private val DB_CUR = EventFields.Boolean("db_is_current")
  private val OPT_ALL = EventFields.Enum<BooleanTransition>("option_all")
  private val OPT_CUR = EventFields.Enum<BooleanTransition>("option_current")
  /**
   * The four count fields declare a 0..100 range for the entry counts of a ScopeGroupStats.
   */
  private val COUNT_REGEX_OLD = EventFields.LimitedInt("count_regex_old", 0..100)
  private val COUNT_REGEX_NEW = EventFields.LimitedInt("count_regex_new", 0..100)
  private val COUNT_PLAIN_OLD = EventFields.LimitedInt("count_plain_old", 0..100)
  private val COUNT_PLAIN_NEW = EventFields.LimitedInt("count_plain_new", 0..100)

  /**
   * metrics for matching events:
   * number of namespaces in the matched family, and how many of them match before and after the change
   */
  private val NAMESPACES_ALL = EventFields.LogarithmicInt("count_namespaces_all")
  private val NAMESPACES_OLD = EventFields.LogarithmicInt("count_namespaces_old")
  private val NAMESPACES_NEW = EventFields.LogarithmicInt("count_namespaces_new")
  /**
   * A plain Int rather than LogarithmicInt because the delta (new minus old) can be negative.
   */
  private val NAMESPACES_DELTA = EventFields.Int("count_namespaces_delta")

  private val SELECTION_EVENT = GROUP.registerVarargEvent(SELECTION_CHANGED_ID,
                                                          SID, DBMS, KIND, DSH, DBH,
                                                          OPT_ALL, OPT_CUR,
                                                          COUNT_REGEX_OLD, COUNT_REGEX_NEW,
                                                          COUNT_PLAIN_OLD, COUNT_PLAIN_NEW)
  private val MATCHING_EVENT = GROUP.registerVarargEvent(MATCHING_CHANGED_ID,
                                                          SID, DBMS, KIND, DSH, DBH,
                                                          DB_CUR,
                                                          NAMESPACES_ALL, NAMESPACES_OLD, NAMESPACES_NEW, NAMESPACES_DELTA)
  private val OPT_ALL_TRANSITION_EVENT = GROUP.registerVarargEvent(OPTION_ALL_INFLUENCED_ID,
                                                          SID, DBMS, DSH,
                                                          OPT_ALL,
                                                          NAMESPACES_ALL, NAMESPACES_OLD, NAMESPACES_NEW, NAMESPACES_DELTA)

  /**
   * collects series related events
   * seance is counted by monotonic id sequence
   */
  @JvmStatic
  fun record(dataSource: LocalDataSource, oldScope: TreePattern, newScope: TreePattern) {
    val dbms = dataSource.dbms
    val dataSourceId = dataSource.uniqueId
    // Incremented before the early returns below, so a call that logs nothing still consumes an
    // id.
    val seanceId = seanceCounter.incrementAndGet()

    // A model that is not a BasicModel leaves root null, which skips every matching event but
    // still allows selection events.
    val model = dataSource.model as? BasicModel

    when {
      ModelFun.isMultiDatabase(dbms) -> {
        val root = model?.root as? BasicMultiDatabaseRoot

        // If either scope lacks a root pattern, nothing at all is logged.
        val oldDatabasesPattern = oldScope.root ?: return
        val newDatabasesPattern = newScope.root ?: return
        recordSelection(seanceId, dbms, dataSourceId, UnitKind.UnitDatabase, null, oldDatabasesPattern, newDatabasesPattern)
        if (root != null) {
          recordMatching(seanceId, dbms, dataSourceId, UnitKind.UnitDatabase, root, oldScope, newScope)
        }

        val oldDatabasesMap = oldDatabasesPattern.extractMap(ObjectKind.DATABASE)
        val newDatabasesMap = newDatabasesPattern.extractMap(ObjectKind.DATABASE)
        // Iterating the union of keys means a database present in only one scope still gets a
        // schema-level comparison, with the missing side treated as empty. TreeSet without a
        // comparator needs the keys to be comparable.
        val entryKeys = TreeSet(oldDatabasesMap.keys + newDatabasesMap.keys)
        for (entryKey in entryKeys) {
          val oldSchemasPattern = oldDatabasesMap[entryKey]
          val newSchemasPattern = newDatabasesMap[entryKey]
          // A Cur key resolves to the model's current database name and a Plain key to its literal
          // name. Other keys, such as All or Regex, give null, so DBH is omitted.
          val databaseName = when (entryKey) {
            is TreePatternEntryKey.Cur -> { root?.currentDatabase?.name }
            is TreePatternEntryKey.Plain -> { entryKey.name }
            else -> { null }
          }
          recordSelection(seanceId, dbms, dataSourceId, UnitKind.UnitSchema, databaseName, oldSchemasPattern, newSchemasPattern)

          // The old node is preferred; only its naming is used below to decide which model
          // databases this entry covers.
          val entryNode = (oldDatabasesMap[entryKey] ?: newDatabasesMap[entryKey])
          if (root != null && entryNode != null) {
            root.databases.forEach {
              // For example, a Plain entry "sales" matches the database named sales, while a Cur
              // entry also matches whichever database is flagged current.
              val matched = entryKey == TreePatternEntryKey.Cur && it.isCurrent ||
                            entryNode.naming
                              .matches(ObjectName.plain(it.name), null)
              if (matched) {
                recordMatching(seanceId, dbms, dataSourceId, UnitKind.UnitSchema, it, oldScope, newScope)
              }
            }
          }
        }
      }
      else -> {
        // Single-database branch: the root pattern lists schemas directly.
        val oldSchemasPattern = oldScope.root ?: return
        val newSchemasPattern = newScope.root ?: return
        val old = collectScopeGroupStats(oldSchemasPattern, UnitKind.UnitSchema)
        val stats = collectScopeGroupStats(newSchemasPattern, UnitKind.UnitSchema)
        // Stats are compared directly here, so unchanged schema options produce no events at all,
        // including no matching event.
        if (old != stats) {
          recordSelection(seanceId, dbms, dataSourceId, UnitKind.UnitSchema, null, old, stats)
          val root = model?.root
          if (root != null) {
            val mfc = recordMatching(seanceId, dbms, dataSourceId, UnitKind.UnitSchema, root, oldScope, newScope)
            // The option-all event needs both a changed All flag and a changed matching count (a
            // non-null mfc).
            if (mfc != null && old.optAll != stats.optAll) {
              recordOptAllTransition(seanceId, dbms, dataSourceId, BooleanTransition.of(old.optAll, stats.optAll), mfc)
            }
          }
        }
      }
    }
  }

  private fun recordSelection(
    seanceId: Int, dbms: Dbms, dataSourceId: String,
    unitKind: UnitKind, databaseName: String?,
    oldNode: TreePatternNode?, newNode: TreePatternNode?) {

    // A missing node means no entries. For example, a database that appears only in the new scope
    // compares EMPTY_STATS against its new stats.
    val old = oldNode?.let { collectScopeGroupStats(oldNode, unitKind) } ?: EMPTY_STATS
    val stats = newNode?.let { collectScopeGroupStats(newNode, unitKind) } ?: EMPTY_STATS
    // Identical stats mean the selection did not change, so no event is sent.
    if (old == stats) return
    recordSelection(seanceId, dbms, dataSourceId, unitKind, databaseName, old, stats)
  }

  private fun recordSelection(
    seanceId: Int, dbms: Dbms, dataSourceId:String,
    unitKind: UnitKind, databaseName: String?,
    oldStats: ScopeGroupStats, newStats: ScopeGroupStats) {
    val data = buildList<EventPair<*>>(16) {
      this += SID with seanceId
      this += DBMS with dbms
      this += KIND with unitKind
      this += DSH with dataSourceId
      // linked option for specific database
      databaseName?.let { this += DBH with it }
      this += OPT_ALL with BooleanTransition.of(oldStats.optAll, newStats.optAll)
      this += OPT_CUR with BooleanTransition.of(oldStats.optCur, newStats.optCur)
      this += COUNT_REGEX_OLD with oldStats.cntRegex
      this += COUNT_REGEX_NEW with newStats.cntRegex
      this += COUNT_PLAIN_OLD with oldStats.cntNames
      this += COUNT_PLAIN_NEW with newStats.cntNames
    }
    SELECTION_EVENT.log(data)
  }

  /**
   * Counts entry kinds among the keys of the node's map for the unit's object kind. For example,
   * keys {All, Regex "a.*", Plain "x", Plain "y"} give optAll true, optCur false, cntRegex 1,
   * cntNames 2.
   */
  private fun collectScopeGroupStats(node: TreePatternNode, unitKind: UnitKind): ScopeGroupStats {
    val map = node.extractMap(unitKind.objectKind)
    val keys = map.keys
    return ScopeGroupStats(
      optAll = keys.contains(TreePatternEntryKey.All),
      optCur = keys.contains(TreePatternEntryKey.Cur),
      cntRegex = keys.count { it is TreePatternEntryKey.Regex },
      cntNames = keys.count { it is TreePatternEntryKey.Plain },
    )
  }

  /**
   * Returns the fraction change only when an event was logged. It returns null when no family
   * applies or the covered count is the same, and record relies on that null check.
   */
  private fun recordMatching(
    seanceId: Int, dbms: Dbms, dataSourceId: String,
    unitKind: UnitKind, nso: BasicNamespaceOwner,
    oldScope: TreePattern, newScope: TreePattern): FractionChange? {
    val dataBaseName = when {
      // A root is never reported as a database name; only a BasicDatabase that is not a BasicRoot
      // contributes its name.
      nso !is BasicDatabase || nso is BasicRoot -> null
      else -> nso.name
    }
    // The owner type must pair with the unit kind. A multi-database root with UnitDatabase gives
    // its database family, and a database with UnitSchema gives its schema family. Any other
    // pairing gives null and no event. The multi-database root case is tested first.
    val family: Family<out BasicNamespace>? = when {
      nso is BasicMultiDatabaseRoot -> {
        @Suppress("UNCHECKED_CAST")
        if (unitKind == UnitKind.UnitDatabase) nso.familyOf(ObjectKind.DATABASE) as Family<out BasicNamespace>? else null
      }
      nso is BasicDatabase -> {
        @Suppress("UNCHECKED_CAST")
        if (unitKind == UnitKind.UnitSchema) nso.familyOf(ObjectKind.SCHEMA) as Family<out BasicNamespace>? else null
      }
      else -> null
    }
    if (family == null) return null
    val mfc = countMatchingFractionChange(family, oldScope, newScope)
    // Equal old and new counts mean coverage did not change, even if the patterns did.
    if (mfc.old == mfc.new) return null
    recordMatching(seanceId, dbms, dataSourceId, unitKind, dataBaseName, nso, mfc)
    return mfc
  }

  private fun recordMatching(
    seanceId: Int, dbms: Dbms, dataSourceId: String,
    unitKind: UnitKind, databaseName: String?, nso: BasicNamespaceOwner, schemasMatchingFractionChange: FractionChange) {
    val data = buildList<EventPair<*>>(16) {
      this += SID with seanceId
      this += DBMS with dbms
      this += KIND with unitKind
      this += DSH with dataSourceId
      // present only for namespace owners below the datasource root
      databaseName?.let { this += DBH with it }
      // The current-database flag is sent only when the owner type carries it.
      if (nso is BasicMateDatabase) {
        this += DB_CUR with nso.isCurrent
      }
      this += NAMESPACES_ALL with schemasMatchingFractionChange.all
      this += NAMESPACES_OLD with schemasMatchingFractionChange.old
      this += NAMESPACES_NEW with schemasMatchingFractionChange.new
      this += NAMESPACES_DELTA with schemasMatchingFractionChange.delta
    }
    MATCHING_EVENT.log(data)
  }

  /**
   * all is the family size, and old and new count the members each scope contains. For example, 10
   * schemas with 3 covered before and 7 after give (3->7)/10 and a delta of 4.
   */
  private fun countMatchingFractionChange(
    family: Family<out BasicNamespace>,
    oldScope: TreePattern, newScope: TreePattern): FractionChange {
    val all = family.size
    val old = family.jbi().filter { oldScope.contains(it) }.count()
    val new = family.jbi().filter { newScope.contains(it) }.count()
    return FractionChange(all, old, new)
  }

  /**
   * The sessionId parameter receives the same seance id that the other events log under SID.
   */
  private fun recordOptAllTransition(
    sessionId: Int, dbms: Dbms, dataSourceId: String,
    transition: BooleanTransition, schemasMatchingFractionChange: FractionChange) {
    OPT_ALL_TRANSITION_EVENT.log(
      SID with sessionId,
      DBMS with dbms,
      DSH with dataSourceId,
      OPT_ALL with transition,
      NAMESPACES_ALL with schemasMatchingFractionChange.all,
      NAMESPACES_OLD with schemasMatchingFractionChange.old,
      NAMESPACES_NEW with schemasMatchingFractionChange.new,
      NAMESPACES_DELTA with schemasMatchingFractionChange.delta,
    )
  }

  /**
   * The delta is derived rather than stored, so it always equals new minus old.
   */
  private data class FractionChange(val all: Int, val old: Int, val new: Int) {
    val delta: Int get() = new - old

    override fun toString(): String = "($old->$new)/$all"
  }

  /**
   * Data-class equality on these four fields is what decides whether a selection changed.
   */
  private data class ScopeGroupStats(
    /**
     * all names option
     */
    val optAll: Boolean,
    /**
     * current name option
     */
    val optCur: Boolean,
    /**
     * number of regex entries
     */
    val cntRegex: Int,
    /**
     * number of plain names
     */
    val cntNames: Int,
  )

  /**
   * Links each reported unit to the ObjectKind used to extract pattern entries and pick a family.
   */
  private enum class UnitKind(val objectKind: ObjectKind) {
    UnitDatabase(ObjectKind.DATABASE),
    UnitSchema(ObjectKind.SCHEMA)
  }

  /**
   * Stands in for a side of the comparison that has no pattern node.
   */
  private val EMPTY_STATS = ScopeGroupStats(false, false, 0, 0)

  /**
   * Atomic, so concurrent record calls get distinct ids; the first id issued is 1.
   */
  private val seanceCounter = AtomicInteger()

  /**
   * Exposes GROUP so the statistics framework knows the three registered events.
   */
  override fun getGroup(): EventLogGroup = GROUP
}
