// Stand-in for the host platform: the look of the host's action buttons.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ex.ActionButtonLook;

public class IdeaActionButtonLook extends ActionButtonLook {
}
