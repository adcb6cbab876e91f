// Stand-in for the host platform: the base of diff contents, with their user data.
package com.intellij.diff.contents;

import com.intellij.openapi.util.UserDataHolderBase;

public abstract class DiffContentBase extends UserDataHolderBase implements DiffContent {
}
