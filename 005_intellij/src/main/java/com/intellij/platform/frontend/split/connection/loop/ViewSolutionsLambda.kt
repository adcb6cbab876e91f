/*
 * Holds protocol connection data and, when invoked, passes it to the project view session to view
 * solutions.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ProtocolConnectionData
import com.jetbrains.thinclient.connection.ThinClientRdProjectViewSession

internal class ViewSolutionsLambda(private val data: ProtocolConnectionData) {
    suspend operator fun invoke() {
        ThinClientRdProjectViewSession.viewSolutions(data)
    }
}
