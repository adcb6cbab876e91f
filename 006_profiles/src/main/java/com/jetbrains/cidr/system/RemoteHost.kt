package com.jetbrains.cidr.system

/** Another machine reached over SSH: its folders, the caches of its files here, the files the debugger needs there. */
interface RemoteHost : MappedHost, AuthenticatedHost {
  val cacheDirectory: java.io.File

  /** The folder there of the GDB pretty printers of the standard library (installed by [installDependencies]). */
  fun getRemoteGDBSTLPrettyPrinters(): java.nio.file.Path

  fun getRemoteQtPrettyPrinters(): java.nio.file.Path

  /** Installs there what the tools need from here (the pretty printers). */
  fun installDependencies()
}
