// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.remote

import org.jdom.Element

/**
 * What a container toolchain runs in: the daemon (the name of its server in remote-servers.xml) and the image. Saved as
 * `<docker-credentials server="..." image="..."/>`.
 */
class DockerCredentialsHolder(var accountName: String?, var imageName: String?, private val containerName: String?, private val remoteProjectPath: String?) {
  constructor() : this(null, null, null, null)
  constructor(other: DockerCredentialsHolder) : this(other.accountName, other.imageName, other.containerName, other.remoteProjectPath)

  fun save(root: Element) {
    val element = Element(TAG)
    accountName?.let { element.setAttribute("server", it) }
    imageName?.let { element.setAttribute("image", it) }
    root.addContent(element)
  }

  fun load(root: Element) {
    val element = root.getChild(TAG) ?: return
    accountName = element.getAttributeValue("server")
    imageName = element.getAttributeValue("image")
  }

  override fun equals(other: Any?): Boolean =
    other is DockerCredentialsHolder && other.accountName == accountName && other.imageName == imageName &&
    other.containerName == containerName && other.remoteProjectPath == remoteProjectPath

  override fun hashCode(): Int = (accountName?.hashCode() ?: 0) * 31 + (imageName?.hashCode() ?: 0)

  private companion object {
    const val TAG = "docker-credentials"
  }
}
