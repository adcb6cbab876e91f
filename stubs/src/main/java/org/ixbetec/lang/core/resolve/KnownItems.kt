// Stand-in for the Rust language engine: items found by their full path in a set of crates.
package org.ixbetec.lang.core.resolve

import com.intellij.psi.PsiElement
import org.ixbetec.cargo.project.model.CargoProject
import org.ixbetec.lang.core.crate.Crate
import org.ixbetec.lang.core.crate.crateGraph
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.RsStructOrEnumItemElement
import org.ixbetec.lang.core.psi.ext.containingCrate

/** Finds items by path (`crate::module::Item` or `crate::module::Type::method`) in the crates given. */
class KnownItems(private val crates: () -> Collection<Crate>) {
  /** The items at the path in every crate of that name. */
  fun findItemRaw(path: String, isStd: Boolean): List<RsElement> {
    val segments = path.split("::")
    val result = mutableListOf<RsElement>()
    for (crate in crates().filter { it.presentableName == segments.first() }) {
      RsResolver.walkItems(crate) { itemPath, item -> if (itemPath == segments.drop(1) && item is RsElement) result += item }
    }
    return result
  }

  private fun findItem(path: String): PsiElement? = findItemRaw(path, true).firstOrNull()

  val Option: RsStructOrEnumItemElement? get() = findItem("core::option::Option") as? RsStructOrEnumItemElement
  val Result: RsStructOrEnumItemElement? get() = findItem("core::result::Result") as? RsStructOrEnumItemElement
  val Vec: RsStructOrEnumItemElement? get() = findItem("alloc::vec::Vec") as? RsStructOrEnumItemElement
  val resultUnwrap: RsFunction? get() = findItem("core::result::Result::unwrap") as? RsFunction
  val resultExpect: RsFunction? get() = findItem("core::result::Result::expect") as? RsFunction
}

/** The items of the element's crate and its dependencies. */
val PsiElement.knownItems: KnownItems
  get() {
    val crate = containingCrate
    return KnownItems { listOf(crate) + crate.flatDependencies }
  }

/** The items of every crate of the project. */
val CargoProject.knownItems: KnownItems
  get() = KnownItems { project.crateGraph.topSortedCrates }
