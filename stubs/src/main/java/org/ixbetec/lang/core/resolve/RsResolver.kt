// Stand-in for the Rust language engine: plain name resolution over the parsed files of the crate graph.
package org.ixbetec.lang.core.resolve

import com.intellij.host.HostPsiElement
import com.intellij.host.HostVirtualFile
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import org.ixbetec.lang.core.crate.Crate
import org.ixbetec.lang.core.crate.crateGraph
import org.ixbetec.lang.core.psi.RsBlock
import org.ixbetec.lang.core.psi.RsFile
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsImplItem
import org.ixbetec.lang.core.psi.RsLetDecl
import org.ixbetec.lang.core.psi.RsMacro
import org.ixbetec.lang.core.psi.RsMembers
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsMethodCallExpr
import org.ixbetec.lang.core.psi.RsModItemImpl
import org.ixbetec.lang.core.psi.RsPath
import org.ixbetec.lang.core.psi.RsReference
import org.ixbetec.lang.core.psi.RsStructItemImpl
import org.ixbetec.lang.core.psi.RsUseItem
import org.ixbetec.lang.core.psi.RsValueParameter
import org.ixbetec.lang.core.psi.RsLeafElement
import org.ixbetec.lang.core.psi.RsToken
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.RsNamedElement
import org.ixbetec.lang.core.psi.ext.RsStructOrEnumItemElement
import org.ixbetec.lang.core.psi.ext.containingCrate
import org.ixbetec.lang.core.types.ty.TyAdt
import org.ixbetec.lang.core.types.type
import java.nio.file.Files
import java.nio.file.Path

object RsResolver {
  /** A module: a file or an inline `mod`, with the crate it belongs to. */
  class Module(val element: HostPsiElement, val crate: Crate?) {
    /** The items declared in the module. */
    val items: List<HostPsiElement>
      get() = if (element is RsModItemImpl) element.childList.filterIsInstance<RsMembers>().firstOrNull()?.childList.orEmpty() else element.childList

    /** The folder where its `mod name;` files are. */
    val directory: Path?
      get() {
        val file = (element.containingFile.virtualFile as? HostVirtualFile)?.toPath() ?: return null
        val base = if (file == crate?.rootFile || file.fileName.toString() == "mod.rs") file.parent else file.parent.resolve(file.fileName.toString().removeSuffix(".rs"))
        val inline = generateSequence(element as HostPsiElement?) { it.parent as HostPsiElement? }.filterIsInstance<RsModItemImpl>().toList().reversed()
        return inline.fold(base) { dir, m -> dir.resolve(m.name ?: "") }
      }

    override fun equals(other: Any?): Boolean = other is Module && other.element == element
    override fun hashCode(): Int = element.hashCode()
  }

  fun crateRootModule(crate: Crate): Module? = crate.rootMod?.let { Module(it, crate) }

  /** The module an element is in. */
  fun moduleOf(element: PsiElement): Module {
    var e: PsiElement? = element.parent
    while (e != null && e !is RsModItemImpl && e !is RsFile) e = e.parent
    return Module((e ?: element.containingFile) as HostPsiElement, crateOf(element))
  }

  /** The module a `mod name;` declaration or inline module stands for. */
  fun moduleOfItem(mod: RsModItemImpl, parent: Module): Module? {
    if (mod.childList.any { it is RsMembers }) return Module(mod, parent.crate)
    val dir = parent.directory ?: return null
    val file = listOf(dir.resolve("${mod.name}.rs"), dir.resolve("${mod.name}/mod.rs")).firstOrNull { Files.isRegularFile(it) } ?: return null
    val psi = PsiManager.getInstance(mod.project).findFile(HostVirtualFile.of(file)) as? RsFile ?: return null
    return Module(psi, parent.crate)
  }

  /** The item named in the module: declared, or imported by `use`. */
  fun itemInModule(module: Module, name: String, depth: Int = 0): PsiElement? {
    if (depth > 8) return null
    for (item in module.items) {
      when (item) {
        is RsNamedElement -> if (item.name == name && item !is RsImplItem) return item
        is RsMacro -> if (item.name == name) return item
      }
    }
    for (use in module.items.filterIsInstance<RsUseItem>()) {
      for ((segments, alias) in use.imports) {
        if (alias == name) return resolveSegments(segments, module, depth + 1)
      }
    }
    return null
  }

  /** The module an item stands for, if it is one. */
  private fun asModule(item: PsiElement?): Module? = when (item) {
    is RsModItemImpl -> moduleOfItem(item, moduleOf(item))
    is RsFile -> Module(item, crateOf(item))
    else -> null
  }

  /** Resolves path segments from a module: `crate`, `self`, `super`, a name in the module (or a local), or a crate name. */
  fun resolveSegments(segments: List<String>, from: Module, depth: Int = 0, local: ((String) -> PsiElement?)? = null): PsiElement? {
    if (segments.isEmpty()) return null
    var current: PsiElement? = when (val first = segments[0]) {
      "crate" -> from.crate?.let { crateRootModule(it)?.element }
      "self" -> from.element
      "super" -> moduleOf(from.element).element
      else -> local?.invoke(first) ?: itemInModule(from, first, depth)
        ?: from.crate?.flatDependencies?.firstOrNull { it.presentableName == first }?.let { crateRootModule(it)?.element }
    }
    for (segment in segments.drop(1)) {
      val c = current ?: return null
      val module = asModule(c)
      current = when {
        module != null -> itemInModule(module, segment, depth + 1)
        c is RsStructOrEnumItemElement -> implMember(c, segment)
        else -> null
      }
    }
    return current
  }

