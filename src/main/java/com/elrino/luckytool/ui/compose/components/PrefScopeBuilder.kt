/*
 * Collects preference rows declared through a small DSL and draws each one in the Miuix or the
 * Material 3 style, chosen per row from LocalUiMode. Each declaration method calls emit, which
 * appends a PrefEntry whose slot is its position in entries and whose render lambda is composed
 * later. beginBuild must clear the list before the declarations run again, and computeSegments
 * then marks runs of groupable rows. Keyed rows read their value from a flow of the shared
 * PrefState. On a user change they write it with state.set, forward it through sendValue when
 * notify is set, then call onChange, in that order. snapshotIndex turns rows that carry an index
 * key into search items, and highlightSlot tints the row whose slot matches.
 */
package com.elrino.luckytool.ui.compose.components

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItemColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.material.MaterialDropdownItem
import com.elrino.luckytool.ui.compose.components.material.MaterialItemContainer
import com.elrino.luckytool.ui.compose.components.material.MaterialListItem
import com.elrino.luckytool.ui.compose.components.material.MaterialSwitchItem
import com.elrino.luckytool.ui.compose.components.material.materialGroupColors
import com.elrino.luckytool.ui.compose.components.miuix.MiuixArrowItem
import com.elrino.luckytool.ui.compose.components.miuix.MiuixDropdownItem
import com.elrino.luckytool.ui.compose.components.miuix.MiuixListItem
import com.elrino.luckytool.ui.compose.components.miuix.MiuixPrefCategoryHeader
import com.elrino.luckytool.ui.compose.components.miuix.MiuixPrefTextDialog
import com.elrino.luckytool.ui.compose.components.miuix.MiuixSliderRow
import com.elrino.luckytool.ui.compose.components.miuix.MiuixSwitchItem
import com.elrino.luckytool.ui.compose.scopes.ScopePageRegistry
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.PrefState
import kotlin.math.roundToInt

/**
 * 偏好项 DSL 的构建器：每次声明项调用向 [entries] 追加一个 [PrefEntry]。
 * 键控项（[switch]/[list]/[slider]/[editText]）自行读取并写入 [state]，
 * 写值后在 notify 为 true 时经 [sendValue] 发送。
 */
class PrefScopeBuilder(internal val state: PrefState) {

    /** 构建好的有序声明项清单。 */
    internal val entries: ArrayList<PrefEntry> = ArrayList()

    /** 用于 [page] 的可达性判断；为 null 时按可达处理。 */
    internal var context: Context? = null

    /** 导航跳转回调（[page]），参数为目标与标题。 */
    internal var navigate: ((target: String, title: String) -> Unit)? = null

    /** 键控项写值后的发送回调（默认空实现）。 */
    internal var sendValue: (key: String, value: Any) -> Unit = { _, _ -> }

    /** 高亮槽位：非 null 时，对应槽位行使用高亮底色。 */
    internal val highlightSlot: MutableState<Int?> = mutableStateOf(null)

    /** 开始新一轮构建前清空 [entries]。 */
    fun beginBuild() {
        // Slots come from entries.size, so without this clear a second build would append
        // duplicates and number them after the old ones: for example, a second run of three rows
        // would get slots 3 to 5 instead of 0 to 2.
        entries.clear()
    }

    /** 由带搜索键的声明项生成搜索索引项。 */
    fun snapshotIndex(): List<PrefIndexItem> = entries.mapNotNull { entry ->
        entry.indexKey?.let { indexKey ->
            PrefIndexItem(indexKey, entry.indexTitle, entry.indexSummary, { true }, entry.slot, entry.pageTarget)
        }
    }

    /** 槽位高亮色：命中 [highlightSlot] 时渐变到 primaryContainer，否则为透明。 */
    @Composable
    internal fun highlightColor(slot: Int): Color {
        // Only a single slot can be lit at a time; a null highlightSlot matches no Int slot, so
        // every row stays transparent.
        val isHit = highlightSlot.value == slot
        // Reading highlightSlot.value inside a composable subscribes this row, so changing the
        // highlighted slot recomposes only the rows that read it.
        val target = if (isHit) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
        // The color animates rather than jumping, so a row fades in when it becomes the target and
        // fades back out when another slot (or null) is chosen.
        return animateColorAsState(target).value // 渐变到 primaryContainer / 退回透明
    }

