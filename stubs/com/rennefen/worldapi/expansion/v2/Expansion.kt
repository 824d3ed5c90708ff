// Stand-in of WorldAPI's expansion API (v2), for tests and the example: it keeps the registered
// expansions and answers a call by path and query, as WorldAPI's web API would.
package com.rennefen.worldapi.expansion.v2

import java.util.NoSuchElementException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** A player as WorldAPI shows one. */
data class PlayerRef(val uuid: UUID, val name: String)

/** A path or query parameter; [parse] reads its text, null for none. */
class Param<T>(val name: String, val description: String, private val default: T?, private val parse: (String) -> T) {
    fun read(raw: String?): T = if (raw == null) default ?: throw IllegalArgumentException("$name is missing")
    else parse(raw)
}

/** One call's path and query parameters. */
class Call(private val values: Map<String, String>) {
    operator fun <T> get(param: Param<T>): T = param.read(values[param.name])
}

fun interface Handler {
    fun handle(call: Call): Any?
}

class Resource(val path: String, val description: String, val handler: Handler) {
    var query: List<Param<*>> = emptyList()
        private set
    var returns: Class<*>? = null
        private set
    var list = false
        private set
    var public = false
        private set

    fun query(vararg params: Param<*>) = apply { query = params.toList() }
    fun returns(type: Class<*>) = apply { returns = type }
    fun returnsListOf(type: Class<*>) = apply { returns = type; list = true }
    fun publicly() = apply { public = true }
}

abstract class Expansion(private val id: String, val displayName: String, val description: String) {
    private val resources = mutableListOf<Resource>()

    fun id() = id

    protected fun text(name: String, description: String) = Param<String>(name, description, null) { it }

    protected fun integer(name: String, description: String, min: Int, max: Int, default: Int) =
        Param(name, description, default) { raw ->
            raw.toIntOrNull()?.takeIf { it in min..max }
                ?: throw IllegalArgumentException("$name must be a number from $min to $max")
        }

    protected fun <E : Enum<E>> choice(name: String, description: String, type: Class<E>, default: E) =
        Param(name, description, default) { raw ->
            type.enumConstants.firstOrNull { it.name.equals(raw, ignoreCase = true) }
                ?: throw NoSuchElementException("No $name $raw")
        }

    protected fun resource(path: String, description: String, handler: Handler) =
        Resource(path, description, handler).also { resources += it }

    fun register() {
        registered[id] = this
    }

    fun unregister() {
        registered.remove(id, this)
    }

    companion object {
        private val registered = ConcurrentHashMap<String, Expansion>()

        /** Whether an expansion with [id] is registered. */
        fun registered(id: String) = registered.containsKey(id)

        /**
         * Answers `path?query` on the expansion [id], e.g. `players/Alex` or `drinkers?limit=3`;
         * an unknown expansion, resource or player throws NoSuchElementException, WorldAPI's 404.
         */
        fun call(id: String, request: String): Any? {
            val expansion = registered[id] ?: throw NoSuchElementException("No expansion $id")
            val path = request.substringBefore('?').split('/')
            val query = request.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
                .associate { it.substringBefore('=') to it.substringAfter('=', "") }
            for (resource in expansion.resources) {
                val pattern = resource.path.split('/')
                if (pattern.size != path.size) continue
                val values = HashMap<String, String>()
                val matches = pattern.indices.all { i ->
                    val part = pattern[i]
                    if (part.startsWith('{')) values.put(part.trim('{', '}'), path[i]).let { true }
                    else part == path[i]
                }
                if (!matches) continue
                resource.query.forEach { param -> query[param.name]?.let { values[param.name] = it } }
                return resource.handler.handle(Call(values))
            }
            throw NoSuchElementException("No resource $request on $id")
        }
    }
}
