package com.intellij.database.view;

// SKELETON S: CurNode:4 class:1
// SKELETON I: getObject():15 isChecked():6 getKind():5 getParent():4 setChecked():3 getChildNodes():3 getName():2 getMeta():2 getFilterChildren():2 setFilterChildren():2 setObject():1 setName():1 equals():1 setHasA
public class DbNamespaceNode {
}
