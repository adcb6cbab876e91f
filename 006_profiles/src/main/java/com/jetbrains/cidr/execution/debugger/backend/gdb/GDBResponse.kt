package com.jetbrains.cidr.execution.debugger.backend.gdb

/**
 * One line of GDB/MI output: a result record (`^done,...`), an async record (`*stopped,...`, `=thread-created,...`),
 * a stream record (`~"text"`), or the prompt `(gdb)`.
 */
sealed class GDBResponse {
  /** The answer to the command with [token]: its class and results. */
  class ResultRecord(val token: Long?, val type: Type, val resultList: GDBTuple) : GDBResponse() {
    @Suppress("EnumEntryName")
    enum class Type { done, running, connected, error, exit }

    override fun toString(): String = "${token ?: ""}^$type${if (resultList.isEmpty()) "" else ",$resultList"}"
  }

  /** A change of the debugged program's state (`*`), progress (`+`) or a notification (`=`). */
  class AsyncRecord(val token: Long?, val kind: Char, val asyncClass: String, val resultList: GDBTuple) : GDBResponse() {
    override fun toString(): String = "${token ?: ""}$kind$asyncClass${if (resultList.isEmpty()) "" else ",$resultList"}"
  }

  /** Text of the console (`~`), of the debugged program (`@`) or of GDB's log (`&`). */
  class StreamRecord(val kind: Char, val text: String) : GDBResponse() {
    override fun toString(): String = "$kind${GDBTuple.quote(text)}"
  }

  /** The prompt that ends each batch of output. */
  object Prompt : GDBResponse()

  companion object {
    /** Parses one line; throws [IllegalArgumentException] when it is not GDB/MI output. */
    @JvmStatic
    fun parse(line: String): GDBResponse {
      val text = line.trimEnd('\r', '\n')
      if (text.trimEnd() == "(gdb)") return Prompt
      val parser = MIParser(text)
      var token: Long? = null
      while (parser.pos < text.length && text[parser.pos].isDigit()) parser.pos++
      if (parser.pos > 0) token = text.substring(0, parser.pos).toLong()
      require(parser.pos < text.length) { "Not a GDB/MI record: $line" }
      val kind = text[parser.pos++]
      return when (kind) {
        '~', '@', '&' -> {
          require(token == null) { "Not a GDB/MI record: $line" }
          StreamRecord(kind, parser.cString()).also { parser.end() }
        }
        '^' -> {
          val name = parser.word()
          val type = ResultRecord.Type.entries.firstOrNull { it.name == name } ?: throw IllegalArgumentException("Unknown result class: $line")
          ResultRecord(token, type, parser.results())
        }
        '*', '+', '=' -> AsyncRecord(token, kind, parser.word(), parser.results())
        else -> throw IllegalArgumentException("Not a GDB/MI record: $line")
      }
    }
  }

  private class MIParser(val text: String) {
    var pos = 0

    fun word(): String {
      val start = pos
      while (pos < text.length && (text[pos].isLetterOrDigit() || text[pos] == '-' || text[pos] == '_')) pos++
      require(pos > start) { "Name expected at $pos: $text" }
      return text.substring(start, pos)
    }

    fun end() = require(pos == text.length) { "Unexpected text at $pos: $text" }

    /** `,name=value,...` up to the end of the line. */
    fun results(): GDBTuple {
      val entries = ArrayList<Pair<String, Any>>()
      while (pos < text.length) {
        expect(',')
        entries.add(result())
      }
      return GDBTuple(entries)
    }

    private fun result(): Pair<String, Any> {
      val name = word()
      expect('=')
      return name to value()
    }

    private fun value(): Any {
      require(pos < text.length) { "Value expected at $pos: $text" }
      return when (text[pos]) {
        '"' -> cString()
        '{' -> {
          pos++
          val entries = ArrayList<Pair<String, Any>>()
          while (peek() != '}') {
            if (entries.isNotEmpty()) expect(',')
            entries.add(result())
          }
          pos++
          GDBTuple(entries)
        }
        '[' -> {
          pos++
          val items = ArrayList<Any>()
          while (peek() != ']') {
            if (items.isNotEmpty()) expect(',')
            items.add(if (peek() == '"' || peek() == '{' || peek() == '[') value() else result())
          }
          pos++
          items
        }
        else -> throw IllegalArgumentException("Value expected at $pos: $text")
      }
    }

