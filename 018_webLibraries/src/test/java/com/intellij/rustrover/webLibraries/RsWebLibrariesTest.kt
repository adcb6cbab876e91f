package com.intellij.rustrover.webLibraries

import com.intellij.host.HostProject
import com.intellij.idea.Main
import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasEndpointPath
import com.intellij.microservices.oas.OasHttpMethod
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameter
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasProperty
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.url.UrlPath
import com.intellij.rustrover.webLibraries.axum.appendPath
import com.intellij.rustrover.webLibraries.axum.parseAxumPath
import com.intellij.rustrover.webLibraries.reqwest.OperationModel
import com.intellij.rustrover.webLibraries.reqwest.ReqwestClientGenerator
import com.intellij.rustrover.webLibraries.reqwest.uniqMethodNames
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/** The jobs of the part, run by typed commands on a small Axum and reqwest project, from the program's start. */
class RsWebLibrariesTest {
  companion object {
    @TempDir
    @JvmStatic
    lateinit var folder: Path

    private lateinit var project: HostProject

    @BeforeAll
    @JvmStatic
    fun openProject() {
      val demo = Path.of(RsWebLibrariesTest::class.java.getResource("/axum-demo")!!.toURI())
      Files.walk(demo).use { paths ->
        paths.forEach { p -> Files.copy(p, folder.resolve(demo.relativize(p).toString()).also { Files.createDirectories(it.parent) }, java.nio.file.StandardCopyOption.REPLACE_EXISTING) }
      }
      project = Main.start(folder)
      run("open src/main.rs")
    }

    private fun run(line: String): List<String> {
      val bytes = ByteArrayOutputStream()
      Main.execute(project, line, PrintStream(bytes, true))
      return bytes.toString().lines().filter { it.isNotBlank() }
    }
  }

  @Test
  fun `endpoints lists the routes of the routers with the nest prefix, HTTP and WebSocket apart`() {
    val lines = run("endpoints")
    val http = lines.indexOf("Axum (HTTP-Server): HAS_ENDPOINTS")
    val ws = lines.indexOf("Axum WebSocket (WebSocket-Server): HAS_ENDPOINTS")
    assertEquals(listOf(
      "[demo] GET /api/health -> 'async fn health() -> &'static str {' (main.rs:32)",
      "[demo] GET /users -> 'async fn list_users(Query(pagination): Query<Pagination>) ->' (main.rs:20)",
      "[demo] POST /users -> 'async fn create_user(Json(payload): Json<CreateUser>) -> Str' (main.rs:24)",
      "[demo] GET /users/{id} -> 'async fn get_user() -> String {' (main.rs:28)",
    ), lines.subList(http + 1, ws).map { it.trim() })
    assertEquals("[demo] WEBSOCKET /chat -> 'async fn chat(ws: WebSocketUpgrade) -> String {' (main.rs:36)", lines[ws + 1].trim())
  }

  @Test
  fun `url resolves a URL to its handler, with query parameters and accepted content types`() {
    assertEquals(listOf("GET /users/{id} -> 'async fn get_user() -> String {' (main.rs:28)"), run("url GET http://localhost:3000/users/42"))
    assertEquals(listOf("GET /users?page&per_page -> 'async fn list_users(Query(pagination): Query<Pagination>) ->' (main.rs:20)"), run("url GET /users"))
    assertEquals(listOf("POST /users accepts application/json -> 'async fn create_user(Json(payload): Json<CreateUser>) -> Str' (main.rs:24)"), run("url POST /users"))
    assertEquals(listOf("no endpoint for DELETE /users"), run("url DELETE /users"))
  }

