/*
 * Runs SQL script files against one or more data source targets and reports progress and results
 * to a console and to balloon notifications. perform saves and refreshes the files, remaps their
 * SQL dialect to the targets' dialect, and then hands a RunSqlScriptTask to ProgressManager.
 * performImpl walks the targets, and for each one performStepImpl opens a session through
 * Runner.withConnected and feeds every file's statements to runScript. runScript routes statements
 * through StatementConsumer, which queues insert, update and delete statements into JDBC batches
 * when the driver supports them and runs all other statements one at a time. Executed, failed and
 * character counters are carried in a LongArray and in Runner.failCount, and are summed into
 * per-file and overall summaries.
 */
package com.intellij.database.console

import com.intellij.database.ConnDatabaseNotifications
import com.intellij.database.DatabaseBundle
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.dataSource.DataSourceUiUtil
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.InterruptibleDatabaseConnection
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.dataSource.connection.statements.Configuration
import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement
import com.intellij.database.dataSource.connection.statements.SmartStatements
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors
import com.intellij.database.datagrid.ConsoleLogger
import com.intellij.database.datagrid.DataAuditors.PrintingAdapter
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.model.DasObject
import com.intellij.database.psi.DbElement
import com.intellij.database.script.ScriptModel
import com.intellij.database.script.TooLongStatementException
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.DbUIUtil
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.SearchPath
import com.intellij.database.util.SqlDialects
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.nls.NlsMessages
import com.intellij.lang.LanguageUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.sql.util.SqlTokenRegistry
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.JBIterable

import java.sql.SQLException
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference

import org.jetbrains.annotations.TestOnly
import kotlin.jvm.JvmStatic

object RunSqlScriptAction {
  private fun getTaskName(files: JBIterable<VirtualFile>): String {
    // A single file is titled by its name and several files by their count, e.g. "3 files".
    // firstLast shortens the title to about 20 characters, and escapeMnemonics stops characters
    // such as '&' from being read as a mnemonic.
    val title = if (files.size() == 1) files.iterator().next().name else "${files.size()} files"
    return DatabaseBundle.message("tab.title.run", StringUtil.escapeMnemonics(StringUtil.firstLast(title, 20)))
  }

  fun perform(project: Project, files: JBIterable<VirtualFile>, targets: List<Pair<LocalDataSource, ObjectPath?>>) {
    perform(project, getTaskName(files), files, targets)
  }

  fun perform(project: Project, taskName: String, files: JBIterable<VirtualFile>, targets: List<Pair<LocalDataSource, ObjectPath?>>) {
    val reporter = Ref.create<PrintingAdapter>(null)
    val indicatorRef = AtomicReference<ProgressIndicator>()
    // The same runnable is also given to the console as its rerun action, so a rerun repeats
    // prepare and starts a fresh task with the same reporter reference.
    runWithConsole(project, taskName, files, indicatorRef, reporter) {
      prepare(project, files, targets)
      ProgressManager.getInstance().run(RunSqlScriptTask(project, taskName, indicatorRef, files, targets, reporter))
    }
  }

  private fun runWithConsole(project: Project, taskName: String, files: JBIterable<VirtualFile>,
                             indicatorRef: AtomicReference<ProgressIndicator>,
                             reporter: Ref<PrintingAdapter>, runnable: Runnable) {
    val consoleView = addConsole(project, taskName, files, runnable, indicatorRef)
    // The reporter must be set before the runnable runs so that the task started inside it finds a
    // console logger rather than null.
    reporter.set(ConsoleLogger(consoleView))
    runnable.run()
  }

