package org.ixbetec.debugger.lang
