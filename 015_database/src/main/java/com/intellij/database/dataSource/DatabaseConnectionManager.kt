package com.intellij.database.dataSource

import com.intellij.database.Dbms
import com.intellij.database.actions.diagnostic.JdbcLogSettings
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.connection.ConnectionRequestor
import com.intellij.database.diagnostic.DiagnosticMonitor
import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.remote.jdbc.helpers.JdbcSettings
import com.intellij.database.remote.jdbc.RemoteConnection
import com.intellij.database.remote.jdbc.RemoteDriver
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.Version
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.ThrowableConsumer
import com.intellij.util.messages.Topic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import java.sql.Driver
import java.sql.SQLException
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Opens JDBC connections to data sources, in the program's own process: the driver class is loaded from the class path
 * (the predefined drivers' libraries are on it), the user name and password come from the data source and the credential
 * store. Each connection updates the data source's server and driver versions.
 */
class DatabaseConnectionManager {
  private val active = CopyOnWriteArrayList<DatabaseConnection>()

  fun getActiveConnections(): List<DatabaseConnection> = active.toList()

  fun build(project: Project?, point: DatabaseConnectionPoint): Builder = Builder(project, point)

  fun closed(connection: DatabaseConnection) {
    if (!active.remove(connection)) return
    DiagnosticMonitor.record(connection.connectionPoint.dataSource.uniqueId, true, "disconnected")
    publisher().connectionChanged(connection, false)
  }

  /** Hands the JDBC driver of the data source to the consumer (the credentials are those the driver would connect with). */
  @Throws(Exception::class)
  fun useDriver(project: Project?, dataSource: LocalDataSource, credentials: DatabaseCredentials, consumer: ThrowableConsumer<RemoteDriver, Exception>) {
    consumer.consume(RemoteDriver(loadDriver(dataSource)))
  }

  @Throws(SQLException::class)
  private fun loadDriver(point: DatabaseConnectionPoint): Driver {
    val dataSource = point.dataSource
    val driverClass = dataSource.driverClass ?: point.databaseDriver?.driverClass
                      ?: throw SQLException("No JDBC driver class is set for data source '${dataSource.name}'")
    return try {
      Class.forName(driverClass, true, DatabaseConnectionManager::class.java.classLoader).getDeclaredConstructor().newInstance() as Driver
    }
    catch (e: ReflectiveOperationException) {
      throw SQLException("Driver class '$driverClass' not found", "08001", e)
    }
  }

  private fun publisher(): Listener = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)

  inner class Builder(private val project: Project?, private val point: DatabaseConnectionPoint) {
    private var askPassword = true
    private var requestor: ConnectionRequestor? = null
    private var credentials = DatabaseCredentials.getInstance()

    fun setAskPassword(askPassword: Boolean): Builder = apply { this.askPassword = askPassword }

    fun setCredentialsStore(credentials: DatabaseCredentials): Builder = apply { this.credentials = credentials }

    /** Tells who asks for the connection (the sessions list and the logs show it). */
    fun setRequestor(requestor: ConnectionRequestor): Builder = apply { this.requestor = requestor }

    /** Opens the connection; the listeners hear of it, or of the failure. */
    @Throws(SQLException::class)
    fun create(): InterruptibleDatabaseConnection {
      val forProject = this.project ?: ProjectManager.getInstance().defaultProject
      try {
        return open(forProject)
      }
      catch (e: SQLException) {
        DiagnosticMonitor.record(point.dataSource.uniqueId, true, "connection to ${point.url} failed: ${e.message}")
        publisher().connectionFailed(forProject, point, e)
        throw e
      }
    }

    private fun open(project: Project): InterruptibleDatabaseConnection {
      val dataSource = point.dataSource
      val driver = loadDriver(point)
      val driverClass = driver.javaClass.name
      val url = point.url ?: throw SQLException("The URL of data source '${dataSource.name}' is not set")
      val properties = Properties()
      properties.putAll(point.driverProperties)
      LocalDataSource.getUsername(point)?.let { properties.setProperty("user", it) }
      credentials.loadPassword(point)?.let { properties.setProperty("password", it.toString(false)) }
      dataSource.sslCfg?.takeIf { it.myEnabled }?.let { addSslProperties(dataSource.dbms, it, credentials.getSslPassphrase(point), properties) }
      if (DataSourceSshTunnelConfiguration.hasTunnel(dataSource)) {
        throw SQLException("Data source '${dataSource.name}' connects through an SSH tunnel, and this build has no SSH client", "08001")
      }
      JdbcLogSettings.apply(dataSource, driverClass)
      val jdbc = driver.connect(url, properties) ?: throw SQLException("Driver '$driverClass' does not accept the URL $url", "08001")
      val meta = jdbc.metaData
      dataSource.version = runCatching { Version.of(meta.databaseProductVersion) }.getOrDefault(Version.ZERO)
      val product = runCatching { meta.databaseProductName }.getOrNull()
      dataSource.info.productName = product
      dataSource.info.dbms = Dbms.allValues().firstOrNull { product != null && it != Dbms.UNKNOWN && it.displayName.equals(product, true) }
                             ?: dataSource.dbms
      dataSource.driverVersion = "${meta.driverName} (ver. ${meta.driverVersion}, JDBC${meta.jdbcMajorVersion}.${meta.jdbcMinorVersion})"
      val connection = LocalDatabaseConnection(project, point, RemoteConnection(jdbc))
      DiagnosticMonitor.record(dataSource.uniqueId, true, "connected to $url as ${properties.getProperty("user")} (${dataSource.driverVersion})")
      active.add(connection)
      publisher().connectionChanged(connection, true)
      return connection
    }

    /** Opens a connection, runs the block on it and closes it; a failure is added to the handler and thrown. */
    suspend fun <T> async(handler: ErrorHandler, block: suspend (DatabaseConnection) -> T): T {
      val connection = try {
        runInterruptible(Dispatchers.IO) { create() }
      }
      catch (e: SQLException) {
        handler.add(getSpecialErrorInfo(e, point.dataSource, project))
        throw e
      }
      try {
        return block(connection)
      }
      finally {
        runCatching { connection.close() }
      }
    }
  }

  /** The driver properties of the SSL settings, in the names of the database system's driver. */
  private fun addSslProperties(dbms: Dbms, ssl: DataSourceSslConfiguration, passphrase: String?, properties: Properties) {
    val mode = when (ssl.myMode) {
      JdbcSettings.SslMode.REQUIRE -> "require"
      JdbcSettings.SslMode.VERIFY_CA -> "verify-ca"
      JdbcSettings.SslMode.VERIFY_FULL -> "verify-full"
    }
    if (dbms in Dbms.POSTGRES_LIKE) {
      properties.setProperty("ssl", "true")
      properties.setProperty("sslmode", mode)
      ssl.myCaCertPath?.let { properties.setProperty("sslrootcert", it) }
      ssl.myClientCertPath?.let { properties.setProperty("sslcert", it) }
      ssl.myClientKeyPath?.let { properties.setProperty("sslkey", it) }
      passphrase?.let { properties.setProperty("sslpassword", it) }
    }
    else if (dbms in Dbms.MYSQL_LIKE) {
      properties.setProperty("sslMode", if (ssl.myMode == JdbcSettings.SslMode.REQUIRE) "trust" else mode)
      ssl.myCaCertPath?.let { properties.setProperty("serverSslCert", it) }
    }
  }

  /** Hears of connections opened and closed. */
  fun interface Listener {
    fun connectionChanged(connection: DatabaseConnection, added: Boolean)

    /** A connection to the point could not be opened. */
    fun connectionFailed(project: Project, connectionPoint: DatabaseConnectionPoint, th: Throwable) {
    }
  }

  companion object {
    @JvmField
    val TOPIC: Topic<Listener> = Topic.create("database connections", Listener::class.java)

    @JvmStatic
    fun getInstance(): DatabaseConnectionManager = ApplicationManager.getApplication().getService(DatabaseConnectionManager::class.java)

    /** The error as the user is shown it: the driver's message of the exception and its causes, with the fixes its DBMS knows. */
    @JvmStatic
    fun getSpecialErrorInfo(t: Throwable, dataSource: LocalDataSource, project: Project?): ErrorInfo =
      com.intellij.database.dialects.DatabaseErrorHandler.EP.forDbms(dataSource.dbms).getErrorInfo(project, dataSource, t)
  }
}
