/*
 * Makes the com.heytap.browser UI hide some views by hooking Activity.onWindowFocusChanged, where
 * each window's decor view gets a global-layout listener that reruns clean after every layout.
 * clean walks the view tree, hides or cleans views matched by BrowserMineRules and collects every
 * visible TextView. When hideBottom is set, it then shrinks the bottom navigation bar from five
 * tabs to three. With hideMine set, hookNativeProfile also hooks the profile view's attach and two
 * account-info setters so BrowserProfileViews runs as those views change. Both listener paths
 * share the observed map, which holds one listener per view until that view detaches.
 */
package com.elrino.luckytool.hook.scopes.browser

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.extension.kavaref.hook
import com.torsazo.yukihookapi.extension.kavaref.toClassOrNull
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker
import com.torsazo.yukihookapi.hook.log.YLog
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class BrowserUiCleanup(
    private val hideMine: Boolean,
    private val hideBottom: Boolean
) : YukiBaseHooker() {
    /**
     * Weak keys let detached views be collected, and the containsKey checks stop a second listener
     * being added when focus changes again.
     */
    private val observed = WeakHashMap<View, ViewTreeObserver.OnGlobalLayoutListener>()
    /**
     * Guards against re-entry: hiding views or changing layout params inside clean can cause
     * another global layout, and this flag makes that nested call return at once.
     */
    private var inLayout = false

    override fun onHook() {
        if (hideMine) hookNativeProfile()
        Activity::class.resolve()
            .firstMethod {
                name = "onWindowFocusChanged"
                parameters(Boolean::class)
            }
            .hook {
                after {
                    val activity = instance as? Activity ?: return@after
                    if (activity.packageName != "com.heytap.browser") return@after
                    val root = activity.window?.decorView ?: return@after
                    if (!observed.containsKey(root)) {
                        val ref = WeakReference(root)
                        // The listener reaches the root only through a WeakReference, so the
                        // listener stored as a map value does not keep its own key alive.
                        val listener = ViewTreeObserver.OnGlobalLayoutListener {
                            ref.get()?.let(::clean)
                        }
                        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
                        observed[root] = listener
                        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {}
                            override fun onViewDetachedFromWindow(v: View) {
                                // Removing a listener from a dead observer throws
                                // IllegalStateException, so the call is made only while the
                                // observer is alive.
                                if (v.viewTreeObserver.isAlive) v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                                observed.remove(v)
                                v.removeOnAttachStateChangeListener(this)
                            }
                        })
                    }
                    // Runs one pass right away on the next message, for focus changes that bring
                    // no new layout.
                    root.post { clean(root) }
                }
            }
    }

    private fun clean(root: View) {
        // A zero-size root has not been laid out yet, so the bottom test and the quarter-height
        // limit would mean nothing.
        if (inLayout || root.width == 0 || root.height == 0) return
        inLayout = true
        try {
            val labels = ArrayList<TextView>()
            walk(root, 0, labels)
            if (hideBottom) removeBottomNav(root, labels)
        } catch (e: Exception) {
            YLog.error("Reborn: browser view cleanup skipped", e)
        } finally {
            inLayout = false
        }
    }

    private fun walk(view: View, depth: Int, labels: MutableList<TextView>) {
        // Stops 35 levels down, and skips invisible subtrees whole, so labels of tabs that are
        // already GONE are never collected.
        if (depth > 35 || view.visibility != View.VISIBLE) return
        if (hideMine && BrowserMineRules.isBookshelf(view.javaClass.name) && isInProfile(view)) {
            view.visibility = View.GONE
            return
        }
        if (hideMine && BrowserMineRules.isAccountInfo(view.javaClass.name)) BrowserProfileViews.cleanAccountInfo(view)
        if (view is TextView) labels += view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1, labels)
        }
    }

    private fun removeBottomNav(root: View, labels: List<TextView>) {
        // Matches trimmed text exactly and requires the label to sit in the lowest 27% of the
        // root. The first match in walk order wins.
        fun label(text: String) = labels.firstOrNull { it.text?.toString()?.trim() == text && isAtBottom(it, root) }
        val home = label("首页") ?: return
        val search = label("搜索+") ?: return
        val mine = label("我的") ?: return
        // For example, a root 2400 px high limits the bar to 600 px.
        val maxHeight = root.height / 4
        // The bottom bar is the lowest wide, short ancestor holding all three fixed tabs
        val nav = ancestors(home).firstOrNull {
            it is ViewGroup && it.height in 1..maxHeight && it.width >= root.width / 2 &&
                isDescendant(search, it) && isDescendant(mine, it)
        } as? ViewGroup ?: return
        val removed = ArrayList<View>()
        listOf("视频", "小说").forEach { item ->
            val child = label(item)?.let { found ->
                if (!isDescendant(found, nav)) return@forEach
                // Takes the direct child of nav that holds the label: the last ancestor before nav
                // is reached.
                ancestors(found).takeWhile { it != nav }.lastOrNull()
            } ?: return@forEach
            // Only visible direct children are hidden. On later passes the hidden tabs are skipped
            // by walk, so removed stays empty and the relayout below is not repeated.
            if (child.parent == nav && child.visibility == View.VISIBLE) {
                child.visibility = View.GONE
                removed += child
            }
        }
        // The relayout happens only when both tabs were hidden in this pass and the bar is a
        // horizontal LinearLayout of exactly five children.
        if (removed.size != 2 || nav !is LinearLayout || nav.orientation != LinearLayout.HORIZONTAL ||
            nav.childCount != 5
        ) return

        // Spread the remaining tabs evenly across the bar
        val visibleChildren = (0 until nav.childCount).map { nav.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
        if (visibleChildren.size != 3 || visibleChildren.any { it.layoutParams !is LinearLayout.LayoutParams }) return
        // Zero width and weight 1 for each tab split the bar into thirds. A 1080 px bar gives 360
        // px per tab.
        nav.weightSum = 3f
        visibleChildren.forEach { child ->
            (child.layoutParams as LinearLayout.LayoutParams).apply {
                width = 0
                weight = 1f
                child.layoutParams = this
            }
        }
    }

    private fun isAtBottom(view: View, root: View): Boolean {
        // Both y values are screen positions, so their difference is relative to the root. With
        // the root at y 0 and 2400 px high, a label counts as bottom only below 1752 px.
        val viewY = IntArray(2).also(view::getLocationOnScreen)[1]
        val rootY = IntArray(2).also(root::getLocationOnScreen)[1]
        return viewY - rootY > root.height * 0.73f
    }

    private fun isInProfile(view: View): Boolean = ancestors(view).any { BrowserMineRules.isProfile(it.javaClass.name) }

    private fun hookNativeProfile() {
        // toClassOrNull yields null when the class is missing, which skips the hook. runCatching
        // logs the error if the method lookup throws.
        val profile = "com.heytap.browser.usercenter.my.MyProfileView".toClassOrNull()
        runCatching {
            profile?.resolve()?.firstMethod { name = "onAttachedToWindow"; parameters() }?.hook {
                after {
                    val view = instance as? View ?: return@after
                    BrowserProfileViews.cleanProfile(view)
                    observeProfile(view)
                }
            }
        }.onFailure { YLog.error("Reborn: profile attachment hook mismatch", it) }
        val account = BrowserMineRules.ACCOUNT_INFO_BASE.toClassOrNull()
        // Each pair gives a setter name and its parameter types. Hooking after the call lets
        // cleanup see the view the setter has just changed.
        listOf("setSignBtnText" to arrayOf<Any>(String::class, Boolean::class), "setShowSignButton" to arrayOf<Any>(Boolean::class)).forEach { (name, args) ->
            runCatching {
                account?.resolve()?.firstMethod { this.name = name; parameters(*args) }?.hook {
                    after { (instance as? View)?.let(BrowserProfileViews::cleanAccountInfo) }
                }
            }.onFailure { YLog.error("Reborn: profile cash setter hook mismatch: $name", it) }
        }
    }

    private fun observeProfile(profile: View) {
        // Uses the same one-listener-per-view guard and detach cleanup as the decor-view path.
        if (observed.containsKey(profile)) return
        val ref = WeakReference(profile)
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            ref.get()?.let(BrowserProfileViews::cleanProfile)
        }
        observed[profile] = listener
        profile.viewTreeObserver.addOnGlobalLayoutListener(listener)
        profile.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                if (v.viewTreeObserver.isAlive) {
                    v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                }
                observed.remove(v)
                v.removeOnAttachStateChangeListener(this)
            }
        })
    }

    /**
     * The sequence starts with the view itself, so isDescendant(v, v) is true and ancestors(home)
     * can match home.
     */
    private fun ancestors(view: View): Sequence<View> = generateSequence(view) { it.parent as? View }
    private fun isDescendant(child: View, ancestor: View) = ancestors(child).any { it === ancestor }
    private fun dp(v: View, value: Int) = (value * v.resources.displayMetrics.density + .5f).toInt()
}
