// Stand-in for the host platform's remote-call contract.
package fleet.rpc

/** An interface whose calls cross from the frontend to the backend. */
interface RemoteApi<Metadata>

/** Marks an interface as a remote-call contract. */
@Target(AnnotationTarget.CLASS)
annotation class Rpc

/** Names a remote-call contract by its interface. */
class RemoteApiDescriptor<T : RemoteApi<*>>(val apiClass: Class<T>)

inline fun <reified T : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<T> = RemoteApiDescriptor(T::class.java)
