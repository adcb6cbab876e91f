package com.intellij.clion.west
