package com.jetbrains.cidr.cpp.toolchains.msvc

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The architecture and toolset of a Visual Studio compiler, read from where it stands
 * (`...\VC\Tools\MSVC\<toolset>\bin\Host<host>\<architecture>\cl.exe`); kept by the compiler's path.
 */
@Service(Service.Level.APP)
class MSVCCompilerToVersionCache {
  private val versions = ConcurrentHashMap<String, MSVCArchAndVersion>()

  /** Null when the path is not a compiler of a Visual Studio toolset folder. */
  fun getCompilerVersion(compilerPath: String): MSVCArchAndVersion? = versions[compilerPath] ?: run {
    val architectureDir = File(compilerPath).parentFile ?: return null
    val toolsetDir = architectureDir.parentFile?.parentFile?.parentFile ?: return null
    if (!toolsetDir.parentFile?.name.equals("MSVC", ignoreCase = true)) return null
    MSVCArchAndVersion(architectureDir.name.lowercase(), toolsetDir.name).also { versions[compilerPath] = it }
  }

  companion object {
    @JvmStatic
    fun getInstance(): MSVCCompilerToVersionCache = service()
  }
}