  @Test
  fun `references declare the route paths and lead reqwest URLs to the handlers`() {
    val lines = run("references")
    assertTrue("main.rs:41 'health': declares GET /api/health" in lines, lines.toString())
    assertTrue("main.rs:47 '{id}': declares GET /users/{id}" in lines, lines.toString())
    assertTrue("main.rs:54 '42': GET /users/42 -> 'async fn get_user() -> String {' (main.rs:28)" in lines, lines.toString())
    assertTrue("main.rs:55 'users': POST /users -> 'async fn create_user(Json(payload): Json<CreateUser>) -> Str' (main.rs:24)" in lines, lines.toString())
  }

  @Test
  fun `line markers mark the handlers with their routes`() {
    val lines = run("linemarkers")
    assertEquals(5, lines.size, lines.toString())
    assertEquals("main.rs:28 Axum route handler: <b>Axum route handler</b><br/>[GET] /users/{id}<br/><p>Press Ctrl+Alt+Home to navigate to the route</p>", lines[2])
  }

  @Test
  fun `inlays show the URLs of handlers, routes and requests`() {
    val lines = run("inlays")
    assertTrue("main.rs:36 BLOCK: /chat [WEBSOCKET] (1 route)" in lines, lines.toString())
    assertTrue("main.rs:41 INLINE: /api/health [GET]" in lines, lines.toString())
    assertTrue("main.rs:54 INLINE: /users/42 [GET]" in lines, lines.toString())
  }

  @Test
  fun `a nested router's handler shows its path with the nest prefix in its line marker and inlay`() {
    assertTrue(run("linemarkers").any { it.startsWith("main.rs:32 ") && "[GET] /api/health<br/>" in it })
    assertTrue("main.rs:32 BLOCK: /api/health [GET] (1 route)" in run("inlays"))
  }

  @Test
  fun `client generates reqwest code for the endpoints`() {
    val text = run("client").joinToString("\n")
    assertTrue(text.startsWith("Rust (reqwest) (.rs):"), text)
    assertTrue(".get(&format!(\"http://localhost/users/{}\", id))" in text, text)
    assertTrue("(\"per_page\", per_page.to_string())," in text, text)
    assertTrue("async fn get_request2(" in text, text)
  }

  @Test
  fun `axum paths join without double or trailing slashes`() {
    assertEquals("/api/users/{id}", "/api".parseAxumPath().appendPath("/users/{id}/".parseAxumPath()).getPresentation())
    assertEquals(UrlPath(listOf(UrlPath.PathSegment.Exact(""))), "/".parseAxumPath())
    assertEquals(listOf(UrlPath.PathSegment.Exact(""), UrlPath.PathSegment.Exact("files"), UrlPath.PathSegment.Undefined),
                 "/files/{*rest}".parseAxumPath().segments)
  }

  @Test
  fun `client method names are made unique in order`() {
    fun op(name: String) = OperationModel(name, "get", "/", emptyList(), emptyList(), emptyList(), emptyList(), null, emptyList(), null, emptyList())
    assertEquals(listOf("get", "get1", "post", "get2"), uniqMethodNames(listOf(op("get"), op("get"), op("post"), op("get"))).map { it.methodName })
  }

  @Test
  fun `client fills path placeholders in path order and renames keyword identifiers`() {
    val path = OasEndpointPath("/users/{user}/posts/{post}", listOf(OasOperation(OasHttpMethod.GET, "getPost", listOf(
      OasParameter("post", OasParameterIn.PATH), OasParameter("user", OasParameterIn.PATH), OasParameter("type", OasParameterIn.QUERY, OasSchema(OasSchemaType.STRING))))))
    val post = OasSchema(OasSchemaType.OBJECT, properties = listOf(OasProperty("type", OasSchema(OasSchemaType.STRING))))
    val text = ReqwestClientGenerator().generate(project, OpenApiSpecification(listOf(path), OasComponents(mapOf("Post" to post)))).text
    assertTrue(".get(&format!(\"http://localhost/users/{}/posts/{}\", user, post))" in text, text)
    assertTrue("#[serde(rename = \"type\")]\n    type_: String," in text, text)
    assertTrue("(\"type\", type_.to_string())," in text, text)
  }
}
