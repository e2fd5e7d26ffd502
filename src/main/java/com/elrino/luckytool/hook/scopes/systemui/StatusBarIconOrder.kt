/*
 * Reorders SystemUI's status bar icons into user-chosen left and right zones around the clock and
 * notification anchors by hooking SystemUI classes at runtime. The icon list constructor hook
 * records the default slot order and sorts the slots, and the controller hooks capture the object
 * whose refresh method rebuilds the icons. The icon manager hook swaps its host group for a
 * ZoneIconGroup that sends child adds to attachChild. After the status bar inflates, applyZones
 * sorts slots, creates the segment LinearLayouts, moves each icon into its target group and places
 * the segments between the anchor views. Orders come from preferences and data channel updates,
 * always through normalizeOrders, and view work is posted to the main looper.
 */
package com.elrino.luckytool.hook.scopes.systemui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.kavaref.extension.makeAccessible
import com.torsazo.yukihookapi.extension.kavaref.hook
import com.torsazo.yukihookapi.extension.kavaref.toClassOrNull
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker
import com.torsazo.yukihookapi.hook.log.YLog
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * A single hooker instance, so every hook callback reads and writes the same fields below.
 */
object StatusBarIconOrder : YukiBaseHooker() {

    private const val STATUS_BAR_VIEW_CLASS = "com.android.systemui.statusbar.phone.PhoneStatusBarView"
    /**
     * When this preference is false, onHook returns before any hook is installed or any listener
     * registered.
     */
    private const val ENABLE_KEY = "statusbar_icon_order_enabled"
    /**
     * LEFT_KEY and RIGHT_KEY each serve as both a preference key and a data channel key, and each
     * value is a comma-separated list read by parseOrder.
     */
    private const val LEFT_KEY = "statusbar_icon_order_left"
    private const val RIGHT_KEY = "statusbar_icon_order_right"
    /**
     * The two anchor items name views in the status bar rather than icon slots, so they are kept
     * out of slot ranking and icon routing.
     */
    private const val CLOCK_ITEM = "clock"
    private const val NOTIFY_ITEM = "notifications"

    /**
     * Only the keys are read as a membership test, and the linked order makes normalizeOrders
     * handle the clock before notifications.
     */
    private val anchorViewIds = linkedMapOf(
        CLOCK_ITEM to "clock_for_fake",
        NOTIFY_ITEM to "status_bar_start_side_content_for_fake"
    )

    /**
     * Candidate class names are tried in order by classOrNull, and the first one that loads wins;
     * the two arrays below are used the same way.
     */
    private val iconListClassNames = arrayOf(
        "com.android.systemui.statusbar.phone.ui.StatusBarIconList",
        "com.android.systemui.statusbar.phone.StatusBarIconList"
    )
    private val iconControllerClassNames = arrayOf(
        "com.android.systemui.statusbar.phone.ui.StatusBarIconControllerImpl",
        "com.android.systemui.statusbar.phone.StatusBarIconControllerImpl"
    )
    private val iconManagerClassNames = arrayOf(
        "com.android.systemui.statusbar.phone.ui.DarkIconManager",
        "com.android.systemui.statusbar.phone.DarkIconManager"
    )

    /**
     * Holds the current left order; the default here holds until onHook or a later update replaces
     * it, and normalizeOrders reads it when an anchor is in neither list.
     */
    @Volatile
    private var leftOrder: List<String> = listOf(CLOCK_ITEM)

    @Volatile
    private var rightOrder: List<String> = emptyList()

    /**
     * Slot names in the order the icon list held them when first seen, used as the tie-break rank
     * for slots in neither user order.
     */
    @Volatile
    private var defaultOrder: List<String> = emptyList()

    /**
     * One entry is added each time an icon manager is constructed; entries are never removed.
     */
    private val zoneGroups = ArrayList<ZoneIconGroup>(2)
    /**
     * These four references are captured by the hooks, and most methods return early while the one
     * they need is still null.
     */
    private var iconController: Any? = null
    private var iconList: Any? = null
    private var statusIconsView: ViewGroup? = null
    private var statusBarView: View? = null

    /**
     * Up to three left segments (before, between and after at most two anchors) and two right
     * segments (one before each right anchor), created once by ensureGroups.
     */
    private val leftSegGroups = arrayOfNulls<LinearLayout>(3)
    private val rightSegGroups = arrayOfNulls<LinearLayout>(2)
    /**
     * Anchors found in the view tree on the last placeGroups call; segment numbers are counted
     * only over these.
     */
    @Volatile
    private var placedLeftAnchors: List<String> = emptyList()
    @Volatile
    private var placedRightAnchors: List<String> = emptyList()
    /**
     * The first index seen for each anchor inside the start-side container; it is written once per
     * anchor and used as a fallback base index.
     */
    private val anchorStartIndex = HashMap<String, Int>(2)
    private var clockParams: ViewGroup.LayoutParams? = null
    /**
     * While false, targetOf returns null, so every icon stays in its host group.
     */
    @Volatile
    private var zonesActive = false

