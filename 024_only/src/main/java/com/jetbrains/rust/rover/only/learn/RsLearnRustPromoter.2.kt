package com.jetbrains.rust.rover.only.learn

/**
 * Compile-time constant, so its value is inlined wherever it is used.
 */
private const val RUST_COURSE_ID = 27805
