/*
 * Resolves localized project-status texts from the messages.CLionProjectStatusBundle resource
 * bundle through one shared DynamicBundle, either at once as a string or deferred behind a
 * Supplier.
 */
package com.intellij.clion.projectStatus

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier
import kotlin.jvm.JvmStatic

@NonNls
private const val PATH_TO_BUNDLE = "messages.CLionProjectStatusBundle"

object CLionProjectStatusBundle {
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = PATH_TO_BUNDLE) key: String, vararg params: Any): String = myInstance.getMessage(key, *params)
  
  /**
   * Returns a Supplier, so the text is looked up when get is called rather than at this call.
   */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = PATH_TO_BUNDLE) key: String, vararg params: Any): Supplier<String> =
    myInstance.getLazyMessage(key, *params)
  
  private val myInstance = DynamicBundle(CLionProjectStatusBundle::class.java, PATH_TO_BUNDLE)
}
