package com.intellij.database.dbimport;

// SKELETON S: of():4
// SKELETON I: isSupportFastMode():1
public class ImportManager {
}
