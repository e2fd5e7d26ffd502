/*
 * Hooks the browser's pager tab view so that tabs whose binder key matches one of the configured
 * engines, written as "reborn_" plus its id, show an icon loaded for that engine. Before method d
 * runs, any earlier binding on the view is dropped and, for a matched engine, tab icons are
 * switched on and the icon container is created if it is missing. After method f runs, the view is
 * either unbound or bound to the engine, which registers an attach listener and requests the icon.
 * The loader, bindings and listeners live in the companion object, so every hooker instance shares
 * them. Each icon delivery checks the binding token and the holder's current key, so a recycled
 * view never shows another engine's icon.
 */
package com.elrino.luckytool.hook.scopes.browser

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.extension.kavaref.hook
import com.torsazo.yukihookapi.extension.kavaref.toClassOrNull
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker
import com.torsazo.yukihookapi.hook.log.YLog
import com.elrino.luckytool.hook.scopes.browser.RebornBrowserConfig.SearchEngine
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class BrowserSearchIcons(private val engines: List<SearchEngine>) : YukiBaseHooker() {

    /**
     * If two engines share an id, associateBy keeps the last one.
     */
    private val definitions = engines.associateBy { "reborn_${it.id}" }

    override fun onHook() {
        // If either class is missing from the host app, no hook is installed.
        val pagerClass = "com.heytap.browser.ai.page.multi.ui.channel.PagerTabItemView".toClassOrNull() ?: return
        val binderClass = "com.heytap.browser.api.search.engine.c".toClassOrNull() ?: return
        // A failed lookup, such as first() finding no matching method, is logged, and the native
        // tab behavior is left as it is.
        try {
            pagerClass.resolve().method {
                name = "d"
                parameters(binderClass)
            }.first().hook {
                before {
                    val binder = firstArg().typed ?: return@before
                    val view = instance as? RelativeLayout ?: return@before
                    // Unbinding runs for every binder, matched or not, so a recycled view loses
                    // the listener it had for a previous engine.
                    unbind(view)
                    definition(binder) ?: return@before
                    // Make sure the tab has an icon container before the native binder runs
                    runCatching {
                        pagerClass.getMethod("setShouldDisplayTabIcon", java.lang.Boolean.TYPE).invoke(view, true)
                        val container = pagerClass.getDeclaredField("c").apply { isAccessible = true }
                        if (container.get(view) == null) {
                            pagerClass.getMethod("a", RelativeLayout::class.java).invoke(view, view)
                        }
                    }.onFailure { YLog.error("Reborn: search icon container unavailable", it) }
                }
            }
            pagerClass.resolve().method {
                name = "f"
                parameters(binderClass)
            }.first().hook {
                after {
                    val binder = firstArg().typed ?: return@after
                    val view = instance as? View ?: return@after
                    // An unmatched binder clears the binding, so an attach listener can't
                    // re-request an icon for an engine the view no longer shows.
                    val engine = definition(binder) ?: run {
                        unbind(view)
                        return@after
                    }
                    bind(view, engine)
                }
            }
        } catch (throwable: Throwable) {
            YLog.error("Reborn: search icon binder mapping unavailable", throwable)
        }
    }

    /**
     * Returns null when getKey is absent, the key isn't a String or it matches no definition;
     * runCatching turns any reflection error into null.
     */
    private fun definition(binder: Any): SearchEngine? = runCatching {
        val key = binder.javaClass.getMethod("getKey").invoke(binder) as? String
        key?.let(definitions::get)
    }.getOrNull()

    companion object {
        private val loader = BrowserSearchIconLoader()
        private val bindings = BrowserSearchIconBindings<View>()
        private val listeners = WeakHashMap<View, View.OnAttachStateChangeListener>()

        // Gives a native object an engine icon through its method E. If E is absent, nothing is
        // requested. The weak reference keeps the callback from holding the native object alive
        // after it is gone.
        fun seedNative(native: Any, engine: SearchEngine) {
            val ref = WeakReference(native)
            val adapter = runCatching { native.javaClass.getMethod("E", Bitmap::class.java) }.getOrNull() ?: return
            val bitmap = loader.request(BrowserSearchIconPolicy.origin(engine.urlTemplate), engine.label) { icon ->
                ref.get()?.let { runCatching { adapter.invoke(it, icon.bitmap) } }
            }.bitmap
            // The icon returned right away is applied now; the callback above applies any icon it
            // is later handed, if the object is still reachable.
            runCatching { adapter.invoke(native, bitmap) }
        }

        private fun unbind(view: View) {
            bindings.remove(view)
            listeners.remove(view)?.let(view::removeOnAttachStateChangeListener)
        }

        // Unbinding first keeps at most one attach listener per view; the token identifies this
        // particular binding.
        private fun bind(view: View, engine: SearchEngine) {
            unbind(view)
            val token = bindings.bind(view, BrowserSearchIconPolicy.origin(engine.urlTemplate), engine.label, "reborn_${engine.id}")
            val listener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(attached: View) {
                    // A view reattached after it was rebound to another engine fails this check
                    // and requests nothing.
                    if (bindings.current(attached, token)) request(attached, token)
                }

                override fun onViewDetachedFromWindow(detached: View) = Unit
            }
            listeners[view] = listener
            view.addOnAttachStateChangeListener(listener)
            request(view, token)
        }

        // The icon returned right away is applied at once, and the callback applies any icon
        // delivered later.
        private fun request(view: View, token: BrowserSearchIconBindings.Token) {
            val ref = WeakReference(view)
            val icon = loader.request(token.origin, token.label) {
                val current = ref.get() ?: return@request
                val key = runCatching {
                    // The holder key is read again at delivery time, because the view may have
                    // been rebound since the request.
                    val holder = current.javaClass.getDeclaredField("e").apply { isAccessible = true }.get(current)
                    holder?.javaClass?.getMethod("getKey")?.invoke(holder) as? String
                }.getOrNull()
                if (bindings.mayApply(current, token, current.isAttachedToWindow, key)) apply(current, token, it)
            }
            apply(view, token, icon)
        }

        // Returns silently unless the token is still current, the holder in field e has the
        // token's key and field c holds a View. Because runCatching is inline, each return leaves
        // apply itself.
        private fun apply(view: View, token: BrowserSearchIconBindings.Token, icon: BrowserSearchIconLoader.Icon) {
            if (!bindings.current(view, token)) return
            runCatching {
                val holder = view.javaClass.getDeclaredField("e").apply { isAccessible = true }.get(view) ?: return
                val key = holder.javaClass.getMethod("getKey").invoke(holder) as? String
                if (key != token.key) return
                val icons = view.javaClass.getDeclaredField("c").apply { isAccessible = true }.get(view) as? View ?: return
                icons.javaClass.getMethod("setImageURI", Uri::class.java, Any::class.java)
                    .invoke(icons, Uri.parse(icon.uri), null)
                icons.visibility = View.VISIBLE
            }
        }
    }
}
