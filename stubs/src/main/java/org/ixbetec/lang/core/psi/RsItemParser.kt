// Stand-in for the Rust language engine: a plain parser of items, statements and expressions over token trees.
package org.ixbetec.lang.core.psi

import com.intellij.host.HostPsiElement

/** Parses token trees; elements are built bottom-up and cover their tokens with leaves. */
internal class RsItemParser(private val trees: List<RsTokenTree>, private var pos: Int = 0) {
  private val cur: RsTokenTree? get() = trees.getOrNull(pos)
  private fun at(k: Int): RsTokenTree? = trees.getOrNull(pos + k)

  private fun RsTokenTree?.text(): String? = (this as? RsTokenTree.Leaf)?.token?.text
  private fun RsTokenTree?.isPunct(s: String) = this is RsTokenTree.Leaf && token.kind == RsToken.Kind.PUNCT && token.text == s
  private fun RsTokenTree?.isIdent(s: String? = null) = this is RsTokenTree.Leaf && token.kind == RsToken.Kind.IDENT && (s == null || token.text == s)
  private fun RsTokenTree?.isGroup(d: Char) = this is RsTokenTree.Group && delimiter == d

  private fun leafOf(t: RsTokenTree): HostPsiElement = when (t) {
    is RsTokenTree.Leaf -> RsLeafElement(t.token)
    is RsTokenTree.Group -> RsTokenTreeElement(t.start, t.end).also { e ->
      e.addChild(RsLeafElement(t.open))
      t.children.forEach { e.addChild(leafOf(it)) }
      t.close?.let { e.addChild(RsLeafElement(it)) }
    }
  }

  /** Takes the current tree as a leaf (or a token-tree element for a group). */
  private fun take(): HostPsiElement = leafOf(trees[pos++])

  private fun <T : HostPsiElement> build(element: T, children: List<HostPsiElement>): T {
    children.forEach { element.addChild(it) }
    return element
  }

  private fun startOf(children: List<HostPsiElement>) = children.first().textRange.startOffset
  private fun endOf(children: List<HostPsiElement>) = children.last().textRange.endOffset

  // ---- items

  /** An item starting at the cursor, or null (cursor unchanged) when none starts there. */
  fun item(): HostPsiElement? {
    val save = pos
    var j = 0
    while (at(j).isPunct("#") && at(j + 1).isGroup('[')) j += 2
    if (at(j).isIdent("pub")) { j++; if (at(j).isGroup('(')) j++ }
    while (at(j).isIdent("async") || at(j).isIdent("unsafe") || (at(j).isIdent("const") && at(j + 1).isIdent("fn"))) j++
    val keyword = at(j).text()
    val name = at(j + 1)
    val result = when {
      keyword == "fn" && name.isIdent() -> function(j)
      keyword == "struct" && name.isIdent() -> struct(j)
      (keyword == "const" || keyword == "static") && name.isIdent() -> constant(j)
      keyword == "mod" && name.isIdent() -> module(j)
      keyword == "impl" -> impl(j)
      keyword == "use" -> use(j)
      else -> null
    }
    if (result == null) pos = save
    return result
  }

  private fun prefix(j: Int): MutableList<HostPsiElement> {
    val children = mutableListOf<HostPsiElement>()
    val end = pos + j
    while (pos < end) {
      if (cur.isPunct("#") && at(1).isGroup('[')) {
        val attr = listOf(take(), take())
        children += build(RsOuterAttr(startOf(attr), endOf(attr)), attr)
      } else children += take()
    }
    return children
  }

  /** Tokens up to (not including) a stop tree at angle-bracket depth 0, as a type reference. */
  private fun typeRef(stop: (RsTokenTree) -> Boolean): RsTypeReference? {
    val children = mutableListOf<HostPsiElement>()
    var depth = 0
    while (cur != null && !(depth == 0 && stop(cur!!))) {
      when {
        cur.isPunct("<") -> depth++
        cur.isPunct(">") -> depth--
        cur.isPunct("->") -> if (depth == 0 && children.isNotEmpty()) break
      }
      children += take()
    }
    return if (children.isEmpty()) null else build(RsTypeReference(startOf(children), endOf(children)), children)
  }

  private fun function(j: Int): RsFunction {
    val children = prefix(j)
    children += take() // fn
    val name = cur.text()
    children += take()
    while (cur != null && !cur.isGroup('(')) children += take()
    cur?.let { children += parameters(it as RsTokenTree.Group); pos++ }
    if (cur.isPunct("->")) {
      children += take()
      typeRef { it.isGroup('{') || it.isIdent("where") || it.isPunct(";") }?.let { children += it }
    }
    while (cur != null && !cur.isGroup('{') && !cur.isPunct(";")) children += take()
    if (cur.isGroup('{')) children += block(cur as RsTokenTree.Group).also { pos++ } else if (cur != null) children += take()
    return build(RsFunction(startOf(children), endOf(children), name), children)
  }

