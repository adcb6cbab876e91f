// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.agent

/** An image the daemon holds: its id and the names (repository:tag) it goes by. */
class DockerAgentImage(val imageId: String, val repoTags: List<String>)
