/*
 * Builds HTML quick documentation for database elements and serves as the base class the other
 * delegates extend. The synchronous path builds a header from the element's named ancestors, an
 * optional documentation link and the element comment. It can then add a stored or generated
 * definition, rendered as highlighted SQL. Content that needs a live connection goes through
 * scheduleAsyncDocumentationUpdate. That method hands an AsyncDocGetter to the UI service, and the
 * getter's output is streamed in after the given prefix.
 */
package com.intellij.database.psi.documentation.delegates

import com.intellij.database.DatabaseBundle
import com.intellij.database.access.ConnectionProvider
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.editor.DatabaseEditorHelperCore
import com.intellij.database.extractors.DisplayHtmlValuesExtractor
import com.intellij.database.model.ModelFacade
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPresentationCore
import com.intellij.database.psi.documentation.DbDocumentationDelegate
import com.intellij.database.settings.DatabaseSettings
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.DatabaseDefinitionHelper
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.DocumentationBuilderService
import com.intellij.database.view.DatabaseUiService
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.util.Consumer
import com.intellij.util.TimeoutUtil
import java.io.IOException
import java.sql.SQLException

open class DbBaseDocumentationDelegate : DbDocumentationDelegate {
  /**
   * Accepts any element, unlike the subclasses, which each accept a single element type.
   */
  override fun isApplicable(element: DbElement): Boolean {
    return true
  }

  /**
   * The hover flag is ignored here, so hover and full documentation both get only the header.
   */
  override fun getDocumentation(element: DbElement, hover: Boolean): CharSequence {
    return getDocumentationBase(element)
  }

  override fun getDocumentationBase(element: DbElement): CharSequence {
    // If cast yields null, an empty builder is returned instead of the header text.
    return createDocHeader(element).cast(StringBuilder::class.java) ?: StringBuilder()
  }

  protected fun createDocHeader(element: DbElement): DdlBuilder {
    // The header StringBuilder becomes the builder's text, and subclasses cast the result back to
    // a StringBuilder to append more HTML after it.
    val res = createDocBuilder(element, createDocHeaderDefault(element))
    val comment = element.comment
    // A non-empty comment goes on a new line as an SQL line comment; for example, the comment user
    // ids is written as -- user ids.
    if (!comment.isNullOrEmpty()) {
      res.plain("<br>").comment("-- " + comment)
    }
    return res
  }

  private fun createDocBuilder(element: DbElement, sb: StringBuilder): DdlBuilder {
    val res = DocumentationBuilderService.getService().createDdlBuilder(sb)
    res.configureFor(element)
    return res
  }

  protected open fun createDocHeaderDefault(element: DbElement): StringBuilder {
    // Walks up through getParent until it returns null, drops unnamed levels and reverses the list
    // so the outermost comes first. For example, column id in table users in schema public, under
    // an unnamed root, becomes [public, users, id].
    val parents: List<DbElement> = generateSequence(element) { e -> e.getParent() }
      .filter { e -> e.name.isNotEmpty() }
      .toList()
      .asReversed()

    val docs = HtmlBuilder()
    // Each ancestor becomes one line: its capitalized kind name in bold followed by a colon, then
    // its name.
    parents.forEach { cur ->
      docs.append(HtmlChunk.text(StringUtil.capitalizeWords(DbPresentationCore.getPresentableName(cur.kind, cur.dbms), true) + ":").bold()).append(" ").append(cur.name).br()
    }
    val delegate = element.getDelegate()
    // A link is offered only when the delegate is a BasicElement and the dbms model helper returns
    // a pair; second is the link target and first is its text.
    val info = if (delegate is BasicElement) ModelFacade.forDbms(element.getDataSource().getDbms()).getModelHelper().getDocumentationLink(delegate) else null
    if (info != null) {
      val link = HtmlBuilder()
        .append(DatabaseBundle.message("documentation")).append(": ").append(HtmlChunk.link(info.second, info.first).wrapWith("tt"))
      docs.br().append(link.wrapWith("b")).br()
    }
    // The extractor's header goes in front of the ancestor lines.
    return StringBuilder(DisplayHtmlValuesExtractor.getHeader()).append(docs)
  }

