package com.intellij.rustrover.webLibraries.reqwest

import java.util.Comparator

/**
 * Orders [ResponseModel]s by their code, in ascending order.
 *
 * Null keys are considered less than any non-null key.
 */
class ReqwestClientGeneratorBuildOperationInlinedSortedByClosure<T>() : Comparator<Any?> {
	/**
	 * The casts throw ClassCastException if either element is not a ResponseModel; the type
	 * parameter T plays no part in this.
	 */
	override fun compare(a: Any?, b: Any?): Int =
		compareValues((a as ResponseModel).code, (b as ResponseModel).code)
}
