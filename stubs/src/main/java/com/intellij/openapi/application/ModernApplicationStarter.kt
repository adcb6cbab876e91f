// Stand-in for the host platform.
package com.intellij.openapi.application

/** A command-line mode of the program, registered as an appStarter extension with an id (see HostAppStarters). */
abstract class ModernApplicationStarter {
  abstract suspend fun start(args: List<String>)
}