  /**
   * Appends a definition wrapped in a pre block and returns true, or returns false and leaves sb
   * unchanged when no definition is stored and none can be generated.
   */
  protected fun appendDefinition(element: DbElement, sb: StringBuilder): Boolean {
    var definition = DbImplUtil.loadDefinitionFromStorage(element)
    // A stored definition takes priority, and generation is tried only when nothing is stored and
    // the editor helper reports a definition as available.
    if (definition == null && DatabaseEditorHelperCore.isDefinitionAvailable(element)) {
      val buffer = StringBuilder()
      DatabaseDefinitionHelper.generateDefinition(element, buffer)
      if (buffer.isEmpty()) {
        return false
      }
      // Marks generated text so it can be told apart from a stored definition.
      buffer.insert(0, "-- auto-generated definition\n") //NON-NLS
      definition = buffer.toString()
    }
    if (definition != null) {
      sb.append("<br><code><pre>")
      sb.append(sql2Html(element, definition))
      // trim trailing whitespace
      while (Character.isWhitespace(sb.last())) sb.setLength(sb.length - 1)
      sb.append("</pre></code>")
      return true
    }
    return false
  }

  protected fun sql2Html(element: DbElement, s: CharSequence): String {
    return DbSqlUtilCore.sql2Html(element.project, DbSqlUtilCore.getSqlDialect(element), s)
  }

  /**
   * Hands the UI service a prefix plus a task that writes to the out consumer; getters write
   * through an Appendable adapter that forwards every piece to out.
   */
  protected fun scheduleAsyncDocumentationUpdate(element: DbElement,
                                                 prefix: CharSequence,
                                                 docGetter: AsyncDocGetter) {
    val smallDefinitionHeader = "<br><small>" + DatabaseBundle.message("connecting.to.database.ellipsis") + "</small>"
    DatabaseUiService.getInstance().updateQuickDocAsync(element as PsiElement, prefix) { out ->
      try {
        val appendable = object : Appendable {
          override fun append(csq: CharSequence): Appendable {
            out.consume(csq)
            return this
          }

          override fun append(csq: CharSequence, start: Int, end: Int): Appendable {
            // A ranged append forwards only the requested subsequence.
            return append(csq.subSequence(start, end))
          }

          override fun append(c: Char): Appendable {
            out.consume(c)
            return this
          }
        }
        // Runs before the settings and connectivity checks, so its output appears even when no
        // connection is ever made.
        docGetter.beforeGet(appendable)
        // With slow documentation turned off, or with no connectable data source, only the prefix
        // and the beforeGet output remain.
        if (!DatabaseSettings.getSettings().loadSlowDocumentation) {
          return@updateQuickDocAsync
        }
        if (!DbImplUtilCore.canConnectTo(element)) {
          return@updateQuickDocAsync
        }
        // The connecting placeholder and the getter's cut text are placed between two marker
        // comments.
        out.consume(ASYNC_DOC_CUT)
        out.consume(smallDefinitionHeader)
        out.consume(docGetter.asyncDocCut())
        out.consume(ASYNC_DOC_CUT)
        // Waits one second before opening a connection.
        TimeoutUtil.sleep(1000L)
        // Runs the getter with a connection provider for the quick documentation department;
        // anything it throws is handled by the catches below.
        ConnectionProvider.runWithProvider(element, DGDepartment.QUICK_DOCUMENTATION, Consumer { provider: ConnectionProvider ->
          docGetter.get(appendable, provider)
        })
      }
      catch (e: ProcessCanceledException) {
        // Cancellation is caught before the general handler, so it is reported as canceled rather
        // than as a connection failure.
        out.consume(docGetter.asyncDocCut())
        out.consume(smallDefinitionHeader)
        out.consume("<br><b>" + DatabaseBundle.message("connection.canceled") + "</b>")
      }
      catch (e: Exception) {
        out.consume(docGetter.asyncDocCut())
        out.consume(smallDefinitionHeader)
        // Renders the exception as HTML under a connection failed heading.
        out.consume(DataSourceUtil.exceptionToHtml(e, "<br><b>" + DatabaseBundle.message("connection.failed") + "</b>", StringBuilder()))
        // SQL and IO exceptions are only displayed; any other exception is also logged as a
        // warning.
        if (e !is SQLException && e !is IOException) {
          LOG.warn(e)
        }
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(DbBaseDocumentationDelegate::class.java)
  }
}
