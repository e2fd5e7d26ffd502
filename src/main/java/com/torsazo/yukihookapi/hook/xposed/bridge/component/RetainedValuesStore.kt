package com.torsazo.yukihookapi.hook.xposed.bridge.component

import android.content.pm.ApplicationInfo
import android.os.Bundle
import com.torsazo.yukihookapi.hook.log.YLog
import com.torsazo.yukihookapi.hook.param.context.PackageContext
import com.torsazo.yukihookapi.hook.xposed.bridge.event.ModuleEventDispatcher
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleLifecycleManager
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleReloadable
import com.torsazo.yukihookapi.runtime.state.ModuleStateSpec
import java.lang.ref.Reference
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.jvm.javaObjectType
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * Keeps retained results keyed by package and caller-provided key.
 *
 * 按包名和调用方提供的键保存需要保留的结果。
 *
 * Each key may be used only once for a package in one module instance. Declare local, anonymous
 * or generic types as `Any` or another supported type before storing their values, so they can be
 * restored after module reload.
 *
 * 每个包名在同一模块实例中，每个键只能使用一次。局部类型、匿名类型或泛型类型需要 cache 值时，
 * 请先声明为 `Any` 或其他可恢复的类型。
 */
internal class RetainedValuesStore : ModuleReloadable {

    private val usedSlots = mutableSetOf<Slot>()
    private val results = linkedMapOf<Slot, SavedResult>()
    private var restored = mapOf<Slot, SavedResult>()
    private var events = ModuleEventDispatcher()

    override fun onAttach(events: ModuleEventDispatcher) {
        this.events = events
    }

    override fun onSaveState(recovery: Boolean) =
        synchronized(this) { results.values.map { SavedResult.encode(it) }.toTypedArray() }

    override fun onPrepareRestore(appInfo: ApplicationInfo, state: Any?) {
        val entries = state as? Array<*> ?: error("Missing retained value state.")
        restored = buildMap<Slot, SavedResult> {
            for (entry in entries) {
                val result = SavedResult.decode(entry)
                // Saved state with the same scope and key twice is rejected instead of letting one
                // entry overwrite the other.
                if (containsKey(result.slot))
                    error("Duplicate retained value key '${result.slot.key}' in scope '${result.slot.scope}'")
                put(result.slot, result)
            }
        }
    }

