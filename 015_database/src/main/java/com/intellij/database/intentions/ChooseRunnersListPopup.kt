package com.intellij.database.intentions

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.ui.popup.list.ListPopupImpl

/** The popup that lists the places to run in (a runners' step). */
class ChooseRunnersListPopup(project: Project?, step: ListPopupStep<*>) : ListPopupImpl(project, step)
