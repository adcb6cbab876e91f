package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * A host feature that a session enables, by its id; serialized as that JSON string.
 */
@Serializable
@JvmInline
value class CodeWithMeFeature(val id: String)
