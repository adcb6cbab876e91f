package com.intellij.database.plan;

// SKELETON S: GenericNode:14 NodeType:12 Feature:6 Hint:3 Action:2 RefNode:1 SubQueryNode:1
// SKELETON I: isActual:7 unsupported:6 extraInfo:2 statement:1 tree:1 hasRawGrid():1 root:1 title:1 planNumRows:1 actualNumRows:1 totalCost:1 actualTotalTime:1 startupCost:1 actualStartupTime:1 rawDescription:1 nod
public class PlanModel {
}
