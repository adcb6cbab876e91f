package com.intellij.database.view;

// SKELETON S: buildPattern():2 getCurrentNodeText():2 matches():2 getAllNodeText():1 getNodeName():1 getParentName():1 fillShadowChildren():1
// SKELETON I: addNodes():1 recheck():1 setSkipSpecForRoot():1
public class DbNamespacesTree {
}