    /**
     * Caches the public getSlot method per view class; a failed lookup caches nothing and is tried
     * again on the next call.
     */
    private val slotMethodCache = HashMap<Class<*>, Method>(8)
    /**
     * Looks up the protected ViewGroup method once; it stays null if the lookup fails, and callers
     * then fall back to removeView.
     */
    private val detachViewFromParentMethod by lazy {
        runCatching {
            ViewGroup::class.java.getDeclaredMethod(
                "detachViewFromParent",
                View::class.java
            ).also { it.makeAccessible() }
        }.getOrNull()
    }
    /**
     * Pairs with detachViewFromParent; moveChildInPlace needs both and returns false if either is
     * null.
     */
    private val attachViewToParentMethod by lazy {
        runCatching {
            ViewGroup::class.java.getDeclaredMethod(
                "attachViewToParent",
                View::class.java,
                Int::class.javaPrimitiveType,
                ViewGroup.LayoutParams::class.java
            ).also { it.makeAccessible() }
        }.getOrNull()
    }

    override fun onHook() {
        if (!preferences("ModulePrefs").getBoolean(ENABLE_KEY, false)) return
        // The startup orders are normalized with no pushed side, so an anchor in neither list ends
        // up on the left.
        val initialOrder = normalizeOrders(
            parseOrder(preferences("ModulePrefs").getString(LEFT_KEY, "")),
            parseOrder(preferences("ModulePrefs").getString(RIGHT_KEY, ""))
        )
        leftOrder = initialOrder.first
        rightOrder = initialOrder.second
        hookIconList()
        hookIconController()
        hookIconManager()
        hookStatusBarView()
        // A right-side update keeps the current left order and pushes RIGHT, so an anchor listed
        // on both sides ends up on the right.
        dataChannel.wait<String>(key = RIGHT_KEY) { value ->
            val normalized = normalizeOrders(leftOrder, parseOrder(value), PushSide.RIGHT)
            leftOrder = normalized.first
            rightOrder = normalized.second
            // Posted to the main looper because applyZones changes views; refresh asks the
            // controller to rebuild icons in the new order.
            Handler(Looper.getMainLooper()).post { applyZones(refresh = true) }
        }
        // A left-side update pushes LEFT, so an anchor missing from both lists goes to the right,
        // and one listed on both sides stays on the left.
        dataChannel.wait<String>(key = LEFT_KEY) { value ->
            val normalized = normalizeOrders(parseOrder(value), rightOrder, PushSide.LEFT)
            leftOrder = normalized.first
            rightOrder = normalized.second
            Handler(Looper.getMainLooper()).post { applyZones(refresh = true) }
        }
    }

    /**
     * Skips silently if neither icon list class loads.
     */
    private fun hookIconList() {
        val iconListClass = classOrNull(*iconListClassNames) ?: return
        iconListClass.resolve().apply {
            // The first one-argument constructor is hooked; after it runs, the instance is cached,
            // its slot names become the default order, and its slots are sorted at once without a
            // refresh.
            firstConstructor { parameterCount = 1 }.hook {
                after {
                    val list = instance
                    iconList = list
                    defaultOrder = list.namesOf()
                    applyOrder(list, refresh = false)
                }
            }
        }
    }

    /**
     * The controller reference is taken from a constructor with 8 to 11 parameters, overwritten on
     * each addIconGroup, and set from setIcon only when still null.
     */
    private fun hookIconController() {
        val iconControllerClass = classOrNull(*iconControllerClassNames) ?: return
        iconControllerClass.resolve().apply {
            firstConstructor { parameterCount { it in 8..11 } }.hook {
                after {
                    iconController = instance
                }
            }
            // These methods are looked up with OrNull variants, so a class without them only loses
            // that capture point.
            firstMethodOrNull { name = "addIconGroup" }?.hook {
                before {
                    iconController = instance
                }
            }
            firstMethodOrNull { name = "setIcon" }?.hook {
                before {
                    if (iconController == null) iconController = instance
                }
            }
        }
    }

