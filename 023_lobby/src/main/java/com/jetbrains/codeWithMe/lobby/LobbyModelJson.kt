package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.json.Json

/**
 * The JSON format both the lobby client and the lobby speak: unknown fields are skipped, so either side may add
 * fields the other doesn't know yet.
 */
val lobbyModelClientJsonFormat: Json = Json { ignoreUnknownKeys = true }