  private fun parameters(group: RsTokenTree.Group): RsValueParameterList {
    val list = RsValueParameterList(group.start, group.end)
    list.addChild(RsLeafElement(group.open))
    val p = RsItemParser(group.children)
    while (p.cur != null) {
      val children = mutableListOf<HostPsiElement>()
      while (p.cur != null && !p.cur.isPunct(":") && !p.cur.isPunct(",")) children += p.take()
      if (p.cur.isPunct(":")) {
        children += p.take()
        p.typeRef { it.isPunct(",") }?.let { children += it }
      }
      if (children.isNotEmpty()) list.addChild(build(RsValueParameter(startOf(children), endOf(children)), children))
      if (p.cur.isPunct(",")) list.addChild(p.take())
    }
    group.close?.let { list.addChild(RsLeafElement(it)) }
    return list
  }

  private fun struct(j: Int): RsStructItemImpl {
    val children = prefix(j)
    children += take()
    val name = cur.text()
    children += take()
    var depth = 0
    while (cur != null && !(depth == 0 && (cur.isGroup('{') || cur.isPunct(";") || cur.isGroup('(')))) {
      if (cur.isPunct("<")) depth++
      if (cur.isPunct(">")) depth--
      children += take()
    }
    val body = cur
    if (body is RsTokenTree.Group && body.delimiter == '{') {
      pos++
      val members = RsMembers(body.start, body.end)
      members.addChild(RsLeafElement(body.open))
      val p = RsItemParser(body.children)
      while (p.cur != null) {
        val field = mutableListOf<HostPsiElement>()
        while (p.cur.isPunct("#") && p.at(1).isGroup('[')) {
          val attr = listOf(p.take(), p.take())
          field += build(RsOuterAttr(startOf(attr), endOf(attr)), attr)
        }
        if (p.cur.isIdent("pub")) { field += p.take(); if (p.cur.isGroup('(')) field += p.take() }
        val fieldName = p.cur.text()
        if (p.cur != null) field += p.take()
        if (p.cur.isPunct(":")) { field += p.take(); p.typeRef { it.isPunct(",") }?.let { field += it } }
        if (field.isNotEmpty()) members.addChild(build(RsNamedFieldDeclImpl(startOf(field), endOf(field), fieldName), field))
        if (p.cur.isPunct(",")) members.addChild(p.take())
      }
      body.close?.let { members.addChild(RsLeafElement(it)) }
      children += members
    } else {
      while (cur != null && !cur.isPunct(";")) children += take()
      if (cur != null) children += take()
    }
    return build(RsStructItemImpl(startOf(children), endOf(children), name), children)
  }

  private fun constant(j: Int): RsConstantImpl {
    val children = prefix(j)
    children += take()
    if (cur.isIdent("mut")) children += take()
    val name = cur.text()
    children += take()
    if (cur.isPunct(":")) { children += take(); typeRef { it.isPunct("=") || it.isPunct(";") }?.let { children += it } }
    if (cur.isPunct("=")) { children += take(); expr()?.let { children += it } }
    if (cur.isPunct(";")) children += take()
    return build(RsConstantImpl(startOf(children), endOf(children), name), children)
  }

  private fun module(j: Int): RsModItemImpl {
    val children = prefix(j)
    children += take()
    val name = cur.text()
    children += take()
    val body = cur
    if (body is RsTokenTree.Group && body.delimiter == '{') {
      pos++
      children += members(body)
    } else if (cur.isPunct(";")) children += take()
    return build(RsModItemImpl(startOf(children), endOf(children), name), children)
  }

  private fun members(body: RsTokenTree.Group): RsMembers {
    val members = RsMembers(body.start, body.end)
    members.addChild(RsLeafElement(body.open))
    RsParser.parseInto(members, body.children)
    body.close?.let { members.addChild(RsLeafElement(it)) }
    return members
  }

  private fun impl(j: Int): RsImplItem {
    val children = prefix(j)
    while (cur != null && !cur.isGroup('{')) children += take()
    val body = cur
    if (body is RsTokenTree.Group) { pos++; children += members(body) }
    return build(RsImplItem(startOf(children), endOf(children)), children)
  }

