/*
 * Reusable Compose pieces that give screens the brand's look. The pieces include a logo block,
 * phone and password inputs, filled and outlined pill buttons, a section title and a selectable
 * chip row. Values, selection and flags all come in from the caller, and changes go back out
 * through callbacks. The one exception is `PasswordField`, which keeps its own show/hide flag.
 * Both inputs take their colors from `zhiaiTextFieldColors`, so they match. The buttons and chips
 * clip to a 999.dp radius, which turns any height into a full pill.
 */
package com.privatia.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.R
import com.privatia.app.ui.theme.ZhiaiColors

/**
 * Stacks the logo image above the gradient wordmark and its heart, all centered horizontally. The
 * caller's modifier applies only to the outer `Column`.
 */
@Composable
fun BrandLogo(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // `ContentScale.Fit` keeps the whole drawable inside the 84dp square, and the 24dp clip
        // rounds its corners.
        Image(
            painter = painterResource(R.drawable.brand_logo),
            contentDescription = "织爱无忧 Logo",
            modifier = Modifier.size(84.dp).clip(RoundedCornerShape(24.dp)),
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(10.dp))
        // `CenterVertically` lines up the 21sp heart with the middle of the taller 30sp wordmark.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "织爱无忧",
                style = TextStyle(
                    brush = ZhiaiColors.logoGradient,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.ExtraBold,
                ),
            )
            Spacer(Modifier.size(4.dp))
            ComposableSingletonsComponentsKt.heartContent(this)
        }
    }
}

/**
 * Single-line phone input whose text the caller owns. The Phone keyboard type changes only which
 * keyboard appears, not which characters are accepted.
 */
@Composable
fun PhoneField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text("手机号") },
        placeholder = { Text("请输入手机号", color = ZhiaiColors.textPlaceholder) },
        leadingIcon = { Icon(Icons.Outlined.PhoneAndroid, contentDescription = null, tint = ZhiaiColors.textTertiary) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        shape = RoundedCornerShape(16.dp),
        colors = zhiaiTextFieldColors(),
    )
}

/**
 * The visibility flag is held in `remember`, so it resets to hidden when the field leaves
 * composition. The "至少 8 位" placeholder is only a hint; no length check happens here.
 */
@Composable
fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String = "密码",
    modifier: Modifier = Modifier,
) {
    // Hidden by default; the trailing eye flips it.
    val visible = remember { mutableStateOf(false) }
    // `PasswordVisualTransformation` masks only what is displayed; `onValueChange` still receives
    // the plain text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = { Text("至少 8 位", color = ZhiaiColors.textPlaceholder) },
        leadingIcon = { Icon(Icons.Outlined.Lock, contentDescription = null, tint = ZhiaiColors.textTertiary) },
        trailingIcon = {
            IconButton(onClick = zhiaiTextFieldVisibilityToggle(visible), content = zhiaiTextFieldVisibilityIcon(visible))
        },
        visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        shape = RoundedCornerShape(16.dp),
        colors = zhiaiTextFieldColors(),
    )
}

/**
 * When focused, the border, label and cursor turn purple. Both the focused and unfocused states
 * keep a white container.
 */
@Composable
internal fun zhiaiTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = ZhiaiColors.purple,
    unfocusedBorderColor = ZhiaiColors.border,
    focusedLabelColor = ZhiaiColors.purple,
    unfocusedLabelColor = ZhiaiColors.textSecondary,
    cursorColor = ZhiaiColors.purple,
    focusedContainerColor = Color.White,
    unfocusedContainerColor = Color.White,
)

/**
 * Full-width pill on the primary gradient. While loading or submitting it shows a spinner before
 * the text and takes no taps; a disabled button is drawn faded.
 */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    submitting: Boolean = false,
) {
    // `loading` and `submitting` behave the same here; either one alone makes the button busy.
    val busy = loading || submitting
    // Opacity depends only on `enabled`, while taps need `enabled && !busy`. Example: `enabled =
    // true` with `loading = true` gives full opacity but ignores taps. `clip` comes before
    // `background` so the gradient takes the pill shape. `padding` comes after `clickable` so the
    // padded area still responds.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(RoundedCornerShape(999.dp))
            .background(ZhiaiColors.primaryGradient)
            .clickable(enabled = enabled && !busy, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The 18dp spinner and its 8dp gap sit before the text inside the centered `Row`, so
            // the label shifts right while busy.
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.size(8.dp))
            }
            // `maxLines = 1` keeps a long label on one line inside the fixed 50dp height.
            Text(
                text = text,
                color = ZhiaiColors.textInverse,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}

/**
 * Secondary pill with a white fill and a 1dp purple outline. Unlike `GradientButton`, it has no
 * enabled or busy state and is always clickable. `onClick` comes after `modifier`, so callers name
 * it or pass it as a trailing lambda.
 */
@Composable
fun OutlineCapsuleButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The border uses the same 999dp shape as the clip, so the outline follows the rounded ends.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(Color.White)
            .border(1.dp, ZhiaiColors.purple, RoundedCornerShape(999.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = ZhiaiColors.purple,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Uses `IosSectionHeader` for the title and subtitle. The 14dp vertical padding is added after the
 * caller's modifier.
 */
@Composable
fun SectionTitle(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
) {
    // Because the padding is chained onto the caller's modifier, any padding the caller passes
    // adds to these 14dp rather than replacing them.
    IosSectionHeader(
        title = title,
        subtitle = subtitle,
        modifier = modifier.padding(vertical = 14.dp),
    )
}

/** A row of pill chips; the selected one takes the brand gradient (Activity's categories, Discover's tabs). */
@Composable
fun GradientChipRow(labels: List<String>, selected: String, onSelect: (String) -> Unit) {
    // 16dp padding on the outer sides and 9dp between chips.
    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(9.dp)) {
        // Selection is matched by label text. Every label equal to `selected` is highlighted, and
        // a `selected` value not in `labels` highlights none.
        labels.forEach { label ->
            val isSelected = label == selected
            // `clickable` comes before `padding`, so the whole chip responds to a tap. `onSelect`
            // fires even when the tapped chip is already selected.
            Box(
                Modifier.clip(RoundedCornerShape(999.dp))
                    .background(if (isSelected) ZhiaiColors.primaryGradient else SolidColor(Color.White))
                    .clickable { onSelect(label) }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // White text on the gradient chip, secondary gray text on a white chip.
                Text(label, color = if (isSelected) Color.White else ZhiaiColors.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
