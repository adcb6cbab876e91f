package com.intellij.database.cli
