/*
 * Holds the composable lambdas that MemcConfigPage passes to tabs, dialogs, text fields and
 * buttons, created once as object fields so each recomposition gets the same instances back. Most
 * are wrapped by composableLambdaInstance and cast back to a plain function type, while the
 * RowScope button labels and the page body stay bare lambdas. None captures state, and text from
 * stringResource is read at composition time, so the shared instances still follow the current
 * locale and configuration. Only the page body reaches further, handing its item scope to
 * MemcConfigContent.
 */
package com.elrino.luckytool.ui.compose.special

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.PrefScopeBuilder

import top.yukonga.miuix.kmp.basic.Icon

// Shared composable lambdas of MemcConfigPage, each wrapped once with a fixed group key.
@Suppress("UNCHECKED_CAST")
internal object MemcConfigPageSingletons {

    /**
     * The PrefScopeBuilder argument is ignored. Only the LazyItemScope receiver reaches
     * MemcConfigContent, so the page body does not depend on which builder invokes it.
     *
     * This one and the RowScope labels are plain composable lambdas: wrapped again by
     * composableLambdaInstance, a lambda of more than the composer's two parameters fails the
     * arity check of the cast (a ComposableLambda reads as arity 2), at creation and at each call.
     */
    internal val pageContent: @Composable LazyItemScope.(PrefScopeBuilder) -> Unit =
        @Composable { _ ->
            MemcConfigContent(this)
        }

    /**
     * The false argument turns off tracking of the wrapped block, which fits because none of these
     * blocks captures a value that could change after creation. Every key passed in this object is
     * distinct from the others.
     */
    internal val tabDivider: @Composable () -> Unit = composableLambdaInstance(-2126640701, false) @Composable {
        HorizontalDivider()
    } as @Composable () -> Unit

    /**
     * The tab labels are literal strings rather than resources, so they read the same under any
     * locale.
     */
    internal val packagesTab: @Composable () -> Unit = composableLambdaInstance(825368490, false) @Composable {
        Text("Packages")
    } as @Composable () -> Unit

    internal val activitiesTab: @Composable () -> Unit = composableLambdaInstance(284888353, false) @Composable {
        Text("Activitys")
    } as @Composable () -> Unit

    /**
     * Wrapped like the tab labels, while the OK and Cancel labels below have a RowScope receiver
     * and stay bare, for the reason given on pageContent.
     */
    internal val restoreLabel: @Composable () -> Unit =
        composableLambdaInstance(1662910908, false) @Composable {
            Text(stringResource(R.string.restore_frame_insertion_configuration_data))
        } as @Composable () -> Unit

    /**
     * Labels with identical bodies are still separate instances, so changing one leaves the others
     * as they are.
     */
    internal val restoreOkLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.ok))
        }

    internal val restoreCancelLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.cancel))
        }

    /**
     * Literal header text for the package fields; the activity labels further down repeat
     * "PackageName" and "Type" under their own keys.
     */
    internal val packageNameLabel: @Composable () -> Unit =
        composableLambdaInstance(-629908804, false) @Composable {
            Text("PackageName")
        } as @Composable () -> Unit

    internal val screenRateLabel: @Composable () -> Unit = composableLambdaInstance(430931016, false) @Composable {
        Text("ScreenRate")
    } as @Composable () -> Unit

    internal val packageTypeLabel: @Composable () -> Unit =
        composableLambdaInstance(-340002255, false) @Composable {
            Text("Type")
        } as @Composable () -> Unit

    /**
     * A row of three labels with Remove between OK and Cancel; R.string.remove comes from the
     * app's resources, while OK and Cancel use the platform's android.R strings.
     */
    internal val packageEditOkLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.ok))
        }

    internal val packageEditRemoveLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(R.string.remove))
        }

    internal val packageEditCancelLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.cancel))
        }

    internal val packageOkLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.ok))
        }

    internal val packageCancelLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.cancel))
        }

    /**
     * Drawn with the Miuix Icon imported above, from the same drawable that materialSearchIcon
     * uses.
     */
    internal val miuixSearchIcon: @Composable () -> Unit =
        composableLambdaInstance(-2085724988, false) @Composable {
            Icon(
                painter = painterResource(R.drawable.ic_baseline_search_24),
                contentDescription = null,
            )
        } as @Composable () -> Unit

    /**
     * The hint text is looked up on each composition, not once when the object is created.
     */
    internal val searchHint: @Composable () -> Unit =
        composableLambdaInstance(-325133122, false) @Composable {
            Text(stringResource(R.string.activity_search_hint))
        } as @Composable () -> Unit

    /**
     * Fully qualified because the bare name Icon already refers to the Miuix import; with
     * contentDescription null, neither search icon gets an accessibility description.
     */
    internal val materialSearchIcon: @Composable () -> Unit =
        composableLambdaInstance(1360766813, false) @Composable {
            androidx.compose.material3.Icon(
                painter = painterResource(R.drawable.ic_baseline_search_24),
                contentDescription = null,
            )
        } as @Composable () -> Unit

    /**
     * Its text matches packageNameLabel, but it is a separate instance with its own key.
     */
    internal val activityPackageNameLabel: @Composable () -> Unit =
        composableLambdaInstance(1741975178, false) @Composable {
            Text("PackageName")
        } as @Composable () -> Unit

    internal val activityNameLabel: @Composable () -> Unit =
        composableLambdaInstance(1127909683, false) @Composable {
            Text("ActivityName")
        } as @Composable () -> Unit

    internal val activityTypeLabel: @Composable () -> Unit =
        composableLambdaInstance(-993174250, false) @Composable {
            Text("Type")
        } as @Composable () -> Unit

    /**
     * Same three-label pattern as the package labels, again with the app's remove string between
     * the platform's OK and Cancel.
     */
    internal val activityEditOkLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.ok))
        }

    internal val activityEditRemoveLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(R.string.remove))
        }

    internal val activityEditCancelLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.cancel))
        }

    /**
     * These last two have the same bodies as packageOkLabel and packageCancelLabel.
     */
    internal val activityOkLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.ok))
        }

    internal val activityCancelLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(stringResource(android.R.string.cancel))
        }
}
