package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.components.Service
import java.util.concurrent.CompletableFuture

/** Completed once the project's CMake settings have their profiles in place (the default ones seeded, if any). */
@Service(Service.Level.PROJECT)
class CMakeSettingsStorageProfilesLoadContributorService {
  val future: CompletableFuture<Void?> = CompletableFuture()
}
