package com.jetbrains.cidr.lang.workspace.compiler

import java.util.function.BiConsumer

/** Reads the language features every C/C++ compiler predefines as macros. */
object FeatureParseUtil {
  /** The standard features the [defines] (macro name to value) tell, handed to [consumer]. */
  @JvmStatic
  fun collectStandardFeatures(defines: Map<String, String>, consumer: BiConsumer<OCCompilerFeatures.Type<*>, Any>) {
    defines["__cplusplus"]?.let(::standardVersion)?.let { consumer.accept(OCCompilerFeatures.Feature.CPP_STANDARD, it) }
    defines["__STDC_VERSION__"]?.let(::standardVersion)?.let { consumer.accept(OCCompilerFeatures.Feature.C_STANDARD, it) }
    if ("__cpp_exceptions" in defines || "__EXCEPTIONS" in defines) consumer.accept(OCCompilerFeatures.Feature.EXCEPTIONS, true)
    if ("__cpp_rtti" in defines || "__GXX_RTTI" in defines) consumer.accept(OCCompilerFeatures.Feature.RTTI, true)
    if ("__CHAR_UNSIGNED__" in defines) consumer.accept(OCCompilerFeatures.Feature.CHAR_UNSIGNED, true)
  }

  /** 201703L gives 201703. */
  private fun standardVersion(value: String): Long? = value.trimEnd('L', 'l', 'U', 'u').toLongOrNull()
}
