package org.ixbetec.ide.learn

import com.intellij.openapi.extensions.ExtensionPointName
import org.ixbetec.cargo.toolchain.RsToolchainBase

/** Opens a Rust course with a toolchain (extension point org.ixbetec.openCourseHandler), e.g. from a course plugin. */
interface OpenCourseHandler {
    fun openCourse(courseId: Int, toolchain: RsToolchainBase)

    fun isAlreadyStartedCourse(courseId: Int): Boolean

    companion object {
        val EP: ExtensionPointName<OpenCourseHandler> = ExtensionPointName.create("org.ixbetec.openCourseHandler")
    }
}