  /** The crate of an element's file. */
  fun crateOf(element: PsiElement): Crate? {
    val file = (element.containingFile?.virtualFile as? HostVirtualFile)?.toPath()?.normalize() ?: return null
    return element.project.crateGraph.crateForFile(file)
  }

  /** A function or constant in an `impl` of the type, in the type's crate or a crate that depends on it. */
  fun implMember(type: RsStructOrEnumItemElement, name: String): PsiElement? {
    val crate = type.containingCrate
    val crates = listOf(crate) + crate.reverseDependencies
    for (c in crates) {
      for (impl in implsOf(c)) {
        if (impl.typeName != type.name) continue
        impl.members?.childList?.firstOrNull { it is RsNamedElement && it.name == name }?.let { return it }
      }
    }
    return null
  }

  /** The impls in the files of a crate. */
  fun implsOf(crate: Crate): List<RsImplItem> {
    val root = crateRootModule(crate) ?: return emptyList()
    val result = mutableListOf<RsImplItem>()
    val seen = HashSet<PsiElement>()
    fun walk(module: Module) {
      if (!seen.add(module.element)) return
      for (item in module.items) {
        if (item is RsImplItem) result += item
        if (item is RsModItemImpl) moduleOfItem(item, module)?.let { walk(it) }
      }
    }
    walk(root)
    return result
  }

  /** Every item of a crate with its path below the crate, such as `routing::Router`. */
  fun walkItems(crate: Crate, visit: (List<String>, PsiElement) -> Unit) {
    val root = crateRootModule(crate) ?: return
    val seen = HashSet<PsiElement>()
    fun walk(module: Module, prefix: List<String>) {
      if (!seen.add(module.element)) return
      for (item in module.items) {
        when (item) {
          is RsModItemImpl -> moduleOfItem(item, module)?.let { walk(it, prefix + (item.name ?: "")) }
          is RsImplItem -> item.members?.childList?.filterIsInstance<RsNamedElement>()?.forEach { m ->
            m.name?.let { visit(prefix + listOfNotNull(item.typeName) + it, m) }
          }
          is RsNamedElement -> item.name?.let { visit(prefix + it, item) }
          is RsMacro -> item.name?.let { visit(prefix + it, item) }
        }
      }
    }
    walk(root, emptyList())
  }

  /** A local variable or parameter named so, declared before the element in its function. */
  fun resolveLocal(element: PsiElement, name: String): PsiElement? {
    val offset = element.textRange.startOffset
    var e: PsiElement? = element.parent
    while (e != null && e !is RsFile && e !is RsModItemImpl) {
      if (e is RsBlock) {
        (e as HostPsiElement).childList.filterIsInstance<RsLetDecl>()
          .filter { it.textRange.endOffset <= offset }
          .lastOrNull { it.pat?.name == name }?.let { return it.pat }
      }
      if (e is RsFunction) {
        for (p in e.valueParameters) {
          val leaf = p.childList.firstOrNull() as? RsLeafElement ?: continue
          if (leaf.token.kind == RsToken.Kind.IDENT && leaf.token.text == name) return leaf
        }
        return null
      }
      e = e.parent
    }
    return null
  }

  /** The reference of a path: locals first, then names in scope. */
  class PathReference(private val path: RsPath) : RsReference {
    override fun getElement(): PsiElement = path
    override fun getRangeInElement(): TextRange {
      val last = path.childList.lastOrNull { it is RsLeafElement && it.token.kind == RsToken.Kind.IDENT } ?: path
      return last.textRange.shiftLeft(path.textRange.startOffset)
    }

    override fun resolve(): RsElement? {
      val segments = path.segments
      if (segments.isEmpty()) return null
      val module = moduleOf(path)
      val selfType = if (segments.first() == "Self") selfTypeOf(path) else null
      if (selfType != null) return (if (segments.size == 1) selfType else implMember(selfType, segments[1])) as? RsElement
      return resolveSegments(segments, module, local = { name -> if (segments.size == 1) resolveLocal(path, name) else null }) as? RsElement
    }
  }

  /** The type `Self` stands for at an element: the type of the enclosing impl. */
  fun selfTypeOf(element: PsiElement): RsStructOrEnumItemElement? {
    val impl = generateSequence(element) { it.parent }.filterIsInstance<RsImplItem>().firstOrNull() ?: return null
    val name = impl.typeName ?: return null
    return resolveSegments(listOf(name), moduleOf(impl)) as? RsStructOrEnumItemElement
  }

  /** The reference of a method call: a method of the receiver's type. */
  class MethodReference(private val call: RsMethodCall) : RsReference {
    override fun getElement(): PsiElement = call
    override fun getRangeInElement(): TextRange = call.childList.first().textRange.shiftLeft(call.textRange.startOffset)

    override fun resolve(): RsElement? {
      val receiver = (call.parent as? RsMethodCallExpr)?.expr ?: return null
      val type = receiver.type as? TyAdt ?: return null
      return implMember(type.item, call.referenceName) as? RsFunction
    }
  }
}
