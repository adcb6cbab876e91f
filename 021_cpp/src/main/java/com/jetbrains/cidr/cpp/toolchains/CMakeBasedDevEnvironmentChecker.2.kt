package com.jetbrains.cidr.cpp.toolchains

import com.intellij.execution.ExecutionException
import com.jetbrains.cidr.ToolVersion
import com.jetbrains.cidr.cpp.cmake.model.CMakeCacheFile
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorSpec
import java.nio.file.Path

fun getGenerationSpec(options: List<String>, cmakeVersion: ToolVersion, environment: CPPEnvironment): CMakeGeneratorSpec {
    return CMakeGeneratorParameters.calculateGeneratorSpec(options, cmakeVersion, null, environment, false)
}

@Throws(ExecutionException::class)
fun getValueFromCacheFile(
    cacheFile: CMakeCacheFile,
    varName: String,
    environment: CPPEnvironment,
    generatedDir: Path
): String? {
    // Returns null both when the variable is absent from the cache and when its value does not
    // resolve to a local executable.
    return cacheFile.getVariable(varName)?.let {
        var path = environment.resolveEnvPathToLocalExecutable(generatedDir, it.value)
        return@let if (path.isResolvedToExecutable) path.path else null
    }
}

/**
 * Joins paragraphs with one blank line; empty text adds nothing, and the first paragraph gets no
 * leading separator.
 */
fun java.lang.StringBuilder.appendParagraph(text: CharSequence) {
    if (text.isEmpty()) return
    if (isNotEmpty()) {
        append("\n\n")
    }
    append(text)
}
