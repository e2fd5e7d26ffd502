/*
 * Holds ready-made composable lambdas as fields of one object, so each is created once when the
 * object initializes and the same instance is handed to callers on every composition. The plain
 * ones draw a leading icon through PrefIcon or a trailing arrow through Icon. Those with a
 * RowScope receiver draw button labels and can only be invoked from a Row-scoped content slot.
 * Every label looks up its text with stringResource, so it follows the current configuration each
 * time it composes.
 */
package com.elrino.luckytool.ui.compose.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.AdminPanelSettings
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DisplaySettings
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Feedback
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.SaveAlt
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material.icons.rounded.Widgets
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.PrefIcon

// Shared icon and text lambdas used by the settings page and its dialogs.
object SettingPageSingletons {
  /**
   * Leading icons all go through PrefIcon, so changing that component changes every icon field
   * below at once.
   */
  internal val uiModeIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.DisplaySettings) }
  internal val themeIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.Palette) }
  /**
   * The trailing arrow uses Icon directly with a null content description, which marks it as
   * decoration that accessibility services skip.
   */
  internal val themeArrow: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null)
  }
  internal val systemUpdateIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.SystemUpdate) }
  internal val fingerprintIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.Fingerprint) }
  internal val widgetsIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.Widgets) }
  internal val visibilityOffIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.VisibilityOff) }
  internal val adminPanelIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.AdminPanelSettings) }
  /**
   * Draws the same arrow as the earlier field, but it is a separate instance, so editing one
   * leaves the other unchanged.
   */
  internal val arrowIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null)
  }
  internal val backupIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.SaveAlt) }
  internal val restoreIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.Restore) }
  internal val clearIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.Delete) }
  internal val favoriteIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.FavoriteBorder) }
  internal val feedbackIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.Feedback) }
  internal val translateIcon: @Composable () -> Unit = { PrefIcon(Icons.Rounded.Translate) }
  /**
   * The OK and cancel labels use the platform's android.R strings, which the system supplies
   * already translated, while the action labels below use the app's own R strings.
   */
  internal val clearOkLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(android.R.string.ok))
  }
  /**
   * Cancel appears three times as separate fields with identical output, so a change to its label
   * must be made in each.
   */
  internal val clearCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(android.R.string.cancel))
  }
  /**
   * This field has no RowScope receiver because it is body text rather than a button label, so it
   * fits a plain content slot.
   */
  internal val clearMessage: @Composable () -> Unit = {
    Text(stringResource(R.string.clear_all_data_message))
  }
  /**
   * The backup label comes before its own cancel field, and the restore label is laid out the same
   * way.
   */
  internal val backupLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.backup_data))
  }
  internal val backupCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(android.R.string.cancel))
  }
  internal val restoreLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.restore_data))
  }
  internal val restoreCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(android.R.string.cancel))
  }
}
