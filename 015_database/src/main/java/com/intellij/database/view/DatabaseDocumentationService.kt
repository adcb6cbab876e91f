/*
 * Builds Quick Doc content for nodes of the Database View and wraps it in documentation targets.
 * For each node kind, a fast producer fills a StringBuilder before the target is returned. An
 * optional slow producer runs later in a flow and writes into that same builder. The target then
 * re-emits the builder as HTML, so the slow text either extends or fully replaces the fast text.
 * Tables that resolve to a DbTableImpl are handed to DbTableDocumentationTarget instead of this
 * builder pipeline.
 */
package com.intellij.database.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.DbModelRegistry
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasNamespace
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicColumniation
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicMultiLevelSchema
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.basic.BasicSynonym
import com.intellij.database.model.basic.BasicTableOrView
import com.intellij.database.model.properties.LevelFun
import com.intellij.database.psi.DbPresentationCore
import com.intellij.database.psi.DbTableImpl
import com.intellij.database.psi.documentation.DbDocumentationDelegate
import com.intellij.database.psi.documentation.DbTableDocumentationTarget
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.common.CalendarFun
import com.intellij.database.util.common.StringFun
import com.intellij.model.Pointer
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationContent
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.presentation.TargetPresentation

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap

import java.time.ZoneId

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow

/**
 * Service providing Quick Doc for the Database View.
 * Documentation may have several tiers. First tier provides the most basic understanding of this object.
 * Other tiers are slower to produce.
 */
@Service(Service.Level.PROJECT)
class DatabaseDocumentationService(val project: Project) {

  /**
   * The when takes the first matching branch, so any node type that is also a BasicElement must
   * stay above that branch to keep its own producers. Nodes matching no branch get null, meaning
   * no Quick Doc.
   */
  fun prepareQuickDoc(node: BasicNode): DocumentationTarget? = when (node) {
    is DataSourceNode -> prepare(node, DatabaseDocumentationServicePrepareQuickDocClosure(this), DatabaseDocumentationServiceDataSourceSlowProducer(this))
    is BasicSchema -> prepare(node, DatabaseDocumentationServiceSchemaFastProducer(this))
    is BasicTableOrView -> prepareOldSchoolTableTarget(node)
    is BasicSynonym -> prepare(node, DatabaseDocumentationServiceSynonymFastProducer(this), DatabaseDocumentationServiceSynonymSlowProducer(this))
    is BasicElement -> prepare(node, DatabaseDocumentationServiceAnyElementFastProducer(this), DatabaseDocumentationServiceAnyElementSlowProducer(this))
    else -> null
  }

  internal fun produceForDataSourceFast(dsn: DataSourceNode, b: StringBuilder) {
    produceForDataSourceFast(dsn.dataSource, b)
  }

  fun produceForDataSourceFast(ds: RawDataSource, b: StringBuilder) {
    // The dialect phrase is always written. The detailed info block follows only for a
    // LocalDataSource whose database version has a name.
    val dialect = DbSqlUtil.getSqlDialect(ds as DasDataSource)
    val s = DatabaseBundle.message("dataSource.quickInfo.dialectPhrase", dialect.displayName)
    b.append(s).br()
    if (ds is LocalDataSource && ds.databaseVersion.name != null) {
      b.br()
      val s2 = DataSourceUtil.formatDataSourceInfoString(ds)
      // With MULTILINE, ^ matches at each line start, and the lazy group stops at the first colon.
      // So a line such as "Host: a:b" becomes "<b>Host</b>: a:b".
      val info = s2.replace(Regex("^(.+?):", RegexOption.MULTILINE), "<b>$1</b>:")
      b.appendText(info)
      b.br()
    }
  }

  internal fun produceForDataSourceSlow(dsn: DataSourceNode, b: StringBuilder) {
    val model = dsn.model ?: return
    // Model traversal runs inside a non-blocking read action that is executed synchronously. A
    // null result appends nothing, leaving the fast text unchanged.
    val text: CharSequence? = computeInReadAction { gatherDataSourceStatistics(model) }
    StringFun.appendIfNotNull(b, text)
  }