    /**
     * Retains a value for a package and key, or restores it after module reload.
     *
     * 保存指定包名和键对应的结果，或在模块重载后恢复该结果。
     *
     * @param context The context that defines the package name. 定义包名的 context。
     * @param T The value type. 输出值类型。
     * @param type The declared return type, used to decide whether the value can be restored after
     * module reload. 方法的声明返回类型，用于判断结果是否可在模块重载后恢复。
     * @param key The unique retained result key. 该结果的唯一键。
     * @param block Creates the value when no retained value is available.
     * 无可用保存结果时创建结果值的代码块。
     * @return The retained or created value. 保存或新创建的结果值。
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> retain(context: PackageContext, type: KType, key: String, block: () -> T): T {
        val scope = context.id
        return events.use {
            require(key.isNotBlank()) { "Retained result key must not be blank." }
            val slot = Slot(scope, key)
            synchronized(this@RetainedValuesStore) {
                // add returns false for a key that is already used in this scope, which fails the
                // call with IllegalArgumentException.
                require(usedSlots.add(slot)) { "Retained result key '$key' is already used in scope '$scope' of this module instance." }
            }
            runCatching {
                val cacheType = type.toCacheType()
                val saved = restored[slot]
                // A restored value is reused only when its type string matches the current one
                // exactly. A changed or missing declared type runs block again.
                val value = if (cacheType != null && saved?.type == cacheType) saved.value else freeze(block(), type)
                ModuleLifecycleManager.checkValue(value)
                // Values are recorded for saving only when the dispatcher is managed.
                if (events.isManaged) {
                    // Values without a stable type are returned but never saved, so they are
                    // computed again after reload.
                    if (cacheType == null)
                        YLog.innerW("Retained result key '$key' in scope '$scope' has no stable declared type \"$type\", the value will be computed again after module reload. Declare a named type instead of local, anonymous or generic types")
                    else synchronized(this@RetainedValuesStore) {
                        results[slot] = SavedResult(slot, cacheType, value)
                    }
                }
                value as T
            }.onFailure {
                // Release the key so that a failed computation can be retried
                synchronized(this@RetainedValuesStore) {
                    usedSlots.remove(slot)
                }
            }.getOrThrow()
        }
    }

    /**
     * Converts a retained value into a read-only snapshot recursively.
     *
     * 递归地将保留结果转换为只读快照。
     */
    private fun freeze(value: Any?, type: KType): Any? {
        fun elementType(type: KType, index: Int) = type.arguments.getOrNull(index)?.type

        fun freezeValue(cache: IdentityHashMap<Any, Any?>, value: Any?, type: KType?): Any? {
            when {
                value == null -> return null
                // Arrays stay mutable and cannot be snapshotted, so they are rejected.
                value.javaClass.isArray -> error("Retained results must not contain arrays, use List instead of ${value.javaClass.simpleName}")
                value is Bundle -> error("Retained results must not contain Bundle, retain its values instead.")
                value is Reference<*> || value is AtomicReference<*> || value is AtomicReferenceArray<*> || value is ThreadLocal<*> -> error(
                    "Retained results must not contain ${value.javaClass.simpleName}, retain the referenced value instead."
                )
            }
            // javaObjectType maps primitive classifiers to their boxed classes, so the isInstance
            // check below works for them.
            val declaredType = (type?.classifier as? KClass<*>)?.javaObjectType
            // Values that are not collections are kept as they are. A plain Iterable is only
            // snapshotted when the declared type is exactly Iterable.
            if (value !is Collection<*> && value !is Map<*, *> && (value !is Iterable<*> || declaredType != Iterable::class.java)) return value
            cache[value]?.let { return it }
            // Element types are passed down only when the declared classifier is a standard
            // collection type. Otherwise nested elements are frozen without type information.
            val snapshotType = type?.takeIf { declaredType in snapshotTypes }
            val frozen: Any?
            when (value) {
                is Map<*, *> -> {
                    // The wrapper is registered in the cache before the map is filled. A map that
                    // reaches itself, or a value shared in several places, then resolves to this
                    // one snapshot instead of recursing forever. The unmodifiable view shows
                    // entries added to result later.
                    val result = LinkedHashMap<Any?, Any?>(value.size)
                    frozen = Collections.unmodifiableMap(result)
                    cache[value] = frozen
                    value.forEach { (key, item) ->
                        result[freezeValue(cache, key, snapshotType?.let { elementType(it, 0) })] =
                            freezeValue(cache, item, snapshotType?.let { elementType(it, 1) })
                    }
                }

                is Set<*> -> {
                    val result = LinkedHashSet<Any?>(value.size)
                    frozen = Collections.unmodifiableSet(result)
                    cache[value] = frozen
                    value.forEach { result += freezeValue(cache, it, snapshotType?.let { type -> elementType(type, 0) }) }
                }

                else -> {
                    val result = mutableListOf<Any?>()
                    frozen = Collections.unmodifiableList(result)
                    cache[value] = frozen
                    (value as Iterable<*>).forEach { result += freezeValue(cache, it, snapshotType?.let { type -> elementType(type, 0) }) }
                }
            }
            // The snapshot is an unmodifiable List, Set or Map. A value declared as a concrete
            // class such as ArrayList fails here, because the snapshot is not an instance of it.
            if (declaredType != null && !declaredType.isInstance(frozen)) {
                error("Retained ${value.javaClass.simpleName} is kept as a read-only snapshot, declare it as List, Set, Map, Collection or Iterable instead of ${declaredType.simpleName}")
            }
            return frozen
        }

        return freezeValue(IdentityHashMap(), value, type)
    }

    /** Builds a stable string for this type, or null if the type has no qualified name. */
    private fun KType.toCacheType(): String? {
        val type = classifier as? KClass<*> ?: return null
        val name = type.qualifiedName ?: return null
        val arguments = arguments.map { projection ->
            val argumentType = projection.type ?: return@map "*"
            // If any type argument has no qualified name, the whole type gets no cache key.
            val cacheType = argumentType.toCacheType() ?: return null
            "${projection.variance}:${cacheType.length}:$cacheType"
        }
        return buildString {
            // Every name and argument is prefixed with its length, so nested strings stay
            // unambiguous. For example, non-null String with no arguments becomes
            // "1:13:kotlin.String!<0:>".
            append("1:").append(name.length).append(':').append(name)
            append(if (isMarkedNullable) '?' else '!')
            append('<').append(arguments.size).append(':')
            arguments.forEach { append(it.length).append(':').append(it) }
            append('>')
        }
    }

    private data class Slot(val scope: String, val key: String)

    private data class SavedResult(val slot: Slot, val type: String, val value: Any?) {

        companion object : ModuleStateSpec<SavedResult> {

            /**
             * The field order must match decode: scope, key, type, then the value, which may be
             * null.
             */
            override fun encode(state: SavedResult) = arrayOf(state.slot.scope, state.slot.key, state.type, state.value)

            override fun decode(encoded: Any?): SavedResult {
                val data = encoded as? Array<*> ?: error("Invalid retained value state.")
                // Exactly four elements are required, and the first three must be strings.
                check(data.size == 4 && data[0] is String && data[1] is String && data[2] is String) { "Invalid retained value state." }
                return SavedResult(
                    slot = Slot(
                        scope = data[0] as String,
                        key = data[1] as String
                    ),
                    type = data[2] as String,
                    value = data[3]
                )
            }
        }
    }

    /**
     * The constants of [RetainedValuesStore].
     *
     * [RetainedValuesStore] 的常量对象。
     */
    companion object {

        /**
         * The reload id used by retained result values.
         *
         * 缓存结果值使用的重载标识。
         */
        const val RELOAD_ID = "retained-values-store"

        private val snapshotTypes = setOf(
            Iterable::class.java, Collection::class.java, List::class.java,
            Set::class.java, Map::class.java
        )
    }
}
