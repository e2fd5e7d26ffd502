/*
 * Hooks method e(ViewGroup) of m02.a so that some cards are dropped from the browser's search
 * landing page before that method runs. The hook is installed only when both classes load and the
 * history item class has a field of type SearchHistoryCard. Before e runs, every entry of the
 * instance's sparse array in field a becomes a Card made of its key, class name and decoration
 * class name. The policy picks which keys to remove, and the landing views are then cleaned. The
 * host is then observed so that later layouts are cleaned as well.
 */
package com.elrino.luckytool.hook.scopes.browser

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.extension.kavaref.hook
import com.torsazo.yukihookapi.extension.kavaref.toClassOrNull
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker
import com.torsazo.yukihookapi.hook.log.YLog
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class BrowserSearchLanding : YukiBaseHooker() {

    /**
     * Ensures that only the first failure for this hooker is logged.
     */
    private var reportedFailure = false
    /**
     * Used as a weakly held set, so observed hosts can still be garbage collected.
     */
    private val observed = WeakHashMap<View, Boolean>()

    override fun onHook() {
        val hostClass = "m02.a".toClassOrNull() ?: return
        val historyCard = BrowserSearchLandingPolicy.HISTORY_ITEM.toClassOrNull() ?: return
        // Only hook builds whose history card item still holds a SearchHistoryCard
        val historyField = historyCard.declaredFields.firstOrNull {
            it.type.name == "com.heytap.browser.search.suggest.card.viewholder.SearchHistoryCard"
        } ?: return

        hostClass.resolve().method {
            name = "e"
            parameters(ViewGroup::class)
        }.first().hook {
            before {
                runCatching {
                    val host = firstArg().typed as ViewGroup? ?: return@runCatching
                    val landing = BrowserSearchLandingViews.resolve(host) ?: return@runCatching
                    val hostCards = hostClass.getDeclaredField("a").apply { isAccessible = true }
                        .get(instance) as? SparseArray<Any> ?: return@runCatching
                    // A null decoration makes the !! throw, which aborts the whole pass before any
                    // key is removed.
                    val cards = (0 until hostCards.size()).map { index ->
                        val card = hostCards.valueAt(index)
                        val decoration = card.javaClass.getMethod("f").invoke(card)
                        BrowserSearchLandingPolicy.Card(
                            hostCards.keyAt(index),
                            card.javaClass.name,
                            decoration!!.javaClass.name,
                        )
                    }
                    // A null result from the policy leaves every card and view untouched.
                    val keys = BrowserSearchLandingPolicy.removableKeys(cards) ?: return@runCatching
                    keys.forEach(hostCards::remove)
                    BrowserSearchLandingViews.clean(landing)
                    observe(host)
                }.onFailure { throwable ->
                    if (!reportedFailure) {
                        reportedFailure = true
                        YLog.error("Reborn: search landing mapping unavailable; keeping native page", throwable)
                    }
                }
            }
        }
    }

    private fun observe(host: ViewGroup) {
        // put returns the previous value, so a host seen before gets no second set of listeners.
        if (observed.put(host, true) != null) return
        val reference = WeakReference(host)
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            reference.get()?.let { view ->
                BrowserSearchLandingViews.resolve(view)?.let(BrowserSearchLandingViews::clean)
            }
        }
        host.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // On attach the layout listener is removed and added again, so it sits on the current tree
        // observer exactly once. On detach it is removed only while that observer is alive.
        host.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                view.viewTreeObserver.addOnGlobalLayoutListener(listener)
                BrowserSearchLandingViews.resolve(view)?.let(BrowserSearchLandingViews::clean)
            }

            override fun onViewDetachedFromWindow(view: View) {
                if (view.viewTreeObserver.isAlive) view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        })
    }
}