    private fun hookIconManager() {
        val iconManagerClass = classOrNull(*iconManagerClassNames) ?: return
        iconManagerClass.resolve().apply {
            // Runs before the constructor, so the manager receives the ZoneIconGroup built around
            // the original group instead of the group itself.
            firstConstructor { parameterCount { it in 7..10 } }.hook {
                before {
                    // If the first argument is not a ViewGroup, the constructor runs unchanged and
                    // no zone group is recorded.
                    val hostGroup = args.getOrNull(0) as? ViewGroup ?: return@before
                    // The lambda sends each child add of the zone group to attachChild, which
                    // picks the real parent.
                    val zoneGroup = ZoneIconGroup(hostGroup.context, hostGroup) { child, index, params ->
                        attachChild(child, index, params)
                    }
                    zoneGroups.add(zoneGroup)
                    args[0] = zoneGroup
                }
            }
        }
    }

    private fun hookStatusBarView() {
        val statusBarViewClass = classOrNull(STATUS_BAR_VIEW_CLASS) ?: return
        statusBarViewClass.resolve()
            .firstMethod { name = "onFinishInflate" }
            .hook {
                after {
                    // Stores the inflated view, then applies zones at once without refresh,
                    // logging any failure instead of throwing.
                    statusBarView = instance as View
                    runCatching { applyZones(refresh = false) }
                        .onFailure { YLog.debug("StatusBarIconOrder: layout apply failed -> $it") }
                    // The second pass is posted so it runs after the current inflate call returns;
                    // it rereads the preferences, replacing any orders received so far, and
                    // applies with a refresh.
                    Handler(Looper.getMainLooper()).post {
                        val prefs = this@StatusBarIconOrder.preferences("ModulePrefs")
                        val startupOrder = normalizeOrders(parseOrder(prefs.getString(LEFT_KEY, "")), parseOrder(prefs.getString(RIGHT_KEY, "")))
                        leftOrder = startupOrder.first
                        rightOrder = startupOrder.second
                        YLog.debug("StatusBarIconOrder: startup apply left=$leftOrder right=$rightOrder")
                        runCatching { applyZones(refresh = true) }
                            .onFailure { YLog.debug("StatusBarIconOrder: startup apply failed -> $it") }
                    }
                }
            }
    }

    /**
     * Steps run in order: sort slots, create groups, move icons and place segments, then refresh
     * the controller. The slot sort skips its own refresh so that at most one refresh happens, at
     * the end.
     */
    private fun applyZones(refresh: Boolean) {
        runCatching {
            applyOrder(statusBarIconList = iconList, refresh = false)
            ensureGroups()
            reconcile()
            if (refresh) refreshIcons()
            // The structure dump is posted so the log reflects the state after the queued view
            // work.
            statusIconsView?.post { dumpStructure("applied(refresh=$refresh)") }
        }.onFailure { YLog.debug("StatusBarIconOrder: applyZones failed -> $it") }
    }

    /**
     * Finds statusIcons only inside system_icons; if either lookup fails, statusIconsView becomes
     * null and reconcile disables zoning.
     */
    private fun ensureGroups() {
        val view = statusBarView ?: return
        val system = view.findViewById<View>(view.idOf("system_icons"))
        statusIconsView = system?.findViewById(view.idOf("statusIcons"))
        // Segment groups are created only once and kept across calls, so placeSequence can find
        // them already in place.
        leftSegGroups.forEachIndexed { i, group ->
            if (group == null) leftSegGroups[i] = createZoneGroup(view.context)
        }
        rightSegGroups.forEachIndexed { i, group ->
            if (group == null) rightSegGroups[i] = createZoneGroup(view.context)
        }
    }

