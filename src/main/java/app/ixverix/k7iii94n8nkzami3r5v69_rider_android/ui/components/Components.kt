/*
 * The small building blocks that the screens share: fields, buttons, spacing, labels and cards.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.theme.Izz

/**
 * A full-width, single-line outlined field. The icon is drawn only when one is given, tinted muted
 * and without a description. keyboardType only picks the keyboard and does not filter what is
 * typed.
 */
@Composable
fun IzzField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    icon: ImageVector? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true,
        leadingIcon = icon?.let { { Icon(it, contentDescription = null, tint = Izz.muted) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * The default modifier fills the width; a caller's own modifier replaces that, but the 52 dp
 * height is always added to it. When disabled, the button switches to surface2 and muted colours.
 */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, enabled: Boolean = true, modifier: Modifier = Modifier.fillMaxWidth()) {
    Button(
        onClick = onClick, enabled = enabled, modifier = modifier.height(52.dp), shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Izz.brand, contentColor = Color.White,
            disabledContainerColor = Izz.surface2, disabledContentColor = Izz.muted),
    ) { Text(text, fontWeight = FontWeight.Bold) }
}

/**
 * The colour tints both the icon and the title; the outline keeps its default look.
 */
@Composable
fun GhostButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    color: Color = Izz.text,
) {
    OutlinedButton(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(14.dp)) {
        // The icon and its 6 dp gap appear only when an icon is passed.
        if (leadingIcon != null) {
            Icon(leadingIcon, contentDescription = null, tint = color, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
        }
        Text(title, color = color, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Takes a plain count of dp, so VSpace(8) leaves an 8 dp gap.
 */
@Composable
fun VSpace(dp: Int) = Spacer(Modifier.height(dp.dp))

/**
 * The background is the text's own colour at 12% alpha, so the tint always matches the label.
 */
@Composable
fun Pill(text: String, color: Color) {
    Text(
        text, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.clip(CircleShape).background(color.copy(alpha = 0.12f)).padding(horizontal = 10.dp, vertical = 3.dp),
    )
}

/**
 * The label is uppercased, so "Where to?" shows as "WHERE TO?", which is the text the tests look
 * for.
 */
@Composable
fun SectionLabel(text: String) {
    Text(text.uppercase(), color = Izz.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 4.dp, bottom = 8.dp))
}

/**
 * Children stack in a Column with no spacing of their own; callers add VSpace where they need a
 * gap.
 */
@Composable
fun SurfaceCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Izz.surface).padding(16.dp),
        content = content,
    )
}

/** Up to two initials, white on the given colour unless that colour is the pale surface2. */
@Composable
fun Avatar(name: String, size: Int, color: Color) {
    // Blank pieces from repeated spaces are dropped. "Ana Lee" gives "AL", "Mary Ann Lee" gives
    // "MA", and an empty name gives "".
    val initials = name.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercase() }
    Box(Modifier.size(size.dp).clip(CircleShape).background(color), contentAlignment = Alignment.Center) {
        // The font scales with the circle: size 36 gives 13.68 sp.
        Text(initials, color = if (color == Izz.surface2) Izz.text else Color.White, fontWeight = FontWeight.Bold,
            fontSize = (size * 0.38f).sp)
    }
}
