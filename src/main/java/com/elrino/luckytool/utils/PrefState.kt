package com.elrino.luckytool.utils

import android.content.Context
import android.content.SharedPreferences
import com.torsazo.yukihookapi.runtime.YukiHookBridge
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 一个 SharedPreferences 文件的可观察视图：按键取值，或取随写入更新的 [StateFlow]。
 * 每个文件名一个实例（[of]），页面的偏好项、搜索与对话框共用它。
 * 任何写入（本类的 [set]，或直接写同一文件的代码）都会刷新对应键的 flow 并推进 [revision]。
 */
class PrefState private constructor(private val prefs: SharedPreferences) {

    /** One watched key: its flow and how to read it again. */
    private class Watch(val key: String, val read: () -> Any?, val flow: MutableStateFlow<Any?>)

    private val watches = HashMap<String, Watch>()

    private val _revision = MutableStateFlow(0)

    /** 文件的修订号：每次有键变化加 1。 */
    val revision: StateFlow<Int> = _revision.asStateFlow()

    /**
     * Held here because SharedPreferences keeps its listeners only weakly. A null key means the
     * whole file was cleared, so every watched key is read again.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> changed(key) }

    init {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    private fun changed(key: String?) {
        val hit = synchronized(watches) { watches.values.filter { key == null || it.key == key } }
        hit.forEach { it.flow.value = it.read() }
        _revision.value += 1
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> watch(kind: String, key: String, default: Any?, read: () -> T): StateFlow<T> =
        synchronized(watches) {
            // Keyed by type, key and default, so two readers of one key with different defaults
            // each see their own fallback.
            watches.getOrPut("$kind:$key:$default") { Watch(key, read, MutableStateFlow(read())) }.flow
        } as StateFlow<T>

    fun booleanFlow(key: String, default: Boolean = false): StateFlow<Boolean> =
        watch("b", key, default) { prefs.getBoolean(key, default) }

    fun stringFlow(key: String, default: String = ""): StateFlow<String> =
        watch("s", key, default) { prefs.getString(key, default) ?: default }

    fun intFlow(key: String, default: Int = 0): StateFlow<Int> =
        watch("i", key, default) { prefs.getInt(key, default) }

    fun stringSetFlow(key: String, default: Set<String> = emptySet()): StateFlow<Set<String>> =
        watch("ss", key, default) { prefs.getStringSet(key, default)?.toSet() ?: default }

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

    fun getString(key: String, default: String? = null): String? = prefs.getString(key, default)

    /**
     * 写入一个值（Boolean / Int / Long / Float / String / Set<String>），其它类型抛 IllegalArgumentException。
     * 写入后立即刷新该键的 flow，不等监听回调（它在主线程稍后才到）。
     */
    fun set(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            is Set<*> -> editor.putStringSet(key, value.map { it.toString() }.toSet())
            else -> throw IllegalArgumentException("Unsupported value for $key: ${value::class.java.name}")
        }
        editor.apply()
        changed(key)
    }

    companion object {
        private val instances = HashMap<String, PrefState>()

        /**
         * The module's preferences file [name], through the framework's remote preferences when a framework
         * service is connected (so the hooked apps read what the pages write), else the app's own file.
         */
        fun prefs(context: Context, name: String): SharedPreferences =
            YukiHookBridge.preferences(hostEnvironment = false).open(context.applicationContext, context.packageName, name)

        /** 文件 [name] 的共用实例（见 [prefs]）。 */
        fun of(context: Context, name: String): PrefState {
            val prefs = prefs(context, name)
            return synchronized(instances) {
                // A new SharedPreferences object for the same name (a new process context, e.g.
                // each Robolectric test) gets a new state instead of the stale one.
                instances[name]?.takeIf { it.prefs === prefs } ?: PrefState(prefs).also { instances[name] = it }
            }
        }
    }
}
