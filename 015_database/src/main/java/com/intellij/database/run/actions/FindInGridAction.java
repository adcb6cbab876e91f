package com.intellij.database.run.actions;

import com.intellij.openapi.project.DumbAwareAction;

/** The base of the grid's find actions (the grid's search in its cells, which no file here holds): the promoter keeps them off the maximized value view. */
public abstract class FindInGridAction extends DumbAwareAction implements GridAction {
}