  private fun use(j: Int): RsUseItem {
    val children = prefix(j)
    while (cur != null && !cur.isPunct(";")) children += take()
    if (cur != null) children += take()
    return build(RsUseItem(startOf(children), endOf(children)), children)
  }

  // ---- statements

  fun block(group: RsTokenTree.Group): RsBlock {
    val block = RsBlock(group.start, group.end)
    block.addChild(RsLeafElement(group.open))
    val p = RsItemParser(group.children)
    while (p.cur != null) p.statement().forEach { block.addChild(it) }
    group.close?.let { block.addChild(RsLeafElement(it)) }
    return block
  }

  private fun statement(): List<HostPsiElement> {
    if (cur.isPunct(";")) return listOf(take())
    if (cur.isIdent("let")) return listOf(let())
    item()?.let { return listOf(it) }
    if (cur.isIdent("macro_rules")) {
      val rest = mutableListOf<HostPsiElement>()
      while (cur != null && !cur.isGroup('{') && !cur.isGroup('(')) rest += take()
      if (cur != null) rest += take()
      if (cur.isPunct(";")) rest += take()
      return rest
    }
    val e = expr() ?: return listOf(take())
    val children = mutableListOf<HostPsiElement>(e)
    if (cur.isPunct(";")) children += take()
    return listOf(build(RsExprStmt(startOf(children), endOf(children)), children))
  }

  private fun let(): RsLetDecl {
    val children = mutableListOf(take())
    if (cur.isIdent("mut")) children += take()
    if (cur.isIdent() && !at(1).isPunct("::") && !at(1).isGroup('(') && !at(1).isGroup('{')) {
      val leaf = take()
      children += build(RsPatBinding(leaf.textRange.startOffset, leaf.textRange.endOffset, (leaf as RsLeafElement).token.text), listOf(leaf))
    } else {
      while (cur != null && !cur.isPunct(":") && !cur.isPunct("=") && !cur.isPunct(";")) children += take()
    }
    if (cur.isPunct(":")) { children += take(); typeRef { it.isPunct("=") || it.isPunct(";") }?.let { children += it } }
    if (cur.isPunct("=")) { children += take(); expr()?.let { children += it } }
    if (cur.isIdent("else") && at(1).isGroup('{')) { children += take(); children += blockExpr() }
    if (cur.isPunct(";")) children += take()
    return build(RsLetDecl(startOf(children), endOf(children)), children)
  }

  // ---- expressions

  private val binaryPrecedence = mapOf(
    "=" to 1, "+=" to 1, "-=" to 1, ".." to 2, "..=" to 2, "||" to 3, "&&" to 4,
    "==" to 5, "!=" to 5, "<" to 5, ">" to 5, "<=" to 5, ">=" to 5,
    "|" to 6, "^" to 7, "&" to 8, "+" to 10, "-" to 10, "*" to 11, "/" to 11, "%" to 11,
  )

  fun expr(minPrecedence: Int = 0, noStruct: Boolean = false): RsExpr? {
    var left = unary(noStruct) ?: return null
    while (true) {
      val op = (cur as? RsTokenTree.Leaf)?.token?.takeIf { it.kind == RsToken.Kind.PUNCT }?.text ?: break
      val precedence = binaryPrecedence[op] ?: break
      if (precedence < minPrecedence) break
      val opLeaf = take()
      val right = expr(if (precedence == 1) precedence else precedence + 1, noStruct)
      val children = listOfNotNull(left, opLeaf, right)
      left = build(RsBinaryExpr(startOf(children), endOf(children), op), children)
    }
    return left
  }

  private fun unary(noStruct: Boolean): RsExpr? {
    if (cur.isPunct("-") || cur.isPunct("!") || cur.isPunct("*") || cur.isPunct("&")) {
      val children = mutableListOf(take())
      if (cur.isIdent("mut")) children += take()
      unary(noStruct)?.let { children += it }
      return build(RsUnaryExpr(startOf(children), endOf(children)), children)
    }
    return postfix(primary(noStruct) ?: return null)
  }