  /**
   * Counts model objects per ObjectKind, starting from the root's children. Only DasNamespace
   * nodes are expanded, so children of any other node are not visited.
   */
  private fun gatherDataSourceStatistics(model: BasicModel): CharSequence? {
    val dbms = model.dbms
    val map = Object2IntOpenHashMap<ObjectKind>()
    model.traverser().withRoots(model.root.getDasChildren(null))
      .expand { it is DasNamespace }
      .traverse()
      .forEach { map.addTo(it.kind, 1) }
    // An empty model yields null, so no empty "Contents" heading is produced.
    if (map.isEmpty()) return null
    val b = StringBuilder()
    b.br().append("<b>Contents:</b>").br()
    b.append("<ul>")
    // Entries are ordered by ObjectKind. The count is passed to getPresentableName along with the
    // kind and dbms, and is also printed in front of the name, as in "<li>3 tables</li>".
    map.object2IntEntrySet()
      .sortedBy { it.key }
      .forEach {
        val kind = it.key
        val count = it.value
        val presentableName = DbPresentationCore.getPresentableName(kind, dbms, count)
        b.append("<li>").append(count).append(" ").append(presentableName).append("</li>\n")
      }
    b.append("</ul>")
    return b
  }

  internal fun produceForSchemaFast(schema: BasicSchema, b: StringBuilder) {
    // The stored local timestamp is placed in the system default zone so it can be formatted with
    // the locale's medium style.
    val lastIntrospectionTime = schema.lastIntrospectionLocalTimestamp?.atZone(ZoneId.systemDefault())
    // Only multi-level schemas carry an introspection level. The paragraph below is written when
    // either the time or the level is known.
    val lastIntrospectionLevel = (schema as? BasicMultiLevelSchema)?.lastIntrospectionLevel
    b.appendText(DatabaseBundle.message("quickDoc.schema.header", "<b>${schema.name}</b>"))
    if (lastIntrospectionTime != null || lastIntrospectionLevel != null) {
      b.append("<p>")
      b.appendNoBreak(DatabaseBundle.message("quickDoc.schema.lastIntrospection.begin")).append(' ')
      if (lastIntrospectionTime != null) {
        val formatted = CalendarFun.getLocaleDataTimeFormatterMediumStyle().format(lastIntrospectionTime)
        b.appendNoBreak(DatabaseBundle.message("quickDoc.schema.lastIntrospection.atTime", formatted)).append(' ')
      }
      if (lastIntrospectionLevel != null) {
        // Spaces become &nbsp; so the brief level text does not wrap.
        val mini = LevelFun.getMiniBrief(lastIntrospectionLevel).replace(" ", "&nbsp;")
        b.appendNoBreak(DatabaseBundle.message("quickDoc.schema.lastIntrospection.atLevel", lastIntrospectionLevel, mini))
      }
      b.append("<p/>").append('\n')
    }
  }

  internal fun produceForTableFast(table: BasicTableOrView, b: StringBuilder) {
    b.appendNoBreak("<b>Data Source</b>: ").br()
    b.appendNoBreak("<b>Schema</b>: ").appendNoBreak(table.schemaName ?: "no name").br()
    b.appendNoBreak("<b>Table</b>: ").appendNoBreak(table.realName ?: "no name").br()
  }

  internal fun produceForTableSlow(table: BasicTableOrView, b: StringBuilder) {
    val registry = project.service<DbModelRegistry>()
    val element = registry.findDbElement(table) ?: return
    val delegate = DbDocumentationDelegate.forElement(element) ?: return
    val text = delegate.getDocumentation(element, false)
    // When a PSI element and a delegate are found, the fast text is discarded and replaced
    // entirely by the delegate's documentation. Otherwise the early returns keep the fast text.
    b.clear()
    b.append(text)
  }

  internal fun produceForSynonymFast(synonym: BasicSynonym, b: StringBuilder) {
    b.appendNoBreak("<b>Data Source</b>: ").br()
    b.appendNoBreak("<b>Schema</b>: ").appendNoBreak(synonym.schema?.realName ?: "no name").br()
    b.appendNoBreak("<b>Synonym</b>: ").appendNoBreak(synonym.realName ?: "no name").br()
    val target = synonym.targetObject
    if (target != null) {
      b.appendNoBreak("<b>Target object</b>: ").appendNoBreak(target.displayName).br()
    }
  }

  internal fun produceForSynonymSlow(synonym: BasicSynonym, b: StringBuilder) {
    // Only table or view targets get slow content. For any other target, the fast text stays as it
    // is.
    when (val target = synonym.targetObject) {
      is BasicTableOrView -> produceForTableSlow(target, b)
    }
  }

  internal fun produceForAnyElementFast(element: BasicElement, b: StringBuilder) {
    // Columniations carry their owning table, which adds a Table line between Schema and Element.
    val parentTable = when (element) {
      is BasicColumniation -> element.likeTable
      else -> null
    }
    b.appendNoBreak("<b>Data Source</b>: ").br()
    b.appendNoBreak("<b>Schema</b>: ").appendNoBreak(element.schema?.realName ?: "no name").br()
    if (parentTable != null) {
      b.appendNoBreak("<b>Table</b>: ").appendNoBreak(parentTable.realName ?: "no name").br()
    }
    b.appendNoBreak("<b>Element</b>: ").appendNoBreak(element.realName ?: "no name").br()
  }

