package com.intellij.database.dbimport;

// SKELETON S: Builder:7 Builder():3
// SKELETON I: getContext():5 shouldLockTable():3 context:2 getProducers():2 type:1 tablePath:1 getType():1 getErrorTaskInfo():1 isInsertAsNull():1 getInputType():1
public class ImportInfo {
}
