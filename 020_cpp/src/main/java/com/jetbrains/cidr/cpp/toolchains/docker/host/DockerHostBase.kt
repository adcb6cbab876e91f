/*
 * Runs toolchain commands inside a Docker container layered over an underlying host machine, and
 * maps paths between that host and the container. The lazy `bindVolumes` list collects the
 * container mounts: the temp directory, the project directory when no writable user binding
 * already covers it, and the bundled pretty-printer directories. `dockerMapper` turns those
 * mounts, plus user bindings from the settings table and run CLI options, into a path mapper.
 * `fsCache` combines `totalMapper` with a remote file system cache, and that cache backs path
 * mapping, canonicalisation and resolution. Process control, path resolution and process listing
 * are delegated to `underlyingHost`. Several lazy properties call abstract members on first
 * access, so subclasses must have those members ready by then.
 */
package com.jetbrains.cidr.cpp.toolchains.docker.host

import com.github.dockerjava.api.model.AccessMode
import com.github.dockerjava.api.model.Bind
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.run.common.VolumesBuilder
import com.intellij.docker.remote.run.runtime.DockerExecProcess
import com.intellij.docker.utils.DockerUtils
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.PathMapper
import com.intellij.util.PathMappingSettings
import com.intellij.util.io.generateRandomPath
import com.intellij.util.system.OS
import com.jetbrains.cidr.NamedPipe
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerBundle
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerOptions
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerUtil
import com.jetbrains.cidr.cpp.toolchains.docker.DockerDownloader
import com.jetbrains.cidr.cpp.toolchains.docker.DockerExecutor
import com.jetbrains.cidr.cpp.toolchains.docker.DockerProcessBuilder
import com.jetbrains.cidr.system.CidrProcessBuilder
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.system.MappedHost
import com.jetbrains.cidr.system.PathMapperWithRemoteFSCacheLookup
import com.jetbrains.cidr.system.RemoteFSCache
import com.jetbrains.cidr.system.RemoteUnixPipe
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.absolutePathString
import kotlin.io.path.createDirectories
import kotlin.io.path.exists

/**
 * A Docker host over an underlying host of type T; the container is configured from
 * `credentialsHolder`, `containerSettings` and `cidrDockerOptions`.
 */