  internal fun produceForAnyElementSlow(element: BasicElement, b: StringBuilder) {
    val registry = project.service<DbModelRegistry>()
    // Same replace-on-success rule as produceForTableSlow: if the element cannot be resolved or
    // has no delegate, the fast text stays.
    val relatedElement = registry.findDbElement(element) ?: return
    val delegate = DbDocumentationDelegate.forElement(relatedElement) ?: return
    val text = delegate.getDocumentation(relatedElement, false)
    b.clear()
    b.append(text)
  }

  /**
   * A table that resolves to a DbTableImpl gets the dedicated table target. Any other result falls
   * back to the fast and slow builder path.
   */
  private fun prepareOldSchoolTableTarget(table: BasicTableOrView): DocumentationTarget {
    val registry = project.service<DbModelRegistry>()
    val eltPsi = registry.findDbElement(table)
    return if (eltPsi is DbTableImpl) {
      DbTableDocumentationTarget(eltPsi)
    } else {
      prepare(table, DatabaseDocumentationServicePrepareOldSchoolTableTargetClosure(this), DatabaseDocumentationServiceTableSlowProducer(this))
    }
  }

  private fun StringBuilder.br() = this.append("<br/>").append('\n')
  /**
   * Both "\n" and "\r\n" become "<br/>" followed by a newline, so multi-line text keeps its breaks
   * in HTML.
   */
  private fun StringBuilder.appendText(text: String) = this.append(text.replace(textNLPattern, "<br/>\n"))
  /**
   * Replaces spaces with &nbsp; so labels and values do not wrap mid-phrase.
   */
  private fun StringBuilder.appendNoBreak(text: String) = this.append(text.replace(" ", "&nbsp;"))

  /**
   * The fast producer runs on the calling thread before the target exists. The target holds this
   * same builder, not a copy.
   */
  private fun <N : BasicNode> prepare(node: N, fastProducer: (N, StringBuilder) -> Unit): DocumentationTarget {
    val b = StringBuilder()
    fastProducer.invoke(node, b)
    return DatabaseNodeDocumentationTarget(node, b)
  }

  /**
   * Unlike the single-producer overload, the slow producer is kept for later and not called here.
   */
  private fun <N : BasicNode> prepare(node: N, fastProducer: (N, StringBuilder) -> Unit, slowProducer: (N, StringBuilder) -> Unit): DocumentationTarget {
    val b = StringBuilder()
    fastProducer.invoke(node, b)
    return DatabaseNodeUpdatingDocumentationTarget(node, b, slowProducer)
  }

  private companion object {
    val textNLPattern = Regex("\r?\n")

    /**
     * Runs f under a non-blocking read action and waits for its result on the current thread.
     */
    fun <X> computeInReadAction(f: () -> X): X = ReadAction.nonBlocking<X> { f() }.executeSynchronously()
  }

  private open class DatabaseNodeDocumentationTarget<N : BasicNode>(val node: N, protected val b: StringBuilder) : DocumentationTarget {
    /**
     * A hard pointer keeps this very instance, together with its builder.
     */
    override fun createPointer(): Pointer<out DocumentationTarget> = Pointer.hardPointer(this)

    /**
     * Presentation is built from the builder's current contents. After the slow producer has run,
     * it reflects the updated text.
     */
    override fun computePresentation(): TargetPresentation = TargetPresentation.builder(StringFun.wrapWithHtmlTag(b)).presentation()

    override fun computeDocumentation(): DocumentationResult = DocumentationResult.documentation(StringFun.wrapWithHtmlTag(b))
  }

  private class DatabaseNodeUpdatingDocumentationTarget<N : BasicNode>(
    node: N,
    b: StringBuilder,
    val slowProducer: (N, StringBuilder) -> Unit,
  ) : DatabaseNodeDocumentationTarget<N>(node, b) {

    /**
     * The first result shows the fast text. The flow then runs the slow producer on the shared
     * builder and emits the rewrapped text as an update.
     */
    override fun computeDocumentation(): DocumentationResult = DocumentationResult
      .documentation(StringFun.wrapWithHtmlTag(b))
      .updates(flow {
        // Suspends briefly so the slow work starts only after the flow is collected, not while the
        // initial result is being built.
        delay(1)
        slowProducer(node, b)
        emit(DocumentationContent.content(StringFun.wrapWithHtmlTag(b)))
      })
  }
}
