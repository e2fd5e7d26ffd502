package com.elrino.luckytool.ui.compose.components

internal class MaterialSwitchCheckedApply(
    private val builder: PrefScopeBuilder,
    private val key: String,
    private val notify: Boolean,
    private val onChange: (Boolean) -> Unit
) : (Boolean) -> Unit {
    /**
     * Same delegation as MiuixSwitchCheckedApply: the captured values go first, the new checked value
     * last.
     */
    override fun invoke(nextValue: Boolean) {
        PrefScopeBuilder.switchApply(builder, key, notify, onChange, nextValue)
    }
}