  private fun postfix(start: RsExpr): RsExpr {
    var e = start
    while (true) {
      e = when {
        cur.isPunct("?") -> listOf(e, take()).let { build(RsTryExpr(startOf(it), endOf(it)), it) }
        cur.isPunct(".") && at(1).isIdent() && !at(1).isIdent("await") -> {
          val dot = take()
          val nameLeaf = take()
          val callChildren = mutableListOf(nameLeaf)
          if (cur.isPunct("::") && at(1).isPunct("<")) callChildren += angle()
          if (cur.isGroup('(')) {
            callChildren += arguments(cur as RsTokenTree.Group).also { pos++ }
            val call = build(RsMethodCall(startOf(callChildren), endOf(callChildren)), callChildren)
            listOf(e, dot, call).let { build(RsMethodCallExpr(startOf(it), endOf(it)), it) }
          } else (listOf(e, dot) + callChildren).let { build(RsDotExpr(startOf(it), endOf(it)), it) }
        }
        cur.isPunct(".") && at(1) != null -> listOf(e, take(), take()).let { build(RsDotExpr(startOf(it), endOf(it)), it) }
        cur.isGroup('(') -> listOf(e, arguments(cur as RsTokenTree.Group).also { pos++ }).let { build(RsCallExpr(startOf(it), endOf(it)), it) }
        cur.isGroup('[') -> listOf(e, take()).let { build(RsOtherExpr(startOf(it), endOf(it)), it) }
        cur.isIdent("as") -> {
          val children = mutableListOf(e, take())
          typeRef { t -> !(t is RsTokenTree.Leaf && (t.token.kind == RsToken.Kind.IDENT || t.token.text == "::" || t.token.text == "<" || t.token.text == ">")) }?.let { children += it }
          build(RsOtherExpr(startOf(children), endOf(children)), children)
        }
        else -> return e
      }
    }
  }

  /** `<...>` tokens (with a leading `::`), as leaves. */
  private fun angle(): List<HostPsiElement> {
    val children = mutableListOf<HostPsiElement>()
    if (cur.isPunct("::")) children += take()
    var depth = 0
    do {
      if (cur.isPunct("<")) depth++
      if (cur.isPunct(">")) depth--
      children += take()
    } while (cur != null && depth > 0)
    return children
  }

  private fun arguments(group: RsTokenTree.Group): RsValueArgumentList {
    val list = RsValueArgumentList(group.start, group.end)
    list.addChild(RsLeafElement(group.open))
    val p = RsItemParser(group.children)
    while (p.cur != null) {
      val e = p.expr()
      if (e != null) list.addChild(e)
      while (p.cur != null && !p.cur.isPunct(",")) list.addChild(p.take())
      if (p.cur != null) list.addChild(p.take())
    }
    group.close?.let { list.addChild(RsLeafElement(it)) }
    return list
  }

  private fun blockExpr(): RsBlockExpr {
    val group = cur as RsTokenTree.Group
    pos++
    val block = block(group)
    return build(RsBlockExpr(group.start, group.end), listOf(block))
  }