    /** 声明项的 MD3 列表色：未高亮时用默认 [materialGroupColors]，高亮时传入高亮色。 */
    @Composable
    internal fun itemColors(slot: Int): ListItemColors =
        highlightColor(slot).let { if (it == Color.Transparent) materialGroupColors() else materialGroupColors(it) }

    /**
     * 追加一个声明项，其槽位为在 [entries] 中的序号。[itemKey] 为 null 时使用 `slot-<序号>`。
     * [indexKey] 非 null 时该项参与搜索索引（见 [snapshotIndex]）。[render] 接收该项的槽位。
     */
    private fun emit(
        itemKey: String?,
        indexKey: String?,
        indexTitle: String?,
        indexSummary: String?,
        pageTarget: String? = null,
        groupable: Boolean = true,
        bare: Boolean = false,
        groupBreak: Boolean = false,
        animate: Boolean = false,
        fillHeight: Boolean = false,
        render: @Composable (slot: Int) -> Unit
    ) {
        // The slot is taken before the append, so the first row is slot 0, the second slot 1, and
        // so on; it equals the index of the entry in the list.
        val slot = entries.size
        // With no itemKey the key becomes "slot-" plus the slot, e.g. "slot-2", so unkeyed rows
        // get distinct keys only within a single build. Keyed rows use their preference key, so
        // declaring the same key twice yields two entries sharing one key.
        entries += PrefEntry(
            slot,
            itemKey ?: "slot-$slot",
            indexKey,
            indexTitle,
            indexSummary,
            pageTarget,
            groupable,
            bare,
            groupBreak,
            animate,
            render,
            fillHeight
        )
    }

    /** 按 [PrefEntry.groupable] 把连续的可分组项划为一段，写入各项的 segIndex/segCount。 */
    internal fun computeSegments() {
        // Walks the list once. Each non-groupable row becomes its own one-row segment, and each
        // maximal run of consecutive groupable rows becomes one segment. Example with groupable
        // flags [true, true, false, true]: rows 0 and 1 get segIndex 0 and 1 with segCount 2, row
        // 2 gets 0 of 1, row 3 gets 0 of 1.
        var i = 0
        while (i < entries.size) {
            // A non-groupable row such as a category, a group break or a standalone custom row
            // always ends the current run, so the rows on either side land in separate segments.
            if (!entries[i].groupable) { entries[i].segIndex = 0; entries[i].segCount = 1; i++; continue }
            // Extends j to the last groupable row of the run; j stays at i when the next row is
            // not groupable or the list ends.
            var j = i; while (j + 1 < entries.size && entries[j + 1].groupable) j++
            val n = j - i + 1
            // segIndex counts from 0 within the run and segCount is the run length, so the first
            // row of a run has segIndex 0 and the last has segIndex segCount - 1.
            for (k in i..j) { entries[k].segIndex = k - i; entries[k].segCount = n }
            // Resumes just after the run, so each row is assigned exactly once.
            i = j + 1
        }
    }

    // ── 声明项 DSL ────────────────────────────────────────────────────────

    /** 显式断组：插入一个不可分组的 bare 项。 */
    fun group() {
        // Draws nothing; its only effect is a non-groupable row that splits the surrounding
        // groupable rows into two segments. groupBreak marks it apart from a category, which is
        // also bare and non-groupable.
        emit(null, null, null, null, groupable = false, bare = true, groupBreak = true) { _ -> }
    }

