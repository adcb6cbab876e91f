/*
 * Describes an external configuration that a build target can reference: a typed, named entry that
 * can be enabled or disabled, copied, and can carry user data. Type works like an open enum whose
 * constants are not fixed in code but collected from the registered configuration providers, so
 * valueOf and values reflect whatever providers are installed at call time. Tool is the one type
 * defined here, backed by the IDE's external tools.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.external.build.api.AbstractExternalConfigurationType
import com.jetbrains.cidr.cpp.execution.external.build.api.CLionExternalConfigurationProvider
import javax.swing.Icon
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

interface CLionExternalConfiguration : UserDataHolder {
  val type: Type
  val name: String
  val isEnabled: Boolean

  fun copy(): CLionExternalConfiguration

  /**
   * name is the stable key that valueOf matches on; displayName and icon fall back to name and
   * null when a type does not override them.
   */
  interface Type : Comparable<Type> {
    @get:NonNls
    val name: String

    @get:Nls
    val displayName: String
      get() = name

    val icon: Icon?
      get() = null

    /**
     * valueOf finds this under the name "TOOL" only while some provider reports it as its type.
     */
    object Tool : AbstractExternalConfigurationType("TOOL") {
      override val displayName: String = CLionExecutionBundle.message("external.configuration.tool.type.name")

      override val icon: Icon = AllIcons.General.ExternalTools
    }

    companion object {
      // Types contributed by the registered configuration providers
      private val entries: Sequence<Type>
        get() = CLionExternalConfigurationProvider.EP_NAME.extensionList
          .asSequence()
          .map(CLionExternalConfigurationProvider::type)
          .filterIsInstance<AbstractExternalConfigurationType>()

      /**
       * Recomputes from the extension list on each call; an unknown name throws with the same
       * message shape as a Java enum lookup.
       */
      @JvmStatic
      @Throws(IllegalArgumentException::class)
      fun valueOf(name: String): Type =
        entries.firstOrNull { it.name == name }
          ?: throw IllegalArgumentException("No enum constant " + Type::class.java.name + "." + name)

      /**
       * toSet drops types reported by more than one provider while keeping first-seen order.
       */
      @JvmStatic
      fun values(): List<Type> =
        entries.toSet().toList()
    }
  }
}