  fun performImpl(project: Project,
                  files: JBIterable<VirtualFile>,
                  targets: List<Pair<LocalDataSource, ObjectPath?>>,
                  reporter: PrintingAdapter,
                  indicator: ProgressIndicator) {
    indicator.setFraction(0.0)
    indicator.setIndeterminate(false)
    // Targets run one after another, and their count is passed as the progress multiplier.
    for (target in targets) {
      try {
        performStepImpl(project, target.first, target.second, files, targets.size, reporter, indicator)
      }
      catch (pce: ProcessCanceledException) {
        // checkCanceled rethrows only when the indicator really was cancelled; any other
        // ProcessCanceledException, such as the one from a lost connection, just moves on to the
        // next target.
        indicator.checkCanceled()
      }
    }
  }

  private fun performStepImpl(project: Project, dataSource: LocalDataSource, startDestination: ObjectPath?, files: JBIterable<VirtualFile>,
                              progressMultiplier: Int,
                              reporter: PrintingAdapter, indicator: ProgressIndicator) {
    val language = DbSqlUtilCore.getLanguage(dataSource)
    // Without an explicit path, the schema comes from the database element bound to the file, but
    // only when files yields a single file.
    val destination = startDestination ?: files.single()?.let { ObjectPaths.of(getTargetElement(project, it)) }

    val r = Runner(project, dataSource, destination, reporter)
    reportAndLog(project, reporter, MessageType.INFO, DatabaseBundle.message(
      "notification.content.connecting.to.choice", dataSource.name, destination?.displayName ?: "", if (destination == null) 1 else 0))
    // runScript sets this flag when it starts any statement group, and it later decides whether an
    // auto-sync is scheduled.
    val doneAnything = Ref.create<Boolean>()
    r.withConnected {
      indicator.checkCanceled()
      indicator.setText(r.dataSource.name)
      // rr stays null when the session manager never handed out a runner.
      if (r.rr == null) {
        reporter.error(DatabaseBundle.message("notification.content.unable.to.acquire.connection"))
        return@withConnected
      }

      // A value of -1 means no file has finished yet. Only the first finished file sets total and
      // chars, and -1 selects the message variants that omit them.
      var total = -1L
      var chars = -1L
      var executed = 0L
      var failed = 0L
      var aborted = false

      val t0 = System.currentTimeMillis()
      for (file in files) {
        reportAndLog(project, reporter, MessageType.INFO, DatabaseBundle.message("notification.content.run", file.presentableUrl))
        val counter = LongArray(3) // 0-executed, 1-failed, 2-chars size
        val t1 = System.currentTimeMillis()
        // A file without PSI is reported and skipped, and the remaining files still run.
        val psiFile = ReadAction.compute<PsiFile?, RuntimeException> { PsiManager.getInstance(project).findFile(file) }
        if (psiFile == null) {
          reporter.error(DatabaseBundle.message("notification.content.no.psi.for.file", file.name))
          continue
        }
        val scriptModel = ReadAction.compute<ScriptModel<*>, RuntimeException> { SqlPsiFacade.getInstance(project).createScriptModel(file, language) }
        try {
          // The multiplier is targets times files, so with 2 targets and 3 files each statement's
          // fraction is divided by 6.
          runScript(r, scriptModel, reporter, indicator, counter, progressMultiplier * files.size(), doneAnything)
          if (total < 0) total = counter[0]
          if (chars < 0) chars = counter[2]
        }
        catch (e: ProcessCanceledException) {
          // Catching here ends the remaining files of this target but still prints the summary; a
          // real user cancel is raised again later by checkCanceled.
          aborted = true
          break
        }
        finally {
          // The finally block disposes the model and adds the counts even when a file was aborted,
          // so partial work still appears in the totals.
          Disposer.dispose(scriptModel)
          executed += counter[0]
          failed += counter[1]
          if (files.size() > 1) {
            val t2 = System.currentTimeMillis() - t1
            // Failures take priority: ERROR if any statement failed, otherwise WARNING if aborted,
            // otherwise INFO.
            val messageType = if (counter[1] > 0) MessageType.ERROR else if (aborted) MessageType.WARNING else MessageType.INFO
            reportAndLog(project, reporter, messageType, DatabaseBundle.message(
              "notification.content.choice.statements.executed.choice.failed.in.choice.aborted", dataSource.name,
              counter[0], total, if (total < 0) 0 else 1, counter[1], if (counter[1] > 0) 0 else 1,
              NlsMessages.formatDuration(t2), if (aborted) 0 else 1))
          }
        }
      }

      if (doneAnything.get() == true) {
        // The auto-sync runs on a pooled thread so that it does not hold up the progress task.
        ApplicationManager.getApplication().executeOnPooledThread {
          DataSourceUtil.performAutoSyncTask(DataSourceUiUtil.preparePathBasedLoaderContext(
            project, dataSource, r.destination))
        }
      }

      val t3 = System.currentTimeMillis() - t0
      val messageType = if (failed > 0) MessageType.ERROR else if (aborted) MessageType.WARNING else MessageType.INFO
      reportAndLog(project, reporter, messageType, DatabaseBundle.message(
        "notification.content.summary.choice.statements.executed.choice.failed.in.choice.symbols.in.file.choice.aborted",
        executed,total * files.size(), if (total < 0) 0 else 1, failed, if (failed > 0) 0 else 1, NlsMessages.formatDuration(t3), chars, if (chars < 0) 0 else 1, if (aborted) 0 else 1))
    }
  }

