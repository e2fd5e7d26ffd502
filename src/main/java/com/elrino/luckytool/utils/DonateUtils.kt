/*
 * Shows a donation dialog with an optional QR image, a fixed message and one OK button. It is
 * drawn in one of two visual styles picked by the current UI mode. The public entry point forwards
 * its title, bitmap and callback unchanged to either the Material or the Miuix variant. Both
 * variants lay out the same column and dismiss only through the caller's callback. The map beside
 * them pairs each payment method key with a drawable resource id.
 */
package com.elrino.luckytool.utils

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elrino.luckytool.R
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode

import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.overlay.OverlayDialog

/** 各捐赠方式的二维码图片，按方式的 key（alipay / wechat / qq / paypal）。 */
val donateQrImages = mapOf(
    "alipay" to R.drawable.donate_alipay,
    "wechat" to R.drawable.donate_wechat,
    "qq" to R.drawable.donate_qq,
    "paypal" to R.drawable.donate_paypal,
)

/**
 * 捐赠二维码对话框：按界面风格选 Miuix 或 Material。With no bitmap only the message and OK show.
 */
@Composable
fun DonateQRDialog(title: String, bitmap: ImageBitmap?, onDismiss: () -> Unit) {
    // Reading the composition local means the variant follows whatever mode the enclosing tree
    // provides and can switch when that value changes.
    when (LocalUiMode.current) {
        UiMode.Miuix -> MiuixDonateQRDialog(title, bitmap, onDismiss)
        UiMode.Material -> MaterialDonateQRDialog(title, bitmap, onDismiss)
    }
}

@Composable
private fun MaterialDonateQRDialog(title: String, bitmap: ImageBitmap?, onDismiss: () -> Unit) {
    // Outside taps, back presses and the OK button all end in onDismiss, so the caller must stop
    // composing this dialog for it to close.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            androidx.compose.material3.TextButton(
                onClick = onDismiss,
                content = DonateSingletons.okLabel
            )
        },
        title = { androidx.compose.material3.Text(title) },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (bitmap != null) {
                    // The title doubles as the image's content description for accessibility.
                    Image(bitmap = bitmap, title)
                }
                androidx.compose.material3.Text(text = stringResource(R.string.donate_message))
            }
        }
    )
}

@Composable
private fun MiuixDonateQRDialog(title: String, bitmap: ImageBitmap?, onDismiss: () -> Unit) {
    // With show fixed to true, visibility depends only on whether the caller composes this
    // function.
    OverlayDialog(show = true, title = title, onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (bitmap != null) {
                Image(bitmap = bitmap, title)
            }
            Text(text = stringResource(R.string.donate_message))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) stretches the single button across the row, and its label comes from
                // the platform's own OK string.
                TextButton(
                    text = stringResource(android.R.string.ok),
                    modifier = Modifier.weight(1f),
                    onClick = onDismiss,
                    colors = ButtonDefaults.textButtonColorsPrimary(),
                )
            }
        }
    }
}
