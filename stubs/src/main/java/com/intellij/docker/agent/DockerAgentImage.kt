// Stand-in for the host's container plugin: runs the docker command line.
package com.intellij.docker.agent

/** An image the daemon holds (its callers only ask whether there is one). */
class DockerAgentImage