  private fun primary(noStruct: Boolean): RsExpr? {
    val t = cur ?: return null
    if (t is RsTokenTree.Leaf && t.token.kind == RsToken.Kind.LITERAL || t.isIdent("true") || t.isIdent("false")) {
      return take().let { build(RsLitExpr(it.textRange.startOffset, it.textRange.endOffset), listOf(it)) }
    }
    if ((t.isIdent("b") || t.isIdent("r") || t.isIdent("br")) && at(1).let { it is RsTokenTree.Leaf && it.token.kind == RsToken.Kind.LITERAL && it.start == t.end }) {
      return listOf(take(), take()).let { build(RsLitExpr(startOf(it), endOf(it)), it) }
    }
    if (t.isIdent("return") || t.isIdent("break")) {
      val children = mutableListOf(take())
      if (cur != null && !cur.isPunct(";") && !cur.isPunct(",")) expr()?.let { children += it }
      return build(RsRetExpr(startOf(children), endOf(children)), children)
    }
    if (t.isPunct("|") || t.isPunct("||") || t.isIdent("move") && (at(1).isPunct("|") || at(1).isPunct("||"))) {
      val children = mutableListOf<HostPsiElement>()
      if (cur.isIdent("move")) children += take()
      if (cur.isPunct("||")) children += take() else {
        children += take()
        while (cur != null && !cur.isPunct("|")) children += take()
        if (cur != null) children += take()
      }
      expr()?.let { children += it }
      return build(RsLambdaExpr(startOf(children), endOf(children)), children)
    }
    if ((t.isIdent("async") || t.isIdent("unsafe") || t.isIdent("move")) && (at(1).isGroup('{') || at(1).isIdent("move") && at(2).isGroup('{'))) {
      val children = mutableListOf(take())
      if (cur.isIdent("move")) children += take()
      children += blockExpr()
      return build(RsOtherExpr(startOf(children), endOf(children)), children)
    }
    if (t.isGroup('{')) return blockExpr()
    if (t is RsTokenTree.Group && t.delimiter == '(') {
      pos++
      val p = RsItemParser(t.children)
      val inner = mutableListOf<HostPsiElement>(RsLeafElement(t.open))
      var count = 0
      var trailingComma = false
      while (p.cur != null) {
        p.expr()?.let { inner += it; count++; trailingComma = false }
        while (p.cur != null && !p.cur.isPunct(",")) inner += p.take()
        if (p.cur != null) { inner += p.take(); trailingComma = true }
      }
      t.close?.let { inner += RsLeafElement(it) }
      return if (count == 1 && !trailingComma) build(RsParenExpr(t.start, t.end), inner) else build(RsOtherExpr(t.start, t.end), inner)
    }
    if (t.isIdent("if") || t.isIdent("while")) {
      val children = mutableListOf(take())
      if (cur.isIdent("let")) { children += take(); while (cur != null && !cur.isPunct("=")) children += take(); if (cur != null) children += take() }
      expr(noStruct = true)?.let { children += it }
      if (cur.isGroup('{')) children += blockExpr()
      while (cur.isIdent("else")) {
        children += take()
        if (cur.isIdent("if")) { primary(false)?.let { children += it }; break }
        if (cur.isGroup('{')) children += blockExpr()
      }
      return build(RsOtherExpr(startOf(children), endOf(children)), children)
    }
    if (t.isIdent("loop") || t.isIdent("for") || t.isIdent("match")) {
      val keyword = cur.text()
      val children = mutableListOf(take())
      if (keyword == "for") { while (cur != null && !cur.isIdent("in")) children += take(); if (cur != null) children += take() }
      if (keyword != "loop") expr(noStruct = true)?.let { children += it }
      if (cur.isGroup('{')) children += if (keyword == "match") take() else blockExpr()
      return build(RsOtherExpr(startOf(children), endOf(children)), children)
    }
    if (t.isIdent() || t.isPunct("::") || t.isPunct("<")) {
      val path = path() ?: return null
      if (cur.isPunct("!") && (at(1) is RsTokenTree.Group)) {
        val bang = take()
        val group = cur as RsTokenTree.Group
        pos++
        val call = build(RsMacroCall(path.textRange.startOffset, group.end), listOf(path, bang, macroArguments(group)))
        return build(RsMacroExpr(call.textRange.startOffset, call.textRange.endOffset), listOf(call))
      }
      if (!noStruct && cur.isGroup('{') && path.referenceName?.firstOrNull()?.isUpperCase() == true) {
        return listOf(path, take()).let { build(RsOtherExpr(startOf(it), endOf(it)), it) }
      }
      return build(RsPathExpr(path.textRange.startOffset, path.textRange.endOffset), listOf(path))
    }
    return take().let { build(RsOtherExpr(it.textRange.startOffset, it.textRange.endOffset), listOf(it)) }
  }

  private fun path(): RsPath? {
    val children = mutableListOf<HostPsiElement>()
    if (cur.isPunct("<")) children += angle()
    if (children.isEmpty() && cur.isPunct("::")) children += take()
    while (true) {
      val last = (children.lastOrNull() as? RsLeafElement)?.token?.text
      when {
        children.isEmpty() || last == "::" -> if (cur.isIdent()) children += take() else break
        cur.isPunct("::") && at(1).isPunct("<") -> children += angle()
        cur.isPunct("::") && at(1).isIdent() -> children += take()
        else -> break
      }
    }
    if (children.isEmpty()) return null
    return build(RsPath(startOf(children), endOf(children)), children)
  }

  private fun macroArguments(group: RsTokenTree.Group): RsFormatMacroArgument {
    val list = RsFormatMacroArgument(group.start, group.end)
    list.addChild(RsLeafElement(group.open))
    val p = RsItemParser(group.children)
    while (p.cur != null) {
      val arg = mutableListOf<HostPsiElement>()
      if (p.cur.isIdent() && p.at(1).isPunct("=")) { arg += p.take(); arg += p.take() }
      p.expr()?.let { arg += it }
      if (arg.isNotEmpty() && arg.last() is RsExpr) list.addChild(build(RsFormatMacroArg(startOf(arg), endOf(arg)), arg))
      else arg.forEach { list.addChild(it) }
      while (p.cur != null && !p.cur.isPunct(",")) list.addChild(p.take())
      if (p.cur != null) list.addChild(p.take())
    }
    group.close?.let { list.addChild(RsLeafElement(it)) }
    return list
  }

  companion object {
    /** An item at the index of the trees, with the index after it; null when no item starts there. */
    fun itemAt(trees: List<RsTokenTree>, index: Int): Pair<HostPsiElement, Int>? {
      val p = RsItemParser(trees, index)
      val item = p.item() ?: return null
      return item to p.pos
    }
  }
}
