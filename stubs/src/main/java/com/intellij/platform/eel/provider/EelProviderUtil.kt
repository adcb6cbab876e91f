// Stand-in for the host platform: the machine a path is on, and its environment (this machine's here).
@file:JvmName("EelProviderUtil")

package com.intellij.platform.eel.provider

import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.fs.EelFileSystemPosixApi
import com.intellij.platform.eel.fs.EelFileSystemWindowsApi
import java.nio.file.Path

fun Path.getEelDescriptor(): EelDescriptor = LocalEelDescriptor

fun EelDescriptor.toEelApiBlocking(): EelApi = object : EelApi {
  override val fs: EelFileSystemApi =
    if (osFamily == EelOsFamily.Windows) object : EelFileSystemWindowsApi {} else object : EelFileSystemPosixApi {}
}