  /**
   * Documents are saved before the refresh so that disk contents match the editors before the
   * scripts are parsed.
   */
  fun prepare(project: Project, files: JBIterable<VirtualFile>, targets: List<Pair<LocalDataSource, ObjectPath?>>) {
    FileDocumentManager.getInstance().saveAllDocuments()
    VfsUtil.markDirtyAndRefresh(false, false, false, *files.toArray(VirtualFile.EMPTY_ARRAY))
    patchDialects(project, files, targets)
  }

  /**
   * Collects the distinct target dialects in target order and drops the generic one, returning if
   * none is left. Files whose PSI language is not among the collected dialects are mapped to the
   * first one. Example: with PostgreSQL and generic targets, a MySQL file is remapped to
   * PostgreSQL and a PostgreSQL file is left alone.
   */
  fun patchDialects(project: Project, files: JBIterable<VirtualFile>, targets: List<Pair<LocalDataSource, ObjectPath?>>) {
    val sqlPsiFacade = SqlPsiFacade.getInstance(project)
    val preferredDialects = ContainerUtil.newLinkedHashSet(JBIterable.from(targets).transform { DbSqlUtilCore.getSqlDialect(it.first) })
    val genericDialect = SqlDialects.getGenericDialect()
    preferredDialects.remove(genericDialect)
    val preferredDialect = preferredDialects.firstOrNull() ?: return
    val remapDialect = files.filter { !preferredDialects.contains(LanguageUtil.getLanguageForPsi(project, it)) }.toList()
    if (!remapDialect.isEmpty()) {
      // Setting a dialect mapping needs a write action, and files that became invalid in the
      // meantime are skipped.
      WriteAction.run<RuntimeException> {
        for (file in remapDialect) {
          if (file.isValid) {
            sqlPsiFacade.setDialectMapping(file, preferredDialect)
          }
        }
      }
    }
  }

  /**
   * The data source itself gives a pair with a null path, which means no schema is set. A
   * DasObject gives its object path, and anything else gives null, meaning it is not a target.
   */
  @JvmStatic
  fun makeTargetPair(source: LocalDataSource, `object`: Any): Pair<LocalDataSource, ObjectPath?>? {
    return if (`object` === source) Pair.create(source, null) else if (`object` is DasObject) Pair.create(source, ObjectPaths.of(`object`)) else null
  }

  private fun getTargetElement(project: Project, file: VirtualFile): DbElement? {
    return DbImplUtilCore.findElement(project, file)
  }

