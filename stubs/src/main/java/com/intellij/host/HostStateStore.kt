// Stand-in for the host platform.
package com.intellij.host

import com.google.gson.GsonBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.util.JDOMExternalizable
import com.intellij.openapi.util.JDOMUtil
import com.intellij.util.xmlb.XmlSerializer
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.w3c.dom.Element
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

/**
 * Persisted state of services (PersistentStateComponent with @State): loaded when the service is created, saved when
 * the program quits (saveAll) or when the service or its application/project is disposed. A project's storages are
 * files in its .idea folder ($WORKSPACE_FILE$ is workspace.xml); the application's are in the options folder of the
 * config folder named by the system property idea.config.path. Each file holds one <component name=...> element per
 * state: JSON text (kotlinx-serialization for @Serializable states, Gson for plain beans), or, for an XML state
 * (BaseState, org.jdom.Element, JDOMExternalizable), the state's element as the component's child.
 */
object HostStateStore {
  private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
  private val gson = GsonBuilder().serializeNulls().setExclusionStrategies(object : com.google.gson.ExclusionStrategy {
    override fun shouldSkipField(f: com.google.gson.FieldAttributes): Boolean = f.getAnnotation(com.intellij.util.xmlb.annotations.Transient::class.java) != null
    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
  }).registerTypeAdapterFactory(InterfaceValues).create()
  /** The loaded components and their owners, in creation order. */
  private val components = LinkedHashMap<Any, HostComponentManager>()

  @JvmStatic
  fun configDir(): Path = Path.of(System.getProperty("idea.config.path") ?: (System.getProperty("user.home") + "/.ide-host/config"))

  @JvmStatic
  fun storageFile(owner: HostComponentManager, state: State): Path {
    val storage: Storage? = state.storages.firstOrNull { !it.deprecated } ?: state.storages.firstOrNull()
    var spec = storage?.value?.ifEmpty { storage.file } ?: ""
    if (spec == StoragePathMacros.WORKSPACE_FILE || spec == StoragePathMacros.PRODUCT_WORKSPACE_FILE) spec = "workspace.xml"
    spec = spec.replace(Regex("^\\$[A-Z_]+\\$/?"), "")
    if (owner is Project) return Path.of(owner.basePath!!, ".idea", spec.ifEmpty { "misc.xml" })
    return configDir().resolve("options").resolve(spec.ifEmpty { "other.xml" })
  }

  /** Loads the state of a newly created service, if it is a persistent component, and arranges for its saving. */
  @JvmStatic
  @Suppress("UNCHECKED_CAST")
  fun load(owner: HostComponentManager, component: Any) {
    if (component !is PersistentStateComponent<*>) return
    val state = component.javaClass.getAnnotation(State::class.java) ?: return
    val text = synchronized(this) {
      components[component] = owner
      readComponents(storageFile(owner, state))[state.name]
    }
    if (text == null) component.noStateLoaded()
    else (component as PersistentStateComponent<Any>).loadState(decode(text, stateType(component)))
    component.initializeComponent()
    // A child is disposed before its parent, so the state is saved while the component still holds it.
    Disposer.register(component as? Disposable ?: owner, Disposable {
      save(component)
      synchronized(this) { components.remove(component) }
    })
  }

  /** Saves every loaded component's state. */
  @JvmStatic
  fun saveAll() {
    val all = synchronized(this) { components.keys.toList() }
    all.forEach { save(it) }
  }

  @JvmStatic
  fun save(component: Any) {
    val owner = synchronized(this) { components[component] } ?: return
    val state = component.javaClass.getAnnotation(State::class.java) ?: return
    val stateful = component as PersistentStateComponent<*>
    // A component whose state is read on the event thread only is asked there.
    val value = if (state.getStateRequiresEdt && !javax.swing.SwingUtilities.isEventDispatchThread()) {
      var read: Any? = null
      javax.swing.SwingUtilities.invokeAndWait { read = stateful.state }
      read
    }
    else stateful.state
    val text = if (value == null) null else encode(value, stateType(component))
    synchronized(this) {
      val file = storageFile(owner, state)
      val all = readComponents(file)
      if (all[state.name] == text) return
      if (text == null) all.remove(state.name) else all[state.name] = text
      writeComponents(file, if (owner is Project) "project" else "application", all)
    }
  }

  private fun isSerializable(type: Type): Boolean = rawClass(type)?.isAnnotationPresent(Serializable::class.java) == true

  private fun rawClass(type: Type): Class<*>? = (type as? Class<*>) ?: ((type as? ParameterizedType)?.rawType as? Class<*>)

  private fun decode(text: String, type: Type): Any =
    if (isSerializable(type)) json.decodeFromString(serializer(type), text)!!
    else if (rawClass(type)?.let { BaseState::class.java.isAssignableFrom(it) } == true) XmlSerializer.deserialize(JDOMUtil.load(text), rawClass(type)!!)
    else if (type == org.jdom.Element::class.java) JDOMUtil.load(text)
    else if (rawClass(type)?.let { JDOMExternalizable::class.java.isAssignableFrom(it) } == true)
      (rawClass(type)!!.getDeclaredConstructor().newInstance() as JDOMExternalizable).also { it.readExternal(JDOMUtil.load(text)) }
    else gson.fromJson(text, type)

