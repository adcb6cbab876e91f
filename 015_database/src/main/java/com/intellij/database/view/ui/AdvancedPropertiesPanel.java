package com.intellij.database.view.ui;

// SKELETON S: 
// SKELETON I: getComponent():5 saveDataSource():4 resetDataSource():2 migrateDriver():2 saveDriver():1 resetDriver():1 component:1
public class AdvancedPropertiesPanel {
}
