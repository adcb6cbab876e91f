package com.intellij.database.run.actions;

// SKELETON S: scheduleSavedSchemaSwitch():1
// SKELETON I: actionPerformed():1
public class ChooseSchemaAction {
}
