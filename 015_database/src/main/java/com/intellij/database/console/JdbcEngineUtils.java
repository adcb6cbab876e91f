package com.intellij.database.console;

// SKELETON S: EngineWarningExceptionInfo:5 getErrorInfo():4 shouldParticipateInInsert():1
// SKELETON I: 
public class JdbcEngineUtils {
}
