package com.intellij.database.console;

// SKELETON S: getDriverManager():8
// SKELETON I: getActiveConfigurations():3 getDefaultRunConfiguration():2 getDriver():2 releaseDriver():1 getCreateDataSourceAction():1 getActionPreferedPosition():1 getTunnels():1
public class JdbcDriverManager {
}
