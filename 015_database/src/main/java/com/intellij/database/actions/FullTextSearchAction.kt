package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.data.types.DasColumnRef
import com.intellij.database.data.types.ColumnRef
import com.intellij.database.data.types.OperandType
import com.intellij.database.data.types.PredicatesHelper.PredicateProducer
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.fulltextsearch.FullTextSearchDbElementUsage
import com.intellij.database.fulltextsearch.FullTextSearchOptions
import com.intellij.database.fulltextsearch.FullTextSearchOptionsStorage
import com.intellij.database.fulltextsearch.chooseElementsIterator
import com.intellij.database.model.basic.BasicTableOrView
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbTable
import com.intellij.database.script.generator.dml.PredicatesWhereClause
import com.intellij.database.script.generator.dml.allColumns
import com.intellij.database.script.generator.dml.dmlGenerator
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.Version
import com.intellij.database.view.selectedDbElements
import com.intellij.database.view.ui.FullTextSearchDialog
import com.intellij.find.FindModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.usages.UsageViewManager
import com.intellij.usages.UsageViewPresentation
import java.math.BigDecimal

/**
 * Full-text search (in the explorer's menu): looks for a text in the rows of the selected tables, or of every table under the selected
 * data sources, databases and schemas. The dialog takes the text and how to match it; each table whose rows hold it is listed in the
 * Find tool window with the number of its rows found, and opens its data filtered to them.
 */
class FullTextSearchAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null && !e.dataContext.selectedDbElements.isEmpty
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val targets = collectTargets(e.dataContext.selectedDbElements)
    val options = FullTextSearchOptions(FullTextSearchOptionsStorage.getText(), FullTextSearchOptionsStorage.getMatchCase(),
                                        FullTextSearchOptionsStorage.getSearchTarget(), FullTextSearchOptionsStorage.getLocation(),
                                        FullTextSearchOptionsStorage.getMaxNumOfFetchedRows())
    FullTextSearchDialog(project, options, targets).show()
  }

  /** The tables of a search by data source: each group is the model's tables of one data source, with the data source. */
  class TableGrouper(tables: Collection<DbTable>) {
    val groups: List<Pair<List<BasicTableOrView>, DbDataSource>> =
      tables.groupBy { it.dataSource }.map { (dataSource, group) -> group.mapNotNull { it.delegate as? BasicTableOrView } to dataSource }
  }

  companion object {
    private val LOG = Logger.getInstance(FullTextSearchAction::class.java)

    /** The selected tables, and the tables under the selected data sources, databases and schemas. */
    fun collectTargets(selection: Iterable<com.intellij.database.psi.DbElement>): List<DbTable> =
      selection.flatMap { DasUtil.dasTraverser().withRoot(it).traverse().filter(DbTable::class.java) }.distinct()

    /** How the text is written as the literal the search's LIKE compares with (e.g. '%text%' for Contains). */
    fun toDecorator(location: FullTextSearchOptions.Location): DbImplUtilCore.StringLiteralDecorator =
      DbImplUtilCore.StringLiteralDecorator { text, _ -> "'" + location.likeOpType.pattern(text) + "'" }

    /**
     * The conditions a row of the table meets when a column of the searched kinds holds the text: text columns by LIKE as the
     * location says (in lower case unless the case must match), numeric columns by equality when the text is a number, the
     * others as text (cast), full-text indexed ones (PostgreSQL's tsvector) by the text search operator.
     */
    fun getPredicates(dbms: Dbms, version: Version?, table: BasicTableOrView, options: FullTextSearchOptions): Map<ColumnRef, List<PredicateProducer>> {
      val pattern = options.location.likeOpType.pattern(options.text)
      val number = options.text.trim().toBigDecimalOrNull()
      val castType = if (dbms.isMysql) "char" else "varchar"
      val result = LinkedHashMap<ColumnRef, List<PredicateProducer>>()
      for (column in DasUtil.getColumns(table)) {
        val type = OperandType.of(column.typeName)
        if (type !in options.searchScope.types) continue
        val ref = DasColumnRef(column)
        val text = when (type) {
          OperandType.TEXT -> "{c}"
          OperandType.OTHER -> "cast({c} as $castType)"
          else -> null
        }
        val predicate = when {
          text != null && options.isMatchCase -> PredicateProducer(ref, (if (dbms.isMysql) "binary " else "") + "$text like {v}", pattern)
          text != null -> PredicateProducer(ref, "lower($text) like lower({v})", pattern)
          type == OperandType.NUMBER && number != null -> PredicateProducer(ref, "{c} = {v}", number)
          type == OperandType.INDEXED_TEXT && dbms.isPostgres -> PredicateProducer(ref, "{c} @@ plainto_tsquery({v})", options.text)
          else -> null
        }
        if (predicate != null) result[ref] = listOf(predicate)
      }
      return result
    }

    /**
     * Writes the select of the table's rows that meet any of the predicates, at most the options' number of rows. For the script
     * shown to the user ([firstNQuery]) the values are literals; with [parameters] they are parameters of the statement.
     */
    fun searchStatement(builder: DdlBuilder, table: BasicTableOrView, dataSource: DbDataSource, options: FullTextSearchOptions,
                        predicates: List<PredicateProducer>, firstNQuery: Boolean, parameters: MutableList<Any>? = null) {
      val task = allColumns(table).version(dataSource.version).limit(options.maxNumOfFetchedRows)
        .whereClause(PredicatesWhereClause(predicates, "OR", if (firstNQuery) null else parameters))
      dmlGenerator(dataSource.dbms).generate(task.build(builder))
    }

    /**
     * Runs the search in the background: on a connection of each data source, the select of each table that has predicates; then
     * shows the tables found in the Find tool window (and hands them to [onDone], when given, on the UI thread).
     */
    fun search(project: Project, options: FullTextSearchOptions, targets: Collection<DbTable>,
               onDone: ((List<FullTextSearchDbElementUsage>) -> Unit)?) {
      ProgressManager.getInstance().run(object : Task.Backgroundable(project, DatabaseBundle.message("FullTextSearch.title"), true) {
        override fun run(indicator: ProgressIndicator) {
          val usages = ArrayList<FullTextSearchDbElementUsage>()
          for ((tables, dataSource) in TableGrouper(targets).groups) {
            indicator.checkCanceled()
            val facade = DatabaseSessionManager.getFacade(project, DbImplUtilCore.getLocalDataSource(dataSource), null, null, true, null,
                                                          DGDepartment.FULL_TEXT_SEARCH)
            val found = facade.runSync { connection ->
              val jdbc = connection.remoteConnection.jdbcConnection
              chooseElementsIterator(tables, dataSource, options).filter { it.first.isNotEmpty() }.mapNotNull { (predicates, table, element) ->
                val parameters = ArrayList<Any>()
                val builder = DdlBuilder().withDialect(DbImplUtilCore.getDatabaseDialect(dataSource.dbms))
                searchStatement(builder, table, dataSource, options, predicates, false, parameters)
                try {
                  jdbc.prepareStatement(builder.statement).use { statement ->
                    parameters.forEachIndexed { i, value -> statement.setObject(i + 1, if (value is BigDecimal) value else value.toString()) }
                    statement.executeQuery().use { rs ->
                      var count = 0
                      while (rs.next()) count++
                      if (count == 0) null else FullTextSearchDbElementUsage.create(element, count, options.maxNumOfFetchedRows, predicates)
                    }
                  }
                }
                catch (e: java.sql.SQLException) {
                  LOG.warn("Full-text search in ${table.name}: ${e.message}")
                  null
                }
              }.toList()
            }
            usages.addAll(found)
          }
          usages.sort()
          ApplicationManager.getApplication().invokeLater {
            val findModel = FindModel().also { it.stringToFind = options.text }
            UsageViewManager.getInstance(project).showUsages(arrayOf(DatabaseStringUsageTarget(project, findModel, options, targets)),
                                                             usages.toTypedArray(), UsageViewPresentation())
            onDone?.invoke(usages)
          }
        }
      })
    }
  }
}
