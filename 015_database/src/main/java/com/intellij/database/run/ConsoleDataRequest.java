package com.intellij.database.run;

// SKELETON S: Decision:19 ResultSetSubQuery:11 class:4 CONSOLE_DATA_REQUEST:1 ErrorsSolver:1 WarningsSolver:1 newConsoleRequest():1
// SKELETON I: getEditor():8 getConsole():4 getSharedDataHolder():4 getRange():3 isLastInChain():3 hashCode():1 getResultSetSubquery():1 computeErrorPosition():1 getErrorOffsetInEditor():1 getErrorSolver():1 getWarn
public class ConsoleDataRequest {
}
