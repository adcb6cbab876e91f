package com.intellij.database.view.ui;

// SKELETON S: 
// SKELETON I: getTempTargetOrTarget():1 getDataSources():1
public class ActualConfigInfoProvider {
}
