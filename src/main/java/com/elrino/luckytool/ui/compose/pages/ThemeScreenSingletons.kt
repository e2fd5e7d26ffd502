/*
 * Supplies ready-made composable lambdas for a settings page: a title text, empty placeholder
 * slots, a back arrow, and leading icons for individual setting rows. Each lambda is created once,
 * when the object is first accessed, and every later read returns that same instance, so a caller
 * passes a value that stays identical across recompositions. The row icons share one look: a
 * Material vector, the onBackground tint from the Miuix color scheme, and 6 dp of padding on the
 * end side. Labels come from string resources read during composition, so they follow the current
 * locale.
 */
package com.elrino.luckytool.ui.compose.pages

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuOpen
import androidx.compose.material.icons.rounded.AspectRatio
import androidx.compose.material.icons.rounded.BlurOn
import androidx.compose.material.icons.rounded.CallToAction
import androidx.compose.material.icons.rounded.Colorize
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.DesignServices
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Style
import androidx.compose.material.icons.rounded.Swipe
import androidx.compose.material.icons.rounded.ViewCarousel
import androidx.compose.material.icons.rounded.Wallpaper
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.elrino.luckytool.R

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Back
import top.yukonga.miuix.kmp.theme.MiuixTheme

internal object ThemeScreenSingletons {

    /**
     * The title string is looked up on each composition rather than cached in the property, so a
     * configuration change picks up the new text.
     */
    internal val themeTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.settings_theme))
    }

    /**
     * The empty lambdas let slot parameters render nothing while still receiving one shared
     * reference instead of a fresh empty lambda on every call.
     */
    internal val emptyAfterTitle: @Composable () -> Unit = @Composable {}

    internal val emptyBeforeBack: @Composable () -> Unit = @Composable {}

    internal val backIcon: @Composable () -> Unit = @Composable {
        // The layout direction is read here, in composable scope, because the graphicsLayer block
        // below is not composable and cannot read composition locals; that block sees the captured
        // value.
        val layoutDirection = LocalLayoutDirection.current
        Icon(
            imageVector = MiuixIcons.Back,
            contentDescription = null,
            // Mirror the back arrow for right-to-left layouts
            modifier = Modifier.graphicsLayer {
                // This flips the arrow around its center, the default transform origin. Under Rtl,
                // scaleX becomes -1, so a left-pointing arrow points right. Under Ltr, scaleX
                // keeps its default of 1 and nothing changes. The null description leaves the
                // arrow without an accessibility label.
                if (layoutDirection == LayoutDirection.Rtl) scaleX = -1f
            },
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val emptyAfterBack: @Composable () -> Unit = @Composable {}

    internal val monetIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Wallpaper,
            contentDescription = stringResource(R.string.settings_monet),
            modifier = Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    /**
     * Unlike monetIcon, the vector and modifier are passed by position; the same pattern holds for
     * every icon below.
     */
    internal val keyColorIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.Colorize,
            contentDescription = stringResource(R.string.settings_key_color),
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val colorStyleIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.Style,
            contentDescription = stringResource(R.string.settings_color_style),
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val colorSpecIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.DesignServices,
            contentDescription = stringResource(R.string.settings_color_spec),
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val badgeColorsIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.Palette,
            contentDescription = stringResource(R.string.settings_category_badge_colors),
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val blurIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.BlurOn,
            contentDescription = stringResource(R.string.settings_enable_blur),
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val floatingBottomBarIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.CallToAction,
            contentDescription = stringResource(R.string.settings_floating_bottom_bar),
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val floatingStyleIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.ViewCarousel,
            contentDescription = null,
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val predictiveBackIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.AutoMirrored.Rounded.MenuOpen,
            contentDescription = stringResource(R.string.settings_enable_predictive_back),
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val swipeDismissIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.Swipe,
            contentDescription = null,
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val carouselIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.ViewCarousel,
            contentDescription = null,
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val pageScaleIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.AspectRatio,
            contentDescription = stringResource(R.string.settings_page_scale),
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }

    internal val descriptionMaxLinesIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Rounded.Description,
            contentDescription = stringResource(R.string.settings_module_description_max_lines),
            Modifier.padding(end = 6.dp),
            tint = MiuixTheme.colorScheme.onBackground
        )
    }
}