  /**
   * Each message goes both to a notification balloon and to the console, with errors and warnings
   * shown in their matching console styles.
   */
  private fun reportAndLog(project: Project, logger: PrintingAdapter, messageType: MessageType, message: String) {
    ConnDatabaseNotifications.DATABASE_EXECUTION_GROUP().createNotification(message, messageType).notify(project)
    val contentType = if (messageType == MessageType.ERROR) ConsoleViewContentType.ERROR_OUTPUT
    else if (messageType == MessageType.WARNING) ConsoleViewContentType.LOG_WARNING_OUTPUT
    else ConsoleViewContentType.NORMAL_OUTPUT
    logger.println(message, contentType)
  }

  private fun addConsole(project: Project, taskName: String, files: JBIterable<VirtualFile>, rerunRunnable: Runnable,
                         indicatorRef: AtomicReference<ProgressIndicator>): ConsoleView {
    // The console is given a predicate that requires every file to still be valid.
    val view = DbUIUtil.addConsole(project, taskName, { files.all { it.isValid } }, rerunRunnable, indicatorRef)
    return view
  }

  /**
   * Uses an empty indicator, a multiplier of 1 and no done flag, so no auto-sync follows. The
   * script model is disposed even when connecting fails.
   */
  @TestOnly
  fun runStatements(project: Project,
                    dataSource: LocalDataSource,
                    destination: ObjectPath?,
                    scriptModel: ScriptModel<*>,
                    reporter: PrintingAdapter) {
    val progress: ProgressIndicator = EmptyProgressIndicator()
    val counter = LongArray(3)
    try {
      val r = Runner(project, dataSource, destination, reporter)
      r.withConnected {
        progress.checkCanceled()
        progress.setText(r.dataSource.name)
        if (r.rr == null) {
          reporter.error(DatabaseBundle.message("unable.to.acquire.connection"))
          return@withConnected
        }
        runScript(r, scriptModel, reporter, progress, counter, 1, null)
      }
    }
    finally {
      Disposer.dispose(scriptModel)
    }
  }

  private fun runScript(r: Runner, scriptModel: ScriptModel<*>, reporter: PrintingAdapter, progress: ProgressIndicator, counter: LongArray,
                        progressMultiplier: Int, doneAnything: Ref<Boolean>?) {
    try {
      val virtualFile = scriptModel.virtualFile
      val fileSize = virtualFile.length
      // The average bytes per char turns character offsets into approximate byte positions, so
      // they can be compared with the file length in bytes. Example: end offset 500, 1.1 bytes per
      // char, 1100-byte file and multiplier 1 give a fraction of 0.5.
      val averageBytesPerChar = virtualFile.charset.newEncoder().averageBytesPerChar()
      counter[2] = 0
      // The DML token set is built lazily, on the first notDml call.
      val dmlSet = NotNullLazyValue.createValue {
        TokenSet.create<IElementType>(
          SqlTokenRegistry.findCompositeType("SQL_INSERT_STATEMENT"), SqlTokenRegistry.findCompositeType("SQL_UPDATE_STATEMENT"), SqlTokenRegistry.findCompositeType("SQL_DELETE_STATEMENT"))
      }
      val consumer = StatementConsumer(r)
      // Statements are split into groups by RunSqlScriptActionRunScriptClosure; each group starts
      // with batching off and ends by flushing its batch.
      for (itGroup in scriptModel.statements().split(JBIterable.Split.GROUP, RunSqlScriptActionRunScriptClosure(dmlSet))) {
        doneAnything?.set(true)
        var fraction = -1.0
        if (consumer.inBatch) {
          reporter.print("")
        }
        consumer.startGroup()
        for (statement in itGroup) {
          progress.checkCanceled()
          val sql = statement.text()
          counter[0]++
          counter[2] += sql.length
          // The statement's end offset within the file is its range offset plus the end of its
          // range.
          val curOffset = statement.rangeOffset() + statement.range().endOffset
          fraction = (curOffset * averageBytesPerChar / fileSize / progressMultiplier).toDouble()
          // While batching, statements are not echoed; a dot is printed instead for batch sizes 1,
          // 11, 21 and so on.
          if (!consumer.inBatch) {
            reporter.println(StringUtil.first(sql, 240, true), ConsoleViewContentType.USER_INPUT)
            progress.setText2(StringUtil.first(sql, 120, true))
          }
          // wouldFlush is asked before statement() changes the batch, so it can tell whether this
          // statement will cause an execution.
          if (consumer.wouldFlush(sql, notDml(dmlSet, statement)) && consumer.inBatch) {
            reporter.print("")
          }
          // A true result means something was executed, so only then does the progress bar move.
          if (consumer.statement(sql, notDml(dmlSet, statement))) {
            progress.setFraction(fraction)
          }
          else if (r.batch.size % 10 == 1) {
            reporter.rawPrint(".", ConsoleViewContentType.USER_INPUT)
          }
          // Failures are read and cleared after every statement so that each one is counted
          // exactly once.
          counter[1] += r.andResetFailCount
        }

        if (consumer.inBatch && !r.batch.isEmpty()) {
          reporter.print("")
        }

        // endGroup runs whatever is left in the batch, and reports whether the group was batched.
        if (consumer.endGroup()) {
          progress.setFraction(fraction)
        }

        counter[1] += r.andResetFailCount
      }
    }
    catch (e: TooLongStatementException) {
      // A statement too long to load ends this script with an error instead of propagating the
      // exception.
      reporter.error(DatabaseBundle.message("0.increasing.memory.via.xmx.may.help.aborting", e.message))
    }
    finally {
      // This catches failures recorded just before an exception ended the loop, such as a lost
      // connection during runSingle.
      counter[1] += r.andResetFailCount
    }
  }