    /**
     * 分类标题：不可分组，自身把前后的项分隔开。
     * @param summary 标题下方的描述；为 null 时不显示。
     */
    fun category(title: String, summary: String? = null) {
        // 不可分组的 bare 项
        emit(null, null, null, null, groupable = false, bare = true) { _ ->
            if (LocalUiMode.current == UiMode.Miuix) {
                // Miuix mode draws the header through its own component; the summary is passed
                // through even when null.
                MiuixPrefCategoryHeader(title, summary, Modifier.fillMaxWidth())
            } else {
                // 标题（primary）+ 可选描述（onSurfaceVariant）小字。
                Column(Modifier.fillMaxWidth()) {
                    // The title uses the primary color with 16 dp start padding and 8 dp vertical
                    // padding, set apart from the item rows.
                    Text(
                        title,
                        Modifier.fillMaxWidth().padding(start = 16.dp).padding(vertical = 8.dp),
                        MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleSmall
                    )
                    // The description line is added only for a non-null summary; an empty string
                    // still adds a line with bottom padding.
                    if (summary != null) {
                        // Bottom padding sits only under the summary, since the title already has
                        // its own vertical padding.
                        Text(
                            summary,
                            Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
                            MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }

    /**
     * 开关：[key] 是持久化键（`Boolean`），[default] 为未写入时的默认值。
     * @param notify true 时写值后经 [sendValue] 发送；默认 false。
     * @param beforeApply 写前拦截：拿到待写值与 apply 回调，由调用方决定何时写入；null 时直接写。
     * @param isReferenceOnLongClick true 时长按该项以 Toast 显示 [summary] 作参考。
     */
    fun switch(
        key: String,
        title: String,
        summary: String? = null,
        default: Boolean = false,
        enabled: Boolean = true,
        notify: Boolean = false,
        leading: (@Composable () -> Unit)? = null,
        beforeApply: ((value: Boolean, apply: (Boolean) -> Unit) -> Unit)? = null,
        onChange: ((Boolean) -> Unit)? = null,
        isReferenceOnLongClick: Boolean = false
    ) {
        // The preference key doubles as item key and search key, and the title and summary feed
        // the search index.
        emit(key, indexKey = key, indexTitle = title, indexSummary = summary) { slot ->
            val checked by state.booleanFlow(key, default).collectAsStateWithLifecycle()
            // 写值：持久化，按需发送，再通知调用方。
            val apply: (Boolean) -> Unit = remember(key, notify, onChange) {
                { value: Boolean ->
                    state.set(key, value)
                    // sendValue is read when the lambda runs, not when it is remembered, so a
                    // callback assigned after composition is still used.
                    if (notify) sendValue(key, value)
                    // onChange runs after the write, so a caller reading the state inside it sees
                    // the new value.
                    onChange?.invoke(value)
                }
            }
            // 有拦截时先把待写值交给调用方，由其回调 apply 写入。
            val guarded = remember(beforeApply, apply) {
                // Without beforeApply the switch writes at once. With it, the interceptor receives
                // the new value and the apply function, and nothing is written until it calls
                // apply; if it never calls apply, the stored value and the displayed checked state
                // stay unchanged.
                beforeApply?.let { intercept -> { value: Boolean -> intercept(value, apply) } } ?: apply
            }
            // The context is captured during composition so the long-click lambda can show a Toast
            // outside composition.
            val toastContext = LocalContext.current
            // The long-click reference exists only when the flag is set and a summary is present;
            // otherwise null is passed and no long click is offered.
            val showReference = if (isReferenceOnLongClick && summary != null) {
                { Toast.makeText(toastContext, summary, Toast.LENGTH_LONG).show() }
            } else null
            // The mode is read per row at composition time, so switching LocalUiMode redraws these
            // rows in the other style.
            if (LocalUiMode.current == UiMode.Miuix) {
                // The checked value comes from the collected flow, so the switch follows the store
                // and does not flip by itself until apply writes.
                MiuixSwitchItem(
                    title, checked, guarded, summary = summary, enabled = enabled,
                    leadingIcon = leading, onLongClick = showReference
                )
            } else {
                // Material rows get 16 dp of horizontal inset here; the Miuix branch adds none.
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    // itemColors(slot) applies the search highlight tint on the Material path
                    // only.
                    MaterialSwitchItem(
                        title = title,
                        summary = summary,
                        materialColors = itemColors(slot),
                        isChecked = checked,
                        enabled = enabled,
                        preImage = leading,
                        onCheckedChange = guarded,
                        onLongClick = showReference
                    )
                }
            }
        }
    }

    /**
     * 列表（单选下拉）：[entries] 为各项展示名，[entryValues] 为对应取值，[default] 为未写入时的默认值。
     * [summary] 中的 `%s` 会被替换为当前选中项的展示名（无匹配时为当前值）。
     * @param notify true 时写值后经 [sendValue] 发送；默认 false。
     * @param hasReboot true 时在摘要末尾提示需重启作用域才生效。
     */
    fun list(
        key: String,
        title: String,
        entries: Array<String>,
        entryValues: Array<String>,
        default: String = "",
        summary: String? = null,
        leading: (@Composable () -> Unit)? = null,
        enabled: Boolean = true,
        notify: Boolean = false,
        onChange: ((String) -> Unit)? = null,
        hasReboot: Boolean = false
    ) {
        // The entries parameter shadows the builder's entries list inside this method, so entries
        // here means the display names.
        emit(key, indexKey = key, indexTitle = title, indexSummary = summary) { slot ->
            val value by state.stringFlow(key, default).collectAsStateWithLifecycle()
            // indexOf returns -1 when the stored value is not among entryValues, e.g. for a
            // default of "" that matches no option.
            val index = entryValues.indexOf(value)
            // With no match the raw stored value is shown instead of a label: values ["0","1"],
            // labels ["Off","On"] and a stored "1" give "On", while a stored "7" gives "7".
            val optionLabel = entries.getOrNull(index) ?: value

            // 以当前选项展示名替换 summary 中的 `%s`。
            val rebootHint = if (hasReboot) stringResource(R.string.need_restart_scope) else null
            // Example: summary "Mode: %s" with label "On" and hasReboot true gives "Mode: On"
            // followed by a newline and the restart hint. Every "%s" is replaced, not only the
            // first.
            val resolvedSummary = listOfNotNull(summary?.replace("%s", optionLabel), rebootHint)
                .joinToString("\n").ifEmpty { null }
            // With no summary and no reboot hint the list is empty and joins to "", which ifEmpty
            // turns into null so no summary line is drawn.
            val entryList = entries.toList()
            // An index past the end of entryValues is ignored, so a labels array longer than the
            // values array cannot write a value. The write, send and onChange order matches
            // switch.
            val onSelect: (Int) -> Unit = remember(entryValues, key, notify, onChange) {
                { i: Int -> entryValues.getOrNull(i)?.let { v -> state.set(key, v); if (notify) sendValue(key, v); onChange?.invoke(v) } }
            }
            // Both branches clamp -1 to 0, so an unmatched value shows the first option as
            // selected while the summary still shows the raw value.
            if (LocalUiMode.current == UiMode.Miuix) {
                // items are the labels; selecting position i stores entryValues[i], so the two
                // arrays are paired by position.
                MiuixDropdownItem(
                    title = title, items = entryList, selectedIndex = index.coerceAtLeast(0),
                    onSelectedIndexChange = onSelect, summary = resolvedSummary, enabled = enabled,
                    leadingIcon = leading
                )
            } else {
                // Material rows get 16 dp of horizontal inset, matching the other Material rows.
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    // Same labels, clamped index and select handler as the Miuix branch; only the
                    // colors add the highlight tint.
                    MaterialDropdownItem(
                        title = title, summary = resolvedSummary,
                        entries = entryList, materialColors = itemColors(slot), enabled = enabled,
                        preImage = leading, selectedIndex = index.coerceAtLeast(0),
                        onSelectedIndexChange = onSelect
                    )
                }
            }
        }
    }

    /**
     * 滑块：[valueRange] 为取值区间（含端点），[step] 为步长；[default] 为 null 时以区间起点为默认值。
     * 拖动只改本地值，松手才按 [step] 对齐写入并触发 [onChange]。
     * @param valueLabel 数值到展示文案的映射；为 null 时显示数字本身。
     * @param notify true 时写值后经 [sendValue] 发送；默认 false。
     */
    fun slider(
        key: String,
        title: String,
        valueRange: IntRange,
        step: Int = 1,
        default: Int? = null,
        summary: String? = null,
        valueLabel: ((Int) -> String)? = null,
        enabled: Boolean = true,
        notify: Boolean = false,
        onChange: ((Int) -> Unit)? = null
    ) {
        // A null default falls back to the first value of the range, so an unset key starts at the
        // low end.
        emit(key, indexKey = key, indexTitle = title, indexSummary = summary) { _ ->
            val current by state.intFlow(key, default ?: valueRange.first).collectAsStateWithLifecycle()
            // Both branches show the stored value clamped into the range, so a stored value
            // outside it is displayed at the nearest end but not rewritten until the user moves
            // the slider.
            if (LocalUiMode.current == UiMode.Miuix) {
                // 拖动中显示本地值（pendingValue），否则显示已存值；松手才按 step 对齐写入。
                val first = valueRange.first
                // IntRange.last is inclusive, so the slider track runs from first to last exactly.
                val last = valueRange.last
                // isDragging decides whether the row shows the local drag value or the stored one.
                var isDragging by remember { mutableStateOf(false) }
                // The initial 0f is never shown, because onValueChange sets pendingValue before it
                // sets isDragging.
                var pendingValue by remember { mutableFloatStateOf(0f) }
                // Clamped as a Float because the slider works in floats.
                val committed = current.coerceIn(first, last).toFloat()
                // While dragging, the shown number follows the finger; after release it reverts to
                // the stored value, which persist has just written.
                val shown = if (isDragging) pendingValue else committed
                // The label receives the rounded value, e.g. 37.4f becomes 37 before valueLabel is
                // applied.
                val displayValue = valueLabel?.invoke(shown.roundToInt()) ?: shown.roundToInt().toString()
                val vRange = first.toFloat()..last.toFloat()
                // steps counts the stops between the two ends: for 0..100 with step 10, 100 / 10 -
                // 1 = 9, which gives 11 positions 0, 10, …, 100. step is a divisor here and in
                // persist, so it must be non-zero.
                val vSteps = ((last - first) / step - 1).coerceAtLeast(0)

                // Runs only on release, so a drag produces a single write rather than one per
                // movement.
                fun persist(raw: Float) {
                    // Clearing the flag first makes the row fall back to the stored value on the
                    // next recomposition.
                    isDragging = false
                    // Rounds to the nearest multiple of step counted from first, then clamps.
                    // Example: range 0..100, step 10, raw 37.4 gives 3.74, rounded 4, times 10
                    // plus 0 = 40.
                    val snapped = (((raw - first) / step).roundToInt() * step + first).coerceIn(first, last)
                    // pendingValue is kept at the snapped value so a later release without
                    // movement writes the same number.
                    pendingValue = snapped.toFloat()
                    // The snapped Int is stored, never the raw float; send and onChange then
                    // follow in the same order as the other rows.
                    state.set(key, snapped)
                    if (notify) sendValue(key, snapped)
                    onChange?.invoke(snapped)
                }

                // steps and range are passed straight to the slider so its stops line up with the
                // values persist snaps to.
                MiuixSliderRow(
                    value = shown,
                    onValueChange = { isDragging = true; pendingValue = it },
                    title = title,
                    summary = summary,
                    displayValue = displayValue,
                    enabled = enabled,
                    valueRange = vRange,
                    steps = vSteps,
                    onValueChangeFinished = { persist(pendingValue) }
                )
            } else {
                // rememberSliderState uses these arguments only when the state is first created,
                // so later changes to current reach the slider only through the LaunchedEffect
                // below.
                val sliderState = rememberSliderState(
                    value = current.coerceIn(valueRange.first, valueRange.last).toFloat(),
                    steps = ((valueRange.last - valueRange.first) / step - 1).coerceAtLeast(0),
                    trackRange = valueRange.first.toFloat()..valueRange.last.toFloat()
                )
                // 已存值变化时同步到滑块。
                LaunchedEffect(current) {
                    // Reruns whenever the stored value changes, e.g. after the release handler
                    // writes or the store changes elsewhere, so the thumb follows the store.
                    sliderState.value = current.coerceIn(valueRange.first, valueRange.last).toFloat()
                }
                // The label follows the live thumb position while dragging, rounded to an Int.
                val shown = sliderState.value.roundToInt()
                // Material rows get 16 dp of horizontal inset, like the other Material rows.
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    // Unlike the other Material rows, this one does not use itemColors, so the
                    // search highlight tint is not applied here.
                    MaterialItemContainer(Modifier.fillMaxWidth()) {
                        // The title and current number share the top row, the optional summary
                        // follows, and the slider sits at the bottom.
                        Column(
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // SpaceBetween pushes the number to the right edge opposite the title.
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The title uses titleMedium, while the value and the summary use
                                // bodyMedium.
                                Text(title, style = MaterialTheme.typography.titleMedium)
                                Text(
                                    valueLabel?.invoke(shown) ?: shown.toString(),
                                    color = MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                            // With a null summary no text is added between the header row and the
                            // slider.
                            if (summary != null) {
                                Text(
                                    summary,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                            // The same snapping as the Miuix persist runs on release: the state is
                            // set to the snapped value, then the value is stored, sent when notify
                            // is set, and passed to onChange. Example: range 1..10, step 3, thumb
                            // at 5.2 gives (4.2 / 3) = 1.4, rounded 1, so 1 * 3 + 1 = 4.
                            Slider(
                                state = sliderState,
                                onValueChange = { v -> sliderState.value = v },
                                enabled = enabled,
                                onValueChangeFinished = {
                                    val first = valueRange.first
                                    val snapped = (((sliderState.value - first) / step).roundToInt() * step + first)
                                        .coerceIn(valueRange.first, valueRange.last)
                                    sliderState.value = snapped.toFloat()
                                    state.set(key, snapped)
                                    if (notify) sendValue(key, snapped)
                                    onChange?.invoke(snapped)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 文本编辑：点击打开输入对话框；确认时先经 [validate] 校验（返回非 null 为错误信息并阻止写入），
     * 通过后写入。当前值为空白时行内显示 [summary]。
     * @param keyboardType 输入键盘类型，默认 [KeyboardType.Text]。
     * @param maxLines 输入框最大行数；为 1 时单行。
     * @param notify true 时写值后经 [sendValue] 发送；默认 false。
     */
    fun editText(
        key: String,
        title: String,
        summary: String? = null,
        hint: String? = null,
        dialogMessage: String? = null,
        default: String = "",
        keyboardType: KeyboardType = KeyboardType.Text,
        enabled: Boolean = true,
        notify: Boolean = false,
        maxLines: Int = 1,
        validate: ((String) -> String?)? = null,
        onChange: ((String) -> Unit)? = null
    ) {
        // The slot is used only by the Material branch for highlight colors.
        emit(key, indexKey = key, indexTitle = title, indexSummary = summary) { slot ->
            val fromState by state.stringFlow(key, default).collectAsStateWithLifecycle()
            // Dialog visibility is kept per row, so each editText row has its own dialog.
            var showDialog by remember { mutableStateOf(false) }
            // A non-null errorMessage keeps the dialog open and is cleared on any edit or reopen.
            var errorMessage by remember { mutableStateOf<String?>(null) }
            // 当前值为空白时显示 summary（null 时为空串）。
            val summaryText = if (fromState.isBlank()) summary ?: "" else fromState
            // The two branches differ in where the draft lives: Miuix keeps it for the row's
            // lifetime and refills it on open, while Material creates it fresh each time the
            // dialog is shown.
            if (LocalUiMode.current == UiMode.Miuix) {
                // The initial value is read only once; the click handler below refills it from the
                // store every time the dialog opens, so edits left from a cancelled dialog are
                // discarded.
                var pendingValue by remember { mutableStateOf(fromState) }

                // Rebuilt only when keyboardType changes, so the dialog receives the same options
                // object across recompositions.
                val kbOptions = remember(keyboardType) { KeyboardOptions(keyboardType = keyboardType) }

                // 打开时预灌当前值。
                MiuixListItem(
                    title = title, summary = summaryText,
                    onClick = {
                        errorMessage = null
                        pendingValue = fromState
                        showDialog = true
                    },
                    enabled = enabled
                )

                // Any keystroke clears the previous validation error, so the error shows only
                // until the user edits.
                val onValueChange = remember { { v: String -> pendingValue = v; errorMessage = null } }
                // validate returns an error string to block the write and null to accept it. On
                // failure the dialog stays open with the message. On success it closes, then the
                // value is stored, sent when notify is set, and passed to onChange.
                val onSave = remember(validate, key, notify, onChange) { {
                    val err = validate?.invoke(pendingValue)
                    errorMessage = err
                    if (err == null) {
                        showDialog = false
                        state.set(key, pendingValue)
                        if (notify) sendValue(key, pendingValue)
                        onChange?.invoke(pendingValue)
                    }
                } }
                // Dismissing leaves the stored value untouched; the draft is overwritten on the
                // next open.
                val onDismiss = remember { { showDialog = false } }

                // An error, when present, takes the place of dialogMessage in the dialog;
                // otherwise dialogMessage is shown.
                MiuixPrefTextDialog(
                    show = showDialog,
                    title = title,
                    value = pendingValue,
                    onValueChange = onValueChange,
                    onConfirm = onSave,
                    onDismiss = onDismiss,
                    messageFallback = (errorMessage ?: dialogMessage),
                    placeholder = hint,
                    keyboardOptions = kbOptions,
                    maxLines = maxLines
                )
            } else {
                // Material rows get 16 dp of horizontal inset and the highlight colors through
                // itemColors.
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    // The click clears stale errors and only opens the dialog; the draft is seeded
                    // when the dialog enters composition.
                    MaterialListItem(
                        onClick = {
                            errorMessage = null
                            showDialog = true
                        },
                        enabled = enabled,
                        colors = itemColors(slot),
                        headlineContent = { Text(title) },
                        supportingContent = { Text(summaryText) }
                    )
                }
                // Because the draft below is remembered inside this if, it is forgotten when the
                // dialog closes and recreated from the current stored value on the next open.
                if (showDialog) {
                    // 打开时预灌当前值。
                    var pendingValue by remember { mutableStateOf(fromState) }
                    // Tapping outside or pressing back closes the dialog without writing, like the
                    // cancel button.
                    AlertDialog(
                        onDismissRequest = { showDialog = false },
                        confirmButton = {
                            TextButton(onClick = {
                                val err = validate?.invoke(pendingValue)
                                errorMessage = err
                                if (err == null) {
                                    // Reached only when validate is null or returned null; the
                                    // order close, store, send, onChange matches the Miuix branch.
                                    showDialog = false
                                    state.set(key, pendingValue)
                                    if (notify) sendValue(key, pendingValue)
                                    onChange?.invoke(pendingValue)
                                }
                            }) { Text(stringResource(android.R.string.ok)) }
                        },
                        dismissButton = {
                            TextButton(onClick = { showDialog = false }) { Text(stringResource(android.R.string.cancel)) }
                        },
                        title = { Text(title) },
                        text = {
                            Column {
                                // Nothing is drawn for a null or empty message.
                                if (!dialogMessage.isNullOrEmpty()) {
                                    // weight with fill = false lets a long message shrink and
                                    // scroll, so the text field below stays in view.
                                    Box(
                                        Modifier.weight(1f, fill = false).fillMaxWidth()
                                            .verticalScroll(rememberScrollState())
                                    ) {
                                        // dialogMessage is smart-cast to non-null by the
                                        // isNullOrEmpty check above.
                                        Text(
                                            dialogMessage,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                }
                                // The error, when present, appears as supporting text and turns
                                // the field to its error state; any edit clears it.
                                OutlinedTextField(
                                    value = pendingValue,
                                    onValueChange = {
                                        pendingValue = it; errorMessage = null
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    placeholder = hint?.let { { Text(it) } },
                                    supportingText = errorMessage?.let { { Text(it) } },
                                    isError = errorMessage != null, keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                                    singleLine = maxLines == 1,
                                    maxLines = maxLines
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * 导航跳转：点击后以 [target] 与 [title] 调用 [navigate]，并以 `page:<target>` 参与搜索索引。
     * 已注入 [context] 时，先经 [ScopePageRegistry.isPageReachable] 判断目标页（经 pageTargetMap 映射）
     * 是否可达，不可达则不添加此项；未注入时按可达处理。
     */
    fun page(title: String, target: String, summary: String? = null, enabled: Boolean = true) {
        // A context must be set before page is declared for the check to apply. An unreachable
        // target returns before emit, so the row uses no slot and does not appear in the search
        // index. A target missing from pageTargetMap is checked under its own name.
        context?.let { ctx ->
            if (!ScopePageRegistry.isPageReachable(ctx, ScopePageRegistry.pageTargetMap[target] ?: target)) return
        }
        // The item key and index key are both "page:" plus the target, and the target is recorded
        // as pageTarget for search results.
        emit("page:$target", "page:$target", title, summary, target) { slot ->
            if (LocalUiMode.current == UiMode.Miuix) {
                // With no navigate callback set, clicking the row does nothing.
                MiuixArrowItem(
                    title = title, summary = summary,
                    onClick = { navigate?.invoke(target, title) },
                    enabled = enabled
                )
            } else {
                // Material rows get 16 dp of horizontal inset and the highlight colors through
                // itemColors.
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    // A trailing arrow icon marks the row as a link to another page; it has no
                    // content description.
                    MaterialListItem(
                        onClick = { navigate?.invoke(target, title) },
                        enabled = enabled,
                        colors = itemColors(slot),
                        headlineContent = { Text(title) },
                        supportingContent = summary?.let { { Text(it) } },
                        trailingContent = {
                            Icon(
                                Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                                contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * 点击项：[value] 非 null 时，MIUIX 下以箭头项呈现，M3 下以 primary 色显示在尾部；
     * [trailing] 非 null 时在 M3 下取代尾部内容，在 MIUIX 列表项中作为尾部。
     * [itemKey] 为该项的键，不参与搜索索引。[highlighted] 为 true 时标题用 primary 色。
     */
    fun click(
        title: String, summary: String? = null, enabled: Boolean = true,
        leading: (@Composable () -> Unit)? = null,
        value: String? = null, trailing: (@Composable () -> Unit)? = null,
        onLongClick: (() -> Unit)? = null,
        onClick: (() -> Unit)? = null,
        itemKey: String? = null,
        animate: Boolean = false,
        highlighted: Boolean = false
    ) {
        // The index key is null, so click rows never reach snapshotIndex, even though the title
        // and summary are recorded; animate is stored on the entry.
        emit(itemKey, null, title, summary, animate = animate) { slot ->
            if (LocalUiMode.current == UiMode.Miuix) {
                // In Miuix mode a non-null value switches the row to the arrow item.
                if (value != null) {
                    // This arrow item receives only the title, summary, enabled flag, leading icon
                    // and onClick.
                    MiuixArrowItem(
                        title = title, summary = summary, enabled = enabled,
                        leadingIcon = leading, onClick = onClick
                    )
                } else {
                    // The plain Miuix item carries the long click, the trailing content and the
                    // highlighted flag.
                    MiuixListItem(
                        title = title, summary = summary, enabled = enabled,
                        onClick = onClick, onLongClick = onLongClick,
                        leadingIcon = leading,
                        trailing = trailing?.let { { it() } },
                        highlighted = highlighted
                    )
                }
            } else {
                // Material rows get 16 dp of horizontal inset and the highlight colors through
                // itemColors.
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    // Color.Unspecified leaves the headline in its default list color when the row
                    // is not highlighted.
                    MaterialListItem(
                        onClick = onClick,
                        onLongClick = onLongClick,
                        enabled = enabled,
                        colors = itemColors(slot),
                        headlineContent = {
                            Text(title, color = if (highlighted) MaterialTheme.colorScheme.primary else Color.Unspecified)
                        },
                        supportingContent = summary?.let { { Text(it) } },
                        leadingContent = leading,
                        trailingContent = trailing
                            ?: value?.let {
                                {
                                    // The value text is shown only when trailing is null; a
                                    // non-null trailing replaces it.
                                    Text(
                                        it,
                                        color = MaterialTheme.colorScheme.primary,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                            }
                    )
                }
            }
        }
    }

    /**
     * 自定义项：[content] 以本构建器为接收者，接收该项槽位进行渲染。
     * [bare] 或 [standalone] 为 true 时不参与分组；[key] 非 null 时参与搜索索引。
     * [fillHeight] 为 true 时该项至少占满列表视口高度；[fillMaxSize] 为 true 时内容以 fillMaxSize 布局。
     */
    fun custom(
        key: String? = null,
        title: String? = null,
        summary: String? = null,
        bare: Boolean = false,
        standalone: Boolean = false,
        fillHeight: Boolean = false,
        fillMaxSize: Boolean = false,
        content: @Composable PrefScopeBuilder.(slot: Int) -> Unit
    ) {
        // 既非 standalone 也非 bare 时可分组。
        emit(key, indexKey = key, indexTitle = title, indexSummary = summary,
            groupable = !standalone && !bare,
            bare = bare, fillHeight = fillHeight) { slot ->
            if (fillMaxSize) Box(Modifier.fillMaxSize()) { content.invoke(this@PrefScopeBuilder, slot) }
            else content.invoke(this, slot)
        }
    }

    /**
     * switchApply lets callers that hold a builder apply a switch value outside composition, e.g.
     * from a beforeApply interceptor.
     */
    companion object {
        /** 开关写值：持久化，notify 时发送，再通知调用方（与 [switch] 内的写值顺序相同）。 */
        fun switchApply(builder: PrefScopeBuilder, key: String, notify: Boolean, onChange: (Boolean) -> Unit, value: Boolean) {
            // The value is stored first, so anything notified afterwards sees the stored value.
            builder.state.set(key, value)
            // The builder's current sendValue is used, as in the composed switch.
            if (notify) builder.sendValue(key, value)
            // onChange is required here, unlike the nullable one in switch, and runs last.
            onChange(value)
        }
    }
}
