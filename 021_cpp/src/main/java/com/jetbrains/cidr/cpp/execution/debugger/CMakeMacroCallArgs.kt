package com.jetbrains.cidr.cpp.execution.debugger

import org.eclipse.lsp4j.debug.Variable

/** The name of the group under which the debug adapter lists the arguments of the macro call a frame is in. */
private const val MACRO_ARGUMENTS_GROUP = "MacroArguments"

/** Whether the variable is the group of a macro call's arguments. */
fun Variable.isMacroArgs(): Boolean = name == MACRO_ARGUMENTS_GROUP

/**
 * The arguments of a macro call: the adapter lists them in call order, and each is shown under the name of the macro's
 * parameter it stands for (`macro(greet WHO)` called as `greet(world)` shows `WHO = world`); arguments past the
 * parameters are left out.
 */
class CMakeMacroCallArgs(paramNames: List<String>, argumentVariables: Array<Variable>) {
  private val myParamNames: Set<String> = paramNames.toSet()

  val variables: List<Variable> = paramNames.zip(argumentVariables) { paramName, argument ->
    Variable().apply {
      name = paramName
      value = argument.value
      type = argument.type
      variablesReference = argument.variablesReference
    }
  }

  fun isMacroArgument(name: String): Boolean = name in myParamNames
}
