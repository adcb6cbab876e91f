/*
 * Collects CMake messages under named groups, kept in the order each group first appears. addAll
 * appends to an existing group rather than replacing it, and getMessages wraps the grouped map in
 * CMakeData.
 */
package com.jetbrains.cidr.cpp.cmake.console

import com.jetbrains.cidr.cpp.cmake.model.CMakeData
import com.jetbrains.cidr.cpp.cmake.model.CMakeMessage
import org.jetbrains.annotations.TestOnly

@TestOnly
class CMakeMessagesContainer {
  private val groupedMessages = LinkedHashMap<String, MutableList<CMakeMessage>>()

  @Synchronized
  fun addAll(group: String, messages: List<CMakeMessage>) {
    groupedMessages.getOrPut(group) { ArrayList() }.addAll(messages)
  }

  /**
   * Exposes grouped messages from the container in order of their addition
   */
  @Synchronized
  fun getMessages(): CMakeData<List<CMakeMessage>> = CMakeData(groupedMessages as Map<String, List<CMakeMessage>>)
}
