// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remote

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.project.Project

/** How containers of a run are made: the `docker run` options, the volumes bound, the environment variables. */
class DockerContainerSettings : BaseState() {
  var runCliOptions by string()
  var volumeBindings by list<DockerVolumeBindingImpl>()
  var envVars by list<DockerEnvVarImpl>()

  fun copyTo(target: DockerContainerSettings) {
    target.runCliOptions = runCliOptions
    target.volumeBindings = ArrayList(volumeBindings)
    target.envVars = ArrayList(envVars)
  }

  companion object {
    /** Settings of that layout version with nothing set. */
    @JvmStatic
    fun defaultSettings(version: Int): DockerContainerSettings = DockerContainerSettings()

    /** Brings settings read from an older layout to that version; this layout has had no other. */
    @JvmStatic
    fun upgradeSettings(project: Project?, settings: DockerContainerSettings, version: Int) {
    }
  }
}
