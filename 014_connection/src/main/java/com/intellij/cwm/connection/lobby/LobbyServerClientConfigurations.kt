package com.intellij.cwm.connection.lobby

import com.intellij.util.withFragment
import java.net.URL

internal fun URL.toTrimmedString(): String = this.toURI().withFragment(null).toString().trimEnd('/')