    /**
     * Segments wrap their width, fill the bar height and center their icons vertically.
     */
    private fun createZoneGroup(context: Context) =
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply { gravity = Gravity.CENTER_VERTICAL }
        }

    /**
     * Counts the placed left anchors that precede the slot in leftOrder. With leftOrder [wifi,
     * clock, battery, notifications, vpn] and both anchors placed, wifi gives 0, battery 1 and vpn
     * 2; a slot not in the list gives 0.
     */
    private fun leftSegmentOf(slot: String): Int {
        val index = leftOrder.indexOf(slot)
        if (index < 0) return 0
        var segment = 0
        for (i in 0 until index) if (leftOrder[i] in placedLeftAnchors) segment++
        return segment
    }

    /**
     * Returns false when the status bar view, the start-side container or the segment groups are
     * missing, and reconcile then undoes zoning.
     */
    private fun placeGroups(): Boolean {
        val view = statusBarView ?: return false
        val startOrigin = view.findViewById<ViewGroup>(view.idOf("status_bar_start_side_except_heads_up"))
            ?: return false
        if (leftSegGroups[0] == null) return false
        val systemIcons = view.findViewById<ViewGroup>(view.idOf("system_icons"))
        val statusIcons = statusIconsView
        val clockAnchor = view.findViewById<View>(view.idOf("clock_for_fake"))
        val notifAnchor = view.findViewById<View>(view.idOf("status_bar_start_side_content_for_fake"))
        if (clockAnchor != null && clockParams == null) {
            clockParams = clockAnchor.layoutParams
        }
        val anchors = HashMap<String, View>(2)
        clockAnchor?.let { anchors[CLOCK_ITEM] = it }
        notifAnchor?.let { anchors[NOTIFY_ITEM] = it }
        // Keeps only anchors whose views were found, in the user's order.
        val placedL = leftOrder.mapNotNull { slot -> anchors[slot]?.let { slot to it } }
        val placedR = rightOrder.mapNotNull { slot -> anchors[slot]?.let { slot to it } }
        placedLeftAnchors = placedL.map { it.first }
        // Right anchors count as placed only when both right containers exist; otherwise
        // rightSegmentOf counts none, and targetOf sends right-side slots back to statusIcons.
        placedRightAnchors = if (systemIcons != null && statusIcons != null) {
            placedR.map { it.first }
        } else emptyList()
        // An anchor's start index is recorded only while it is still a direct child of the
        // start-side container and not yet recorded.
        placedL.forEach { (slot, anchor) ->
            if (anchor.parent === startOrigin && slot !in anchorStartIndex) {
                anchorStartIndex[slot] = startOrigin.indexOfChild(anchor)
            }
        }

        // Segment groups alternate with the placed anchors: seg0, anchor0, seg1, anchor1, ...
        val leftSequence = ArrayList<View>(5)
        var i = 0
        // With both anchors placed, this builds seg0, clock, seg1, notifications, seg2 and stops
        // when placedL has no third entry; with none placed it holds only seg0.
        while (true) {
            leftSegGroups.getOrNull(i)?.let(leftSequence::add)
            val anchor = placedL.getOrNull(i)?.second ?: break
            leftSequence.add(anchor)
            i++
        }
        // Start where the first anchor sits now, less the views of the sequence an earlier apply
        // put before it. If it has moved away, use the smallest start-side index recorded for the
        // placed anchors. If none was recorded, start at 0.
        val baseIndex = placedL.firstOrNull()?.second?.takeIf { it.parent === startOrigin }?.let(startOrigin::indexOfChild)
            ?.let { it - placedBefore(startOrigin, leftSequence, it) }
            ?: placedL.mapNotNull { anchorStartIndex[it.first] }.minOrNull()
            ?: 0
        // Clamped because the recorded or computed index can exceed the current child count.
        placeSequence(startOrigin, leftSequence, baseIndex.coerceIn(0, startOrigin.childCount))

        if (systemIcons != null && statusIcons != null) {
            val rightSequence = ArrayList<View>(4)
            // With placedR [clock] the sequence is rseg0, clock; with no placed right anchors it
            // is empty and nothing moves.
            for (index in 0 until placedR.size) {
                rightSegGroups.getOrNull(index)?.let(rightSequence::add)
                rightSequence.add(placedR[index].second)
            }
            // The right sequence goes directly before statusIcons, so anything left in statusIcons
            // follows the last right anchor. The start is moved back past the sequence's views an
            // earlier apply already put there.
            val statusIndex = systemIcons.indexOfChild(statusIcons).let { if (it < 0) 0 else it }
            placeSequence(systemIcons, rightSequence, statusIndex - placedBefore(systemIcons, rightSequence, statusIndex))
        }

        // The left side uses one more segment than it has anchors, so with one anchor seg0 and
        // seg1 stay and seg2 is removed; the right side keeps exactly one segment per anchor.
        for (index in (placedL.size + 1) until leftSegGroups.size) detachViews(leftSegGroups[index])
        for (index in placedR.size until rightSegGroups.size) detachViews(rightSegGroups[index])
        return true
    }

    /**
     * Counts the views of [sequence] that already sit in [parent] before [index]. A repeated apply
     * starts that many places earlier, so the views keep their places.
     */
    private fun placedBefore(parent: ViewGroup, sequence: List<View>, index: Int) =
        sequence.count { parent.indexOfChild(it) in 0 until index }

    /**
     * Walks the sequence and puts each view at the next index, skipping any view already there.
     * Views in the same parent are moved in place, with removeView and addView as a fallback.
     * Views from elsewhere are removed from their old parent first. The next index is taken from
     * where the view actually landed, so later views follow it even after clamping.
     */
    private fun placeSequence(parent: ViewGroup, sequence: List<View>, startIndex: Int) {
        var index = startIndex.coerceIn(0, parent.childCount)
        for (view in sequence) {
            if (!isChildAt(parent, index, view)) {
                val oldParent = view.parent as? ViewGroup
                if (oldParent === parent) {
                    if (!moveChildInPlace(parent, view, index)) runCatching {
                        parent.removeView(view)
                        parent.addView(view, index.coerceIn(0, parent.childCount))
                    }.onFailure { YLog.debug("StatusBarIconOrder: move child failed -> $it") }
                } else {
                    oldParent?.removeView(view)
                    runCatching {
                        parent.addView(view, index.coerceIn(0, parent.childCount))
                    }.onFailure { YLog.debug("StatusBarIconOrder: attach child failed -> $it") }
                }
            }
            val actualIndex = parent.indexOfChild(view)
            index = if (actualIndex >= 0) actualIndex + 1 else index + 1
        }
    }

    /**
     * Tries the reflective detach first and returns on success; if that method is missing or
     * throws, it falls back to removeView with errors swallowed.
     */
    private fun detachQuietly(parent: ViewGroup, view: View) {
        detachViewFromParentMethod?.let {
            val result = runCatching { it.invoke(parent, view) }
            if (result.isSuccess) return
            result.onFailure { YLog.debug("StatusBarIconOrder: detachQuietly failed -> $it") }
        }
        runCatching { parent.removeView(view) }
    }

    /**
     * Moves a child within the same parent through the detach and attach pair instead of
     * removeView and addView. It returns false if either method is missing or a call throws, and
     * callers then use the ordinary remove and add path.
     */
    private fun moveChildInPlace(parent: ViewGroup, view: View, index: Int): Boolean {
        val result = runCatching {
            val detachMethod = detachViewFromParentMethod ?: return@runCatching false
            val attachMethod = attachViewToParentMethod ?: return@runCatching false
            detachMethod.invoke(parent, view)
            // The index is clamped after the detach because the child count has just dropped by
            // one.
            val safeIndex = index.coerceIn(0, parent.childCount)
            attachMethod.invoke(
                parent,
                view,
                safeIndex,
                view.layoutParams ?: ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // attachViewToParent makes no redraw request of its own, so layout and redraw are
            // requested here.
            parent.requestLayout()
            parent.invalidate()
            view.requestLayout()
            true
        }
        result.onFailure { YLog.debug("StatusBarIconOrder: moveChildInPlace failed -> $it") }
        return result.getOrDefault(false)
    }

    /**
     * An index outside the child range counts as not matching.
     */
    private fun isChildAt(parent: ViewGroup, index: Int, view: View) =
        index in 0 until parent.childCount && parent.getChildAt(index) === view

    /**
     * Only icons whose group is hosted in statusIcons and that now sit in another parent get their
     * horizontal translation cleared.
     */
    private fun resetHostIconTransform(group: ZoneIconGroup, view: View, parent: ViewGroup) {
        if (group.rightGroup === statusIconsView && parent !== statusIconsView) {
            view.translationX = 0f
        }
    }

    /**
     * Null entries and groups that already have no parent are skipped.
     */
    private fun detachViews(vararg groups: ViewGroup?) {
        for (group in groups) {
            if (group == null) continue
            (group.parent as? ViewGroup)?.removeView(group)
        }
    }

    /**
     * Returns null to mean the host group. This happens when zones are inactive, when the group is
     * not hosted in statusIcons, when the view has no slot name, or for anchor names and slots in
     * neither order. Left slots map to their segment, falling back to seg0.
     */
    private fun targetOf(group: ZoneIconGroup, child: View): ViewGroup? {
        if (!zonesActive) return null
        if (group.rightGroup !== statusIconsView) return null
        val slot = slotOf(child) ?: return null
        if (slot in anchorViewIds) return null
        return when {
            slot in leftOrder -> leftSegGroups.getOrNull(leftSegmentOf(slot)) ?: leftSegGroups[0]
            slot in rightOrder -> {
                // Only segments before a placed right anchor exist. With rightOrder [wifi, clock,
                // battery] and clock placed, wifi goes to rseg0 and battery gets segment 1, which
                // is not below 1, so it stays in statusIcons after the clock.
                val segment = rightSegmentOf(slot)
                if (segment < placedRightAnchors.size) rightSegGroups.getOrNull(segment) else null
            }
            else -> null
        }
    }

    /**
     * Mirrors leftSegmentOf over rightOrder and the placed right anchors; a slot not in rightOrder
     * gives 0.
     */
    private fun rightSegmentOf(slot: String): Int {
        val index = rightOrder.indexOf(slot)
        if (index < 0) return 0
        var segment = 0
        for (i in 0 until index) if (rightOrder[i] in placedRightAnchors) segment++
        return segment
    }

    /**
     * Zoning needs the segment groups, statusIcons and at least one zone group hosted in
     * statusIcons. Icons are moved into their targets before the segments are placed.
     */
    private fun reconcile() {
        val canZone = leftSegGroups[0] != null && statusIconsView != null &&
            zoneGroups.any { it.rightGroup === statusIconsView }
        zonesActive = canZone
        val placed = if (canZone) {
            zoneGroups.forEach(::reorderGroup)
            placeGroups()
        } else false
        // When zoning cannot run or placing fails, a second pass with zones off routes every icon
        // back to its host group, and then every segment group is removed from the bar.
        if (!placed) {
            zonesActive = false
            zoneGroups.forEach(::reorderGroup)
            detachViews(*leftSegGroups, *rightSegGroups)
        }
    }

    /**
     * Moves every child of one zone group into its target in two passes. The first pass takes this
     * group's children out of each target they do not belong to, and other views are left alone.
     * The second pass puts each wanted child at its index, counted from 0 in snapshot order, so
     * this group's icons lead each target.
     */
    private fun reorderGroup(group: ZoneIconGroup) {
        val targets = ArrayList<ViewGroup>(8).apply {
            add(group.rightGroup)
            leftSegGroups.forEach { it?.let(::add) }
            rightSegGroups.forEach { it?.let(::add) }
        }
        val assignment = HashMap<ViewGroup, MutableList<View>>(4)
        group.snapshot().forEach { child ->
            val target = targetOf(group, child) ?: group.rightGroup
            assignment.getOrPut(target) { ArrayList(4) }.add(child)
        }
        for (target in targets) {
            val wanted = assignment[target] ?: emptyList()
            for (child in childrenOf(target)) {
                // Detaching first clears stale children, so the indexes counted in the second pass
                // match the real positions.
                if (group.contains(child) && child !in wanted) detachQuietly(target, child)
            }
        }
        for (target in targets) {
            val wanted = assignment[target] ?: continue
            wanted.forEachIndexed { index, child ->
                if (!isChildAt(target, index, child)) {
                    val oldParent = child.parent as? ViewGroup
                    if (oldParent === target) {
                        if (!moveChildInPlace(target, child, index)) runCatching {
                            target.removeView(child)
                            target.addView(child, index.coerceIn(0, target.childCount), child.layoutParams)
                        }.onFailure { YLog.debug("StatusBarIconOrder: reorder move failed -> $it") }
                    } else {
                        // A child coming from another parent is detached from it quietly before it
                        // is added to the target.
                        oldParent?.let { detachQuietly(it, child) }
                        runCatching {
                            target.addView(child, index.coerceIn(0, target.childCount), child.layoutParams)
                        }.onFailure { YLog.debug("StatusBarIconOrder: reorder add failed -> $it") }
                    }
                    resetHostIconTransform(group, child, target)
                }
            }
        }
    }

    /**
     * Called by a zone group when it adds a child. The group's own position is turned into a
     * position within the chosen target. If no recorded group contains the child, the add is
     * dropped. If adding to the target throws, the child is appended to the host group.
     */
    private fun attachChild(child: View, virtualIndex: Int, params: ViewGroup.LayoutParams?) {
        val group = zoneGroups.firstOrNull { it.contains(child) } ?: return
        val target = targetOf(group, child) ?: group.rightGroup
        val actualIndex = indexWithin(group, virtualIndex, target)
        runCatching {
            target.addView(child, actualIndex.coerceIn(0, target.childCount), params ?: child.layoutParams)
            resetHostIconTransform(group, child, target)
        }.onFailure {
            YLog.debug("StatusBarIconOrder: attach icon failed -> $it")
            runCatching { group.rightGroup.addView(child, params ?: child.layoutParams) }
        }
    }

    /**
     * Counts the group's children before virtualIndex that route to the same target. With children
     * [a to seg0, b to host, c to seg0], adding c at index 2 gives 1 in seg0.
     */
    private fun indexWithin(group: ZoneIconGroup, virtualIndex: Int, target: ViewGroup): Int {
        val children = group.virtualChildren
        val bound = minOf(virtualIndex, children.size)
        var count = 0
        for (i in 0 until bound) if ((targetOf(group, children[i]) ?: group.rightGroup) === target) count++
        return count
    }

    private fun childrenOf(group: ViewGroup) =
        (0 until group.childCount).mapNotNull(group::getChildAt)

    /**
     * Uses the id's resource entry name, or the class simple name when there is no id or the
     * lookup throws.
     */
    private fun View.viewName(): String = runCatching {
        if (id != View.NO_ID) resources.getResourceEntryName(id) else javaClass.simpleName
    }.getOrElse { javaClass.simpleName }

    private fun childSummary(parent: ViewGroup?): String =
        if (parent == null) "null"
        else (0 until parent.childCount).joinToString(",") { parent.getChildAt(it).viewName() }

    /**
     * Logs the containers' children for debugging only; it returns early if either view is
     * missing, and slotless icons show as "?".
     */
    private fun dumpStructure(note: String) {
        runCatching {
            val statusIcons = statusIconsView ?: return
            val view = statusBarView ?: return
            val systemIcons = view.findViewById<ViewGroup>(view.idOf("system_icons"))
            val startSide = view.findViewById<ViewGroup>(view.idOf("status_bar_start_side_except_heads_up"))
            val statusIconSlots = (0 until statusIcons.childCount).joinToString(",") {
                statusIcons.getChildAt(it).let { child -> slotOf(child) ?: "?" }
            }
            YLog.debug(
                "StatusBarIconOrder: $note zonesActive=$zonesActive left=$leftOrder placedL=$placedLeftAnchors " +
                    "right=$rightOrder placedR=$placedRightAnchors startSide=[${childSummary(startSide)}] " +
                    "systemIcons=[${childSummary(systemIcons)}] statusIcons(w=${statusIcons.width},n=${statusIcons.childCount})=[$statusIconSlots]"
            )
        }.onFailure { YLog.debug("StatusBarIconOrder: dumpStructure failed -> $it") }
    }

    /**
     * Resolves an id name in the view's own package and returns 0 when no such id exists.
     */
    private fun View.idOf(name: String) =
        resources.getIdentifier(name, "id", context.packageName)

    /**
     * Returns null when the view has no public getSlot method or the call fails or gives a
     * non-String.
     */
    private fun slotOf(view: View): String? = runCatching {
        val clazz = view.javaClass
        slotMethodCache.getOrPut(clazz) { clazz.getMethod("getSlot") }.invoke(view) as? String
    }.getOrNull()

    @Suppress("UNCHECKED_CAST")
    private fun Any.slotsOf(): MutableList<Any?>? = runCatching {
        findField(javaClass, "mSlots")?.get(this) as? MutableList<Any?>
    }.getOrNull()

    private fun Any.slotName(): String? = runCatching {
        findField(javaClass, "mName")?.get(this) as? String
    }.getOrNull()

    /**
     * Walks from the class up through its superclasses and returns the first declared field with
     * that name, made accessible, or null.
     */
    private fun findField(clazz: Class<*>?, name: String): Field? {
        var current = clazz
        while (current != null) {
            val owner: Class<*> = current
            val field = runCatching {
                owner.getDeclaredField(name).also { it.makeAccessible() }
            }.getOrNull()
            if (field != null) return field
            current = owner.superclass
        }
        return null
    }

    /**
     * Like findField, but matches only methods with that name and no parameters.
     */
    private fun findMethod(clazz: Class<*>?, name: String): Method? {
        var current = clazz
        while (current != null) {
            val owner: Class<*> = current
            val method = runCatching {
                owner.declaredMethods
                    .firstOrNull { it.name == name && it.parameterCount == 0 }
                    ?.also { it.makeAccessible() }
            }.getOrNull()
            if (method != null) return method
            current = owner.superclass
        }
        return null
    }

    /**
     * Returns the first name that loads as a class, or null if none does.
     */
    private fun classOrNull(vararg names: String): Class<*>? {
        for (name in names) {
            val clazz = runCatching { name.toClassOrNull() }.getOrNull()
            if (clazz != null) return clazz
        }
        return null
    }

    /**
     * Sorts the icon list's slots in place. User-listed names come first in the user's order, and
     * the rest follow the default order. Names not in the default order go last.
     */
    private fun applyOrder(statusBarIconList: Any?, refresh: Boolean) {
        val list = statusBarIconList ?: ensureIconList() ?: return
        val slots = list.slotsOf() ?: return
        val preferredRank = HashMap<String, Int>(leftOrder.size + rightOrder.size)
        var nextRank = 0
        // Ranks run through the left list then the right list, skipping anchors. A repeated name
        // has its rank overwritten and does not advance the counter.
        for (name in leftOrder) if (name !in anchorViewIds && preferredRank.put(name, nextRank) == null) nextRank++
        for (name in rightOrder) if (name !in anchorViewIds && preferredRank.put(name, nextRank) == null) nextRank++
        val defaultRank = HashMap<String, Int>(defaultOrder.size).apply {
            defaultOrder.forEachIndexed { index, name -> put(name, index) }
        }
        // Slots whose name cannot be read compare as equal. The Int.MAX_VALUE gaps cannot overflow
        // because default ranks are never negative.
        slots.sortWith { left, right ->
            val leftName = left?.slotName() ?: return@sortWith 0
            val rightName = right?.slotName() ?: return@sortWith 0
            val leftPreferred = preferredRank[leftName]
            val rightPreferred = preferredRank[rightName]
            when {
                // A preferred slot always sorts before one that is not preferred.
                leftPreferred != null -> if (rightPreferred != null) leftPreferred - rightPreferred else -1
                rightPreferred != null -> 1
                else -> (defaultRank[leftName] ?: Int.MAX_VALUE) - (defaultRank[rightName] ?: Int.MAX_VALUE)
            }
        }
        if (refresh) refreshIcons()
    }

    /**
     * Asks the controller to rebuild its icons by calling refreshStatusBarIconList through
     * reflection. If that method is absent, it only logs a note.
     */
    private fun refreshIcons() {
        val controller = iconController ?: return
        val refresh = findMethod(controller.javaClass, "refreshStatusBarIconList") ?: run {
            YLog.debug("StatusBarIconOrder: refreshStatusBarIconList not found, restart SystemUI to apply")
            return
        }
        runCatching { refresh.invoke(controller) }
            .onFailure { YLog.debug("StatusBarIconOrder: refreshStatusBarIconList failed -> $it") }
    }

    /**
     * Returns the cached list, or else reads mStatusBarIconList from the controller and caches it.
     * The default order is set from it only if it is still empty.
     */
    private fun ensureIconList(): Any? {
        iconList?.let { return it }
        val controller = iconController ?: return null
        val list = runCatching {
            findField(controller.javaClass, "mStatusBarIconList")?.get(controller)
        }.getOrNull() ?: return null
        iconList = list
        if (defaultOrder.isEmpty()) defaultOrder = list.namesOf()
        return list
    }

    /**
     * Splits on commas, trims, drops blanks and duplicates, so " wifi, ,clock,wifi" gives [wifi,
     * clock], and null gives an empty list.
     */
    private fun parseOrder(value: String?) =
        value?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct().orEmpty()

    // Puts each anchor item (clock, notifications) into exactly one of the two sides.
    private fun normalizeOrders(
        leftOrder: List<String>,
        rightOrder: List<String>,
        pushed: PushSide = PushSide.NONE
    ): Pair<List<String>, List<String>> {
        // Non-anchor items keep their order, and anchors are put back one by one below.
        val left = leftOrder.filter { it !in anchorViewIds }.toMutableList()
        val right = rightOrder.filter { it !in anchorViewIds }.toMutableList()
        for (anchor in anchorViewIds.keys) {
            val inLeft = anchor in leftOrder
            val inRight = anchor in rightOrder
            // An anchor on both sides goes right only when the right side was pushed, and an
            // anchor only on the right goes right. An anchor on neither side goes right when the
            // left was pushed. With no push, it goes right only if the current right field has it
            // and the current left field does not; otherwise it goes left.
            val toLeft = when {
                inLeft -> !(inRight && pushed == PushSide.RIGHT)
                inRight -> false
                else -> pushed != PushSide.LEFT &&
                    !(pushed != PushSide.RIGHT && anchor in this.rightOrder && anchor !in this.leftOrder)
            }
            val target = if (toLeft) left else right
            if (anchor in target) continue

            val source = if (toLeft) leftOrder else rightOrder
            // The insert point is the number of target items that come before the anchor in its
            // source. Source [wifi, x, clock] with target [wifi, battery] gives 1. A missing
            // notifications anchor sent left goes last; any other missing anchor goes first.
            val index = when {
                anchor in source -> source.take(source.indexOf(anchor)).count { it in target }.coerceIn(0, target.size)
                toLeft && anchor == NOTIFY_ITEM -> target.size
                else -> 0
            }
            target.add(index, anchor)
        }
        return left to right
    }

    /**
     * Tells normalizeOrders which list came from the latest update.
     */
    private enum class PushSide { NONE, LEFT, RIGHT }

    /**
     * Slot names in the list's current order; entries without a readable name are dropped, and an
     * unreadable slot list gives an empty list.
     */
    private fun Any.namesOf(): List<String> =
        slotsOf()?.mapNotNull { it?.slotName() } ?: emptyList()
}