abstract class DockerHostBase<T : HostMachine>(
    val credentialsHolder: DockerCredentialsHolder,
    val containerSettings: DockerContainerSettings?,
    projectDir: File?,
    val cidrDockerOptions: CidrDockerOptions,
    val underlyingHost: T
): HostMachine, MappedHost {
    companion object {
        // bundled pretty printers will be mounted under these paths
        private const val containerStlPrettyPrintersMount = "/.clion-stl-pretty-printers"
        private const val containerQtPrettyPrintersMount = "/.clion-qt-pretty-printers"

        private val LOG = Logger.getInstance(DockerHostBase::class.java)
    }

    /**
     * Built on first access. The project is mounted at /tmp/<name> only when the registry flag
     * forces it or no writable user binding covers it. For example, a project at /home/u/proj with
     * a writable binding of /home/u gets no extra mount. Missing pretty-printer mount directories
     * are created here.
     */
    val bindVolumes: List<DockerVolumeBinding> by lazy {
        VolumesBuilder.builder()
            .addBoundVolume("/tmp/misc", getTempDirectory().toString())
            .also { builder ->
                if (projectDir != null &&
                    (Registry.`is`("clion.docker.force.project.mount") || !volumeBindingsContainProjectDir(underlyingHost.getPath(convertToHostPath(projectDir.path))))
                ) {
                    builder.addBoundVolume("/tmp/${projectDir.name}", convertToHostPath(projectDir.absolutePath))
                }
            }
            .addBoundVolume(
                containerStlPrettyPrintersMount,
                hostStlPrettyPrintersDirectoryToMount.also {
                    if (!it.exists()) it.createDirectories()
                }.toString(), true
            )
            .addBoundVolume(
                containerQtPrettyPrintersMount,
                hostQtPrettyPrintersDirectoryToMount.also {
                    if (!it.exists()) it.createDirectories()
                }.toString(), true
            )
            .build().asList()
    }

    /**
     * Order matters: the built-in mounts come first, then user bindings, then the bundled
     * pretty-printer directories as a fallback.
     */
    protected val dockerMapper: PathMapper by lazy {
        PathMappingSettings(
            bindVolumes.map { PathMappingSettings.PathMapping(it.hostPath, it.containerPath) }
        ).also { mapper ->
            if (CidrDockerUtil.isContainerOptionsEnabled()) {
                // Reading this pair triggers `userDefinedMappings`, which creates any missing
                // bound host directories.
                val (volumesFromTable, volumesFromCLIOptions) = this.userDefinedMappings
                mapper.addAll(volumesFromTable.map { PathMappingSettings.PathMapping(convertToHostPathIfNeeded(it.hostPath), it.containerPath) })
                mapper.addAll(volumesFromCLIOptions.map { PathMappingSettings.PathMapping(convertToHostPathIfNeeded(it.path), it.volume.path) })

            }
            // map the bundled pretty printers unless an existing mapping already covers them
            val bundledGDBSTLPrettyPrinters = hostStlPrettyPrintersDirectory.toString()
            // Skipped when an existing mapping already translates this directory, so a user
            // binding that covers it wins.
            if (!mapper.canReplaceLocal(bundledGDBSTLPrettyPrinters)) {
                mapper.add(PathMappingSettings.PathMapping(bundledGDBSTLPrettyPrinters, containerStlPrettyPrintersMount))
            }
            val bundledQtPrettyPrinters = hostQtPrettyPrintersDirectory.toString()
            if (!mapper.canReplaceLocal(bundledQtPrettyPrinters)) {
                mapper.add(PathMappingSettings.PathMapping(bundledQtPrettyPrinters, containerQtPrettyPrintersMount))
            }

        }
    }

    /**
     * Keeps only bindings whose host path is absolute, so a named volume such as "data" is
     * dropped. Null settings, missing options or unparseable CLI options all give empty lists. The
     * parsed command is closed by `use` once its binds are read.
     */
    private val userDefinedMappings: Pair<List<DockerVolumeBinding>, List<Bind>> by lazy {
        val volumesFromTable = containerSettings?.volumeBindings?.filter { isPathOnHost(it.hostPath) } ?: emptyList()

        val volumesFromCLIOptions = containerSettings?.runCliOptions?.let { runCliOptions ->
            CidrDockerUtil.tryParseContainerCmd(runCliOptions)?.use { cmd ->
                cmd.hostConfig?.binds?.filter { isPathOnHost(it.path) }
            }
        } ?: emptyList()

        // create the bound host directories in advance
        checkAndCreateMissingVolumes(volumesFromTable, volumesFromCLIOptions)
        volumesFromTable to volumesFromCLIOptions
    }

    /**
     * Table and CLI host paths are handled the same way. Each path goes through `mapServerToLocal`
     * before being resolved on the underlying host.
     */
    private fun checkAndCreateMissingVolumes(volumesFromTable: List<DockerVolumeBinding>, volumesFromCLIOptions: List<Bind>) {
        val remotePaths = volumesFromTable.map { it.hostPath } + volumesFromCLIOptions.map { it.path }

        for (remotePath in remotePaths) {
            underlyingHost.getPath(mapServerToLocal(remotePath)).also {
                // Locking on this host keeps the exists check and the creation together for
                // threads that reach this block on the same instance.
                synchronized(this){
                    if (!it.exists()) it.createDirectories()
                }
            }
        }
    }

    /**
     * Throws ExecutionException for invalid credentials. A lazy initializer that throws stores no
     * value, so the next access repeats the check. `getPathMapper`, `invalidateCache`,
     * `markCacheInvalid`, `toCanonicalPath` and `resolveAndCache` all pass through here.
     */
    protected val fsCache: RemoteFSCache by lazy {
        if (!CidrDockerUtil.isValid(credentialsHolder)) {
            throw ExecutionException(CidrDockerBundle.message("dialog.message.docker.configuration.is.not.valid"))
        }

        RemoteFSCache(cacheDirectory, totalMapper, DockerDownloader(this), this)
    }

    abstract val hostTemporaryDirectory: Path

    abstract val cacheDirectory: File

    abstract val totalMapper: PathMapper
    /**
     * Identity by default; overrides can translate a user-bound host path before its directory is
     * looked up on the underlying host.
     */
    protected open fun mapServerToLocal(path: String): String = path

    protected abstract val hostStlPrettyPrintersDirectory: Path

    /**
     * The ...ToMount directories are the ones bound into the container. The matching ...Directory
     * paths are added to `dockerMapper` only when no mapping covers them.
     */
    protected abstract val hostStlPrettyPrintersDirectoryToMount: Path
    protected abstract val hostQtPrettyPrintersDirectory: Path

    protected abstract val hostQtPrettyPrintersDirectoryToMount: Path



    /**
     * Used for the project directory when building `bindVolumes`.
     */
    protected abstract fun convertToHostPath(localPath: String): String

    /**
     * Returns true only when container options are enabled, settings exist, and a writable table
     * or CLI binding contains the project. The check uses `FileUtil.startsWith` on canonical,
     * Windows-converted paths. For example, project /home/u/proj with binding /home/u gives true,
     * but false if that binding is read-only.
     */
    fun volumeBindingsContainProjectDir(projectDir: Path): Boolean {
        if (CidrDockerUtil.isContainerOptionsEnabled() && containerSettings != null) {
            val canonicalProjectPath = FileUtil.toCanonicalPath(projectDir.absolutePathString(), true)

            val (volumesFromTable, volumesFromCLIOptions) = this.userDefinedMappings

            fun containsProjectDir(bindingHostPath: String): Boolean {
                val canonicalVolumePath = FileUtil.toCanonicalPath(convertToHostPathIfNeeded(bindingHostPath), true)
                return FileUtil.startsWith(canonicalProjectPath, canonicalVolumePath)
            }

            val foundInVolumes = volumesFromTable.any { !it.isReadOnly && containsProjectDir(it.hostPath) }
            val foundInBinds = volumesFromCLIOptions.any { it.accessMode != AccessMode.ro && containsProjectDir(it.path) }
            return foundInVolumes || foundInBinds
        }

        return false
    }

    /**
     * Converts only on a Windows underlying host and only for paths starting with "/". It looks up
     * the Docker cloud server named by the account. If that server is missing or is not a
     * `DockerCloudConfiguration`, the input is returned unchanged, so "C:\src" always passes
     * through.
     */
    fun convertToHostPathIfNeeded(hostPath: String): String =
        (if (underlyingHost.os == OS.Windows && hostPath.startsWith("/")) {
            RemoteServersManager.getInstance().findByName(credentialsHolder.accountName, DockerCloudType.getInstance())?.configuration.let { config ->
                if (config is DockerCloudConfiguration) {
                    DockerUtils.convertDockerMachinePathToLocalPath(config, hostPath)
                } else null
            }
        } else null) ?: hostPath

    abstract fun setupPrettyPrinters()

    /**
     * On Windows, absoluteness is judged by `OSAgnosticPathUtil`; elsewhere `FileUtil` decides.
     */
    private fun isPathOnHost(hostPath: String): Boolean {
        return if (underlyingHost.os == OS.Windows) OSAgnosticPathUtil.isAbsolute(hostPath) else FileUtil.isAbsolute(hostPath)
    }

    /**
     * Each call wraps `totalMapper` with the cache lookup; the first call also runs the
     * credentials check in `fsCache`.
     */
    override fun getPathMapper(): PathMapper {
        return PathMapperWithRemoteFSCacheLookup(totalMapper, fsCache)
    }

    open fun invalidateCache() {
        fsCache.invalidateCache()
    }

    open fun markCacheInvalid() {
        fsCache.markInvalidated()
    }

    /**
     * Always Linux, whatever the underlying host, because commands run inside the container.
     */
    override fun getOs(): OS = OS.Linux

    override fun isRemote(): Boolean = true

    override fun hasRemoteFS(): Boolean = underlyingHost.hasRemoteFS()


    /**
     * Cancellation is checked before starting. When the advanced setting is on, the command goes
     * to `DockerExecutor`, and `indicator` and `timeout` are not passed along.
     */
    override fun runProcess(cl: GeneralCommandLine, indicator: ProgressIndicator?, timeout: Int): ProcessOutput {
        indicator?.checkCanceled()
        return if (AdvancedSettings.getBoolean("clion.docker.use.exec.for.short-lived.processes")) {
            service<DockerExecutor>().exec(cl, this)
        } else {
            super<MappedHost>.runProcess(cl, indicator, timeout)
        }
    }

    override fun createProcessBuilder(): CidrProcessBuilder {
        return DockerProcessBuilder(this)
    }

    override fun destroyProcess(handler: BaseProcessHandler<*>) {
        underlyingHost.destroyProcess(handler)
    }

    override fun killProcessTree(handler: BaseProcessHandler<*>) {
        underlyingHost.killProcessTree(handler)
    }

    override fun getProcessList(): List<ProcessInfo> {
        return underlyingHost.getProcessList()
    }

    /**
     * Runs "kill -s <signal> <pid>" inside the container through the exec process's runtime and
     * returns kill's exit code. Any other process type is logged and gives -1.
     */
    open fun sendSignal(pid: Int, signalName: String, mainProcess: Process): Int {
        if (mainProcess is DockerExecProcess) {
            val initProcess = mainProcess.applicationRuntime
            val signalResult = initProcess.exec("kill", "-s", signalName, pid.toString())
            return signalResult.exitCode
        } else {
            LOG.error("Cannot cast init process to DockerExecProcess")
        }
        return -1
    }

    /**
     * Throws unless a subclass overrides this overload.
     */
    open fun sendSignal(pid: Int, signalName: String): Int {
        throw UnsupportedOperationException()
    }

    /**
     * The cache canonicalises the paths and resolves symlinks for them.
     */
    open fun toCanonicalPath(paths: List<String>, resolveSymlink: Boolean): Array<String> {
        return fsCache.toCanonicalPathAndResolveSymlink(paths)
    }

    override fun getTempDirectory(): Path {
        return hostTemporaryDirectory
    }

    /**
     * Prefix and suffix are joined into one prefix, for example "gdb" and ".tmp" become "gdb.tmp",
     * followed by generated characters. A null suffix adds nothing.
     */
    override fun createTempDirectory(prefix: String, suffix: String?): Path {
        val prefixAndSuffix = "$prefix${suffix ?: ""}"
        return Files.createTempDirectory(getTempDirectory(), prefixAndSuffix)
    }

    open fun openNamedPipe(): NamedPipe {
        // The random path under the temp directory is converted to its container form so that
        // processes inside can open it. The temp directory is mounted at /tmp/misc, so <temp>/x
        // becomes /tmp/misc/x.
        val pipeName = getPathMapper().convertToRemote(generateRandomPath(getTempDirectory()).toString())
        return RemoteUnixPipe(this, pipeName)
    }

    /**
     * Resolution is left to the underlying host, not mapped through the container.
     */
    override fun resolvePath(file: Path): File {
        return underlyingHost.resolvePath(file)
    }

    override fun resolvePath(file: File): File {
        return underlyingHost.resolvePath(file)
    }

    open fun resolveAndCache(paths: List<String>): List<String> {
        return fsCache.resolveAndCache(paths)
    }

    /**
     * For example, image "ubuntu:22.04" gives "Docker (ubuntu:22.04)".
     */
    open fun getName(): String {
        return "Docker (${credentialsHolder.imageName})"
    }

}