    private fun peek(): Char {
      require(pos < text.length) { "Unexpected end: $text" }
      return text[pos]
    }

    private fun expect(c: Char) {
      require(pos < text.length && text[pos] == c) { "'$c' expected at $pos: $text" }
      pos++
    }

    /** A C string; octal escapes are bytes, so the text is decoded from UTF-8 at its end. */
    fun cString(): String {
      expect('"')
      val bytes = java.io.ByteArrayOutputStream()
      fun add(c: Char) = bytes.writeBytes(c.toString().toByteArray(Charsets.UTF_8))
      while (true) {
        val c = peek()
        pos++
        when (c) {
          '"' -> return bytes.toString(Charsets.UTF_8)
          '\\' -> {
            val e = peek()
            pos++
            when (e) {
              'n' -> add('\n')
              't' -> add('\t')
              'r' -> add('\r')
              'e' -> add('\u001b')
              'a' -> add('\u0007')
              'b' -> add('\b')
              'f' -> add('\u000c')
              'v' -> add('\u000b')
              in '0'..'7' -> {
                var v = e - '0'
                var n = 1
                while (n < 3 && pos < text.length && text[pos] in '0'..'7') {
                  v = v * 8 + (text[pos] - '0'); pos++; n++
                }
                bytes.write(v)
              }
              else -> add(e)
            }
          }
          else -> if (Character.isHighSurrogate(c) && pos < text.length) { bytes.writeBytes("$c${text[pos]}".toByteArray(Charsets.UTF_8)); pos++ } else add(c)
        }
      }
    }
  }
}

/**
 * The results of a GDB/MI record or a `{...}` tuple: named values in order. A value is a [String], a [GDBTuple] or a
 * [List] (of values, or of name-value [Pair]s).
 */
class GDBTuple(private val entries: List<Pair<String, Any>>) : Iterable<Pair<String, Any>> {
  override fun iterator(): Iterator<Pair<String, Any>> = entries.iterator()

  fun isEmpty(): Boolean = entries.isEmpty()

  operator fun get(name: String): Any? = entries.firstOrNull { it.first == name }?.second

  fun getString(name: String): String? = get(name) as? String

  fun getInt(name: String, default: Int): Int = getString(name)?.toIntOrNull() ?: default

  fun getLong(name: String): Long? = getString(name)?.let { if (it.startsWith("0x")) it.substring(2).toULongOrNull(16)?.toLong() else it.toLongOrNull() }

  fun getTuple(name: String): GDBTuple? = get(name) as? GDBTuple

  /** A list value; its name-value items are given as their values. */
  fun getList(name: String): List<Any> = (get(name) as? List<*>)?.map { (it as? Pair<*, *>)?.second ?: it!! } ?: emptyList()

  fun <E : Throwable> getRequiredTupleOrThrow(name: String, error: () -> E): GDBTuple = getTuple(name) ?: throw error()

  override fun toString(): String = entries.joinToString(",") { (k, v) -> "$k=${format(v)}" }

  companion object {
    private fun format(v: Any?): String = when (v) {
      is String -> quote(v)
      is GDBTuple -> "{$v}"
      is Pair<*, *> -> "${v.first}=${format(v.second)}"
      is List<*> -> v.joinToString(",", "[", "]") { format(it) }
      else -> v.toString()
    }

    /** The text as a C string of GDB/MI. */
    fun quote(text: String): String = buildString {
      append('"')
      for (c in text) when (c) {
        '"' -> append("\\\"")
        '\\' -> append("\\\\")
        '\n' -> append("\\n")
        '\t' -> append("\\t")
        '\r' -> append("\\r")
        else -> append(c)
      }
      append('"')
    }
  }
}
