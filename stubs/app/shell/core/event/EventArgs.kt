// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core.event

/**
 * An event sent to a module; replies go back through the responder the sender gave.
 */
class EventArgs(
    private val name: String,
    private val args: Map<String, Any?>,
    private val responder: Responder
) {
    fun interface Responder {
        fun reply(value: Any?)
    }

    fun eventName(): String = name

    fun getArg(key: String): Any? = args[key]

    fun responder(): Responder = responder

    override fun toString(): String = "EventArgs(name=$name, args=$args)"
}
