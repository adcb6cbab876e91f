package com.intellij.database.actions.diagnostic

import com.intellij.database.dataSource.LocalDataSource
import java.io.StringReader
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.ConsoleHandler
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The JDBC log of a data source (JDBC Log Settings), kept in its additional properties: the driver's loggers (those of its driver
 * class's package) get the handlers of [config], a java.util.logging configuration (`handlers`, a handler's `level`, `pattern`,
 * `formatter`, a logger's `NAME.level`), and the [driverLevel]; [path] is the folder of the files (`%t` in a pattern);
 * [debugSsl] the JSSE debug option. Applied as each connection of the data source opens; a connection with the log off undoes it.
 */
data class JdbcLogSettings(
  var enabled: Boolean = false,
  var captureOutput: Boolean = false,
  var driverLevel: Level? = null,
  var path: String? = null,
  var debugSsl: String = "",
  var config: String = "",
) {
  fun load(ds: LocalDataSource) {
    enabled = ds.getAdditionalProperty(ENABLED).toBoolean()
    captureOutput = ds.getAdditionalProperty(CAPTURE_OUTPUT).toBoolean()
    driverLevel = ds.getAdditionalProperty(DRIVER_LEVEL)?.let { Level.parse(it) }
    path = ds.getAdditionalProperty(PATH)
    debugSsl = ds.getAdditionalProperty(DEBUG_SSL) ?: ""
    config = ds.getAdditionalProperty(CONFIG) ?: ""
  }

  /** Keeps the settings in the data source, which its storage saves. */
  fun save(ds: LocalDataSource) = ds.modify {
    ds.setAdditionalProperty(ENABLED, enabled.takeIf { it }?.toString())
    ds.setAdditionalProperty(CAPTURE_OUTPUT, captureOutput.takeIf { it }?.toString())
    ds.setAdditionalProperty(DRIVER_LEVEL, driverLevel?.name)
    ds.setAdditionalProperty(PATH, path)
    ds.setAdditionalProperty(DEBUG_SSL, debugSsl.ifEmpty { null })
    ds.setAdditionalProperty(CONFIG, config.ifEmpty { null })
  }

  companion object {
    private const val ENABLED = "jdbc.log.enabled"
    private const val CAPTURE_OUTPUT = "jdbc.log.capture.output"
    private const val DRIVER_LEVEL = "jdbc.log.driver.level"
    private const val PATH = "jdbc.log.path"
    private const val DEBUG_SSL = "jdbc.log.debug.ssl"
    private const val CONFIG = "jdbc.log.config"

    /** The loggers configured, held (java.util.logging keeps its loggers weakly) with the handlers they were given. */
    private val configured = ConcurrentHashMap<String, Pair<Logger, List<Handler>>>()

    /** Sets the JDBC log of the data source up for a connection through the driver class (none when it is off). */
    @JvmStatic
    fun apply(ds: LocalDataSource, driverClass: String) {
      val settings = JdbcLogSettings().also { it.load(ds) }
      val loggerName = driverClass.substringBeforeLast('.')
      if (!settings.enabled) {
        // off: the driver's loggers an earlier connection set up go back to their defaults
        configured.keys.filter { it == loggerName || it.startsWith("$loggerName.") }.forEach { name ->
          configured.remove(name)?.let { (logger, handlers) -> handlers.forEach { logger.removeHandler(it); it.close() }; logger.level = null }
        }
        return
      }
      if (settings.debugSsl.isNotEmpty()) System.setProperty("javax.net.debug", settings.debugSsl)
      val properties = Properties().also { it.load(StringReader(settings.config)) }
      val handlerClasses = properties.getProperty("handlers", "").split(',', ' ').filter { it.isNotBlank() }
      val handlers = handlerClasses.map { createHandler(it, properties, settings.path) }
      val logger = Logger.getLogger(loggerName)
      configured.put(loggerName, logger to handlers)?.second?.forEach { logger.removeHandler(it); it.close() }
      handlers.forEach { logger.addHandler(it) }
      settings.driverLevel?.let { logger.level = it }
      for (key in properties.stringPropertyNames()) {
        val name = key.removeSuffix(".level")
        if (name != key && name.isNotEmpty() && name !in handlerClasses) {
          val named = Logger.getLogger(name)
          named.level = Level.parse(properties.getProperty(key).trim())
          configured.putIfAbsent(name, named to emptyList())
        }
      }
    }

    private fun createHandler(className: String, properties: Properties, path: String?): Handler {
      val handler = when (className) {
        FileHandler::class.java.name -> {
          val pattern = properties.getProperty("$className.pattern", "%h/java%u.log")
          FileHandler(if (path == null) pattern else pattern.replace("%t", path), true)
        }
        ConsoleHandler::class.java.name -> ConsoleHandler()
        else -> Class.forName(className).getDeclaredConstructor().newInstance() as Handler
      }
      properties.getProperty("$className.level")?.let { handler.level = Level.parse(it.trim()) }
      properties.getProperty("$className.formatter")?.let {
        handler.formatter = Class.forName(it.trim()).getDeclaredConstructor().newInstance() as Formatter
      }
      return handler
    }
  }
}