  /** A BaseState is kept as the XML XmlSerializer writes. */
  private fun encode(value: Any, type: Type): String =
    if (isSerializable(type)) json.encodeToString(serializer(type), value)
    else if (value is BaseState) JDOMUtil.write(XmlSerializer.serialize(value))
    else if (value is org.jdom.Element) JDOMUtil.write(value)
    else if (value is JDOMExternalizable) JDOMUtil.write(org.jdom.Element("state").also { value.writeExternal(it) })
    else gson.toJson(value, type)

  /** The type argument the component's class gives PersistentStateComponent, else the class of its current state. */
  private fun stateType(component: PersistentStateComponent<*>): Type {
    fun resolve(type: Type, bindings: Map<TypeVariable<*>, Type>): Type? {
      val raw = rawClass(type) ?: return null
      val local: Map<TypeVariable<*>, Type> = if (type is ParameterizedType) {
        raw.typeParameters.toList<TypeVariable<*>>().zip(type.actualTypeArguments.map { (it as? TypeVariable<*>)?.let(bindings::get) ?: it }).toMap()
      }
      else emptyMap()
      if (raw == PersistentStateComponent::class.java) return local.values.firstOrNull()
      for (s in listOfNotNull(raw.genericSuperclass) + raw.genericInterfaces) resolve(s, local)?.let { return it }
      return null
    }
    val resolved = resolve(component.javaClass, emptyMap())
    return if (resolved == null || resolved is TypeVariable<*>) component.state!!.javaClass else resolved
  }

  private fun readComponents(file: Path): MutableMap<String, String> {
    val result = LinkedHashMap<String, String>()
    if (!Files.isRegularFile(file)) return result
    val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).documentElement
    for (e in PluginRegistry.children(root)) {
      if (e.tagName != "component") continue
      val child = PluginRegistry.children(e).firstOrNull()
      result[e.getAttribute("name")] = if (child == null) e.textContent else xmlText(child)
    }
    return result
  }

  private fun xmlText(e: Element): String {
    val transformer = TransformerFactory.newInstance().newTransformer()
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
    return java.io.StringWriter().also { transformer.transform(DOMSource(e), StreamResult(it)) }.toString()
  }

  private fun writeComponents(file: Path, rootTag: String, components: Map<String, String>) {
    val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
    val root: Element = doc.createElement(rootTag)
    if (rootTag == "project") root.setAttribute("version", "4")
    doc.appendChild(root)
    for ((name, text) in components) {
      val component = doc.createElement("component").apply { setAttribute("name", name) }
      if (text.startsWith("<")) component.appendChild(dropBlankText(doc.importNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(org.xml.sax.InputSource(java.io.StringReader(text))).documentElement, true)))
      else component.textContent = text
      root.appendChild(component)
    }
    Files.createDirectories(file.parent)
    val transformer = TransformerFactory.newInstance().newTransformer()
    transformer.setOutputProperty(OutputKeys.INDENT, "yes")
    Files.newOutputStream(file).use { transformer.transform(DOMSource(doc), StreamResult(it)) }
  }

  /**
   * A value of an interface type (the items of an @XCollection of several elementTypes, say) is kept with its class
   * ({"class": NAME, "value": ...}), so that it is read back as an instance of that class.
   */
  private object InterfaceValues : com.google.gson.TypeAdapterFactory {
    override fun <T> create(gson: com.google.gson.Gson, type: com.google.gson.reflect.TypeToken<T>): com.google.gson.TypeAdapter<T>? {
      val raw = type.rawType
      if (!raw.isInterface || raw.name.startsWith("java")) return null
      return object : com.google.gson.TypeAdapter<T>() {
        override fun write(out: com.google.gson.stream.JsonWriter, value: T?) {
          if (value == null) {
            out.nullValue()
            return
          }
          out.beginObject().name("class").value(value.javaClass.name).name("value")
          @Suppress("UNCHECKED_CAST")
          (gson.getAdapter(value.javaClass) as com.google.gson.TypeAdapter<Any>).write(out, value)
          out.endObject()
        }

        override fun read(input: com.google.gson.stream.JsonReader): T? {
          if (input.peek() == com.google.gson.stream.JsonToken.NULL) {
            input.nextNull()
            return null
          }
          input.beginObject()
          input.nextName()
          val valueClass = Class.forName(input.nextString(), true, raw.classLoader).asSubclass(raw)
          input.nextName()
          val value = gson.getAdapter(valueClass).read(input)
          input.endObject()
          @Suppress("UNCHECKED_CAST")
          return value as T
        }
      }
    }
  }

  /** The node without the blank texts between its elements (the indentation of the file it was read from), which the indenting writer would indent again. */
  private fun dropBlankText(node: org.w3c.dom.Node): org.w3c.dom.Node {
    val children = (0 until node.childNodes.length).map { node.childNodes.item(it) }
    val hasElements = children.any { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE }
    for (child in children) {
      if (hasElements && child.nodeType == org.w3c.dom.Node.TEXT_NODE && child.textContent.isBlank()) node.removeChild(child) else dropBlankText(child)
    }
    return node
  }
}
