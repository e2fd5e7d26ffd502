/*
 * Blanks the app store's search-box hint by hooking its search action bar and a hint service class
 * found by name. onHook looks up four classes, then stops without installing any hook if one is
 * missing. It then suppresses the dynamic and looping hint setters and passes an empty string to
 * the one-string hint setter. It also routes the multi-argument overloads and a no-argument
 * action-bar method through MarketSearchRules.clearHint.
 */
package com.elrino.luckytool.hook.scopes.market

import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.extension.kavaref.hook
import com.torsazo.yukihookapi.extension.kavaref.toClassOrNull
import com.torsazo.yukihookapi.hook.entity.YukiBaseHooker

/**
 * 去掉搜索框里的无用热搜
 */
class MarketBlankSearchHint : YukiBaseHooker() {
    override fun onHook() {
        val searchActionBar =
            "com.heytap.market.search.core.actionbar.SearchActionBar".toClassOrNull() ?: return
        val searchActionBarH =
            "com.heytap.market.search.core.actionbar.SearchActionBar\$h".toClassOrNull()
                ?: return
        val hintService = "a.a.a.jde".toClassOrNull() ?: return
        val hintData = "a.a.a.nhe".toClassOrNull() ?: return

        // first() throws if no method matches, so a renamed method stops the hooks that follow.
        val setDynamicHint = hintService.resolve().method {
            name = "\u037f"
            parameters(searchActionBar)
        }.first()
        setDynamicHint.hook {
            before {
                // Setting result in a before block skips the original call, so no dynamic hint is
                // applied.
                result = null
            }
        }

        val setSearchHint = searchActionBar.resolve().method {
            name = "setSearchHint"
            parameters(String::class)
        }.first()
        setSearchHint.hook {
            before {
                // The original still runs, but with an empty string as its hint text.
                args[0] = ""
            }
        }

        // Each overload is resolved and hooked in turn
        val setSearchHintOverloads = listOf(
            arrayOf(String::class.java, String::class.java, searchActionBarH),
            arrayOf(String::class.java, String::class.java, String::class.java, String::class.java, searchActionBarH)
        )
        setSearchHintOverloads.forEach { params ->
            searchActionBar.resolve().method {
                name = "setSearchHint"
                parameters(*params)
            }.first().hook {
                before {
                    // The hint is cleared on the bar first, then the original call is skipped.
                    MarketSearchRules.clearHint(instance)
                    result = null
                }
            }
        }

        val setLoopHintText = hintService.resolve().method {
            name = "\u052b"
            parameters(searchActionBar, hintData, String::class)
        }.first()
        setLoopHintText.hook {
            before {
                // The bar argument may be null; clearHint runs only when it is present.
                args[0]?.let{
                    MarketSearchRules.clearHint(it)
                }
                result = null
            }
        }

        val onFinish = searchActionBar.resolve().method {
            name = "\u0792"
            parameters()
        }.first()
        onFinish.hook {
            // Runs after the original, so any hint it set is cleared again.
            after {
                MarketSearchRules.clearHint(instance)
            }
        }
    }


}
