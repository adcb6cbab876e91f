package com.intellij.database.settings

/**
 * Paired with the getter above; both must target the same receiver instance.
 */
internal class SubmitImmediatelySetter(val receiver: DatabaseSettings): (Boolean) -> Unit {
  override fun invoke(p1: Boolean): Unit = receiver::setSubmitImmediately.invoke(p1)
}
