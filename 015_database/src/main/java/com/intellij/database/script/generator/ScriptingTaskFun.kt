package com.intellij.database.script.generator

import com.intellij.database.Dbms

/** The database system the task's script is for. */
val ScriptingTask.dbms: Dbms
  get() = getDbms()
