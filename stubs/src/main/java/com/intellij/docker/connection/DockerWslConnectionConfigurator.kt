// Stand-in for the host's container plugin: runs the docker command line.
@file:JvmName("DockerWslConnectionConfiguratorKt")
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration

/** The WSL distribution a WSL connection runs the docker command in; null for other connections. */
fun getWSLId(configuration: DockerCloudConfiguration): String? =
  if (DockerConnectionConfigurator.isWsl(configuration.customConfiguratorId)) configuration.contributedData["DockerWslConnectionConfigurator.distribution"] else null