  /**
   * Any statement that is not an insert, update or delete counts as non-DML and is forced to run
   * singly.
   */
  internal fun notDml(dmlSet: NotNullLazyValue<TokenSet>, o: ScriptModel.StatementIt<*>) = !dmlSet.getValue().contains(o.type())

  /**
   * Holds per-session state shared by all statements of one target: the acquired runner, the batch
   * support flag, the failure count and the pending batch.
   */
  class Runner(val project: Project, val dataSource: LocalDataSource, val destination: ObjectPath?,
               val reporter: PrintingAdapter) {
    var batchUpdatesSupported: Boolean = false
    var rr: DatabaseSessionManager.Facade.Runner? = null
    var prevConnection: Any? = null
    var failCount: Long = 0
    // Reading this property returns the failures recorded since the previous read and resets the
    // count to zero.
    val andResetFailCount: Long get() {
      val result = failCount
      failCount = 0
      return result
    }

    // batch holds pending SQL texts in script order, and batchLength is the sum of their character
    // lengths.
    val batch = ArrayList<String>()
    var batchLength = 0L

    // For Transact-SQL databases it returns at once, leaving batching off. Otherwise batching is
    // enabled only when the driver metadata reports batch support. Errors are reported rather than
    // thrown.
    fun init(connection: DatabaseConnection) {
      try {
        if (dataSource.getDbms().isTransactSql) return
        val remoteMetaData = connection.getRemoteMetaData()
        batchUpdatesSupported = remoteMetaData != null && remoteMetaData.supportsBatchUpdates()
        if (batchUpdatesSupported) {
          reporter.print(DatabaseBundle.message("using.batch.mode.0.insert.update.delete.statements.max",
                                                RunSqlScriptAction.BATCH_MAX_SIZE))
        }
      }
      catch (ex: Exception) {
        reporter.error(JdbcEngineUtils.getErrorInfo(ex, dataSource, project))
      }
    }


    fun prepare(connection: DatabaseConnection) {
      // With a destination, the connection's current schema is switched to it before statements
      // run.
      if (destination != null) {
        DatabaseEditorHelper.setCurrentSchemaSafe(DbImplUtil.getDatabaseDialect(dataSource), destination, connection)
      }
    }

    // The session runner is stored in rr before r runs, which is what lets withStatement work
    // inside r. A cancellation is reported with the handler's summary and then rethrown; any other
    // exception is reported and swallowed.
    fun withConnected(r: Runnable) {
      val handler = ErrorHandler()
      try {
        val connectionPoint = dataSource
        val sp = SearchPath.of(destination)
        DatabaseSessionManager.getFacade(project, connectionPoint, null, sp, false, handler, DGDepartment.DATA_IMPORT).multiRunSync { runner ->
          rr = runner
          runner.perform(RunSqlScriptActionRunnerInitReference(this))
          r.run()
        }
      }
      catch (e: ProcessCanceledException) {
        if (handler.hasErrors()) {
          reporter.error(handler.getSummary())
        }
        throw e
      }
      catch (e: Exception) {
        reporter.error(e)
      }
    }

    fun <T> withStatement(block: (ReusableSmartStatement<String>) -> T): T {
      // This must only be called inside a withConnected body, because rr is null before that.
      val rr = this.rr!!
      return rr.perform(fun (connection: InterruptibleDatabaseConnection) : T {
        if (connection != prevConnection) {
          prepare(connection)
        }
        return block(SmartStatements.poweredBy(connection).simple(Configuration.default).reuse())
      })
    }

    // Sums update counts across all results, where -1 means a result has none. Example: counts 3,
    // -1 and 2 print "5 rows affected", while all -1 prints "completed". A failure is counted, and
    // a dead remote process turns into a cancellation that aborts the current file.
    fun runSingle(statement: ReusableSmartStatement<String>, sql: String) {
      try {
        var updateTotal = -1L
        val timestamp = System.currentTimeMillis()
        statement.noisy().execute(sql, StandardExecutionMode.GENERIC).use {
          // The duration is taken once execute returns, before the results are read.
          val duration = NlsMessages.formatDuration(System.currentTimeMillis() - timestamp)
          while (it.advance()) {
            val count = it.processCurrent(StandardResultsProcessors.updateCount(-1)).toInt()
            if (count >= 0) {
              if (updateTotal < 0) updateTotal = 0
              updateTotal += count.toLong()
            }
          }
          if (updateTotal >= 0) {
            reporter.print(DatabaseBundle.message("0.row.s.affected.in.1", updateTotal, duration))
          }
          else {
            reporter.print(DatabaseBundle.message("completed.in", duration))
          }
        }
      }
      catch (ex: Exception) {
        failCount++
        if (DbImplUtil.isRemoteProcessDown(ex)) {
          reporter.error(DatabaseBundle.message("connection.is.closed"))
          throw ProcessCanceledException()
        }
        reporter.error(JdbcEngineUtils.getErrorInfo(ex, dataSource, project))
      }
    }

    fun addBatch(sql: String) {
      batch.add(sql)
      batchLength += sql.length
    }

    // This does nothing when batching is off or the queue is empty. The loop repeats because each
    // attempt may remove only part of the queue, and the finally block leaves the batch empty even
    // when an attempt throws.
    fun runBatch(statement: ReusableSmartStatement<String>) {
      if (!batchUpdatesSupported) return
      if (batch.size == 0) return
      try {
        while (!batch.isEmpty()) {
          tryRunButch(statement)
        }
      }
      finally {
        batchLength = 0
        batch.clear()
      }
    }

    // batchCount is incremented before addBatch, so on an SQLException it points one past the last
    // statement that was added. Example: with 5 pending statements and a failure on the 3rd, the
    // first two run as a batch, the 3rd runs alone, three entries are removed and the loop runs
    // the other 2. Batching then stays off for the rest of the session.
    private fun tryRunButch(statement: ReusableSmartStatement<String>) {
      if (batch.size == 0) return
      var batchCount = 0
      try {
        for (sql in batch) {
          batchCount++
          statement.addBatch(sql)
        }
        runBatched(batchCount, statement)
      }
      catch (e: SQLException) {
        // fall back to single statements: run what was added so far, then the failed one alone
        batchUpdatesSupported = false
        if (batchCount > 0) {
          runBatched(batchCount, statement)
        }
        val o = batch[batchCount - 1]
        runSingle(statement, o)
      }
      finally {
        // Removing the handled entries in finally guarantees that runBatch's loop makes progress.
        batch.subList(0, batchCount).clear()
      }
    }

    // Non-negative counts are summed, -3 adds a failure, and other negative codes are ignored.
    // Example: 1, -2, -3 and 4 give 5 rows and one failure. If the whole execution throws, every
    // statement in the batch is counted as failed.
    private fun runBatched(batchCount: Int, statement: ReusableSmartStatement<String>) {
      if (batchCount == 0) return
      try {
        var updateCount = 0L
        val timestamp = System.currentTimeMillis()
        statement.noisy().executeBatch().use {
          while (it.advance()) {
            val count = it.processCurrent(StandardResultsProcessors.UPDATE_COUNT).toInt()
            if (count >= 0) updateCount += count.toLong()
            else if (count == -3) ++failCount // Statement.EXECUTE_FAILED
          }
        }
        val duration = NlsMessages.formatDuration(System.currentTimeMillis() - timestamp)
        if (updateCount == 0L) {
          reporter.print(DatabaseBundle.message("completed.in", duration))
        } else {
          reporter.print(DatabaseBundle.message("0.row.s.affected.in.1", updateCount, duration))
        }
      }
      catch (ex: Exception) {
        reporter.error(JdbcEngineUtils.getErrorInfo(ex, dataSource, project))
        failCount += batchCount.toLong()
      }
    }
  }

