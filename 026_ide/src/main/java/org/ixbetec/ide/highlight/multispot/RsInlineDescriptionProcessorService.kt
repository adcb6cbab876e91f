/*
 * A project-level service that only holds a coroutine scope supplied by the platform.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class RsInlineDescriptionProcessorService(val cs: CoroutineScope)
