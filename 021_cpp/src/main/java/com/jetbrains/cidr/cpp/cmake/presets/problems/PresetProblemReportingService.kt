package com.jetbrains.cidr.cpp.cmake.presets.problems

import com.intellij.openapi.components.Service

/** The problems of the last presets load, which the project's problems list shows. */
@Service(Service.Level.PROJECT)
class PresetProblemReportingService {
  @Volatile
  private var current: List<PresetProblem> = emptyList()

  val problems: List<PresetProblem>
    get() = current

  /** Replaces the problems of the previous load. */
  fun setProblems(problems: List<PresetProblem>) {
    current = problems.toList()
  }
}
