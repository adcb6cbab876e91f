package com.intellij.database.plan;

// SKELETON S: 
// SKELETON I: isActual:10 hasRawGrid():6 unsupported:6 getStatement():5 isActual():5 getTree():4 tree:4 statement:4 root:1
public class ExplainPlanModel {
}