  /**
   * Decides for each statement whether it is queued or run at once; inBatch records whether the
   * current group has queued anything.
   */
  private class StatementConsumer(val r: Runner) {
    var inBatch = false

    fun startGroup() {
      this.inBatch = false
    }

    fun endGroup(): Boolean {
      if (inBatch) {
        if (!r.batch.isEmpty()) {
          r.withStatement(RunSqlScriptActionStatementConsumerEndGroupClosure(r))
        }
        return true
      }
      return false
    }

    fun wouldFlush(sql: String, forceSingle: Boolean): Boolean {
      // This matches statement()'s flush test, where the queue size and length after adding must
      // stay below the caps. Example: 999 pending statements give 1000, which is at least 1000, so
      // the batch would flush. Forced single statements always execute.
      return if (r.batchUpdatesSupported && !forceSingle) (r.batch.size + 1 >= RunSqlScriptAction.BATCH_MAX_SIZE || r.batchLength + sql.length >= RunSqlScriptAction.BATCH_MAX_LENGTH) else true
    }

    fun statement(sql: String, forceSingle: Boolean): Boolean {
      if (r.batchUpdatesSupported && !forceSingle) {
        inBatch = true
        r.addBatch(sql)
        // The statement stays queued while both the count and the length are under their caps.
        if (r.batch.size < RunSqlScriptAction.BATCH_MAX_SIZE && r.batchLength < RunSqlScriptAction.BATCH_MAX_LENGTH) return false
        r.withStatement(RunSqlScriptActionStatementRunBatchReference(r))
        return true
      }
      else {
        // The pending batch is run first so that queued DML still executes before this statement,
        // keeping script order.
        r.withStatement {
          r.runBatch(it)
          r.runSingle(it, sql)
        }
        return true
      }
    }
  }

  /**
   * Caps on one batch: 1000 statements or 500 * 1024 = 512000 characters.
   */
  private const val BATCH_MAX_SIZE = 1000
  private const val BATCH_MAX_LENGTH = 500 * 1024
}
