/*
 * Sets the Material 3 type scale on the system sans-serif family and pairs chosen styles with
 * palette colours as named text roles. PcTypography holds the roles. Each PcTextRole draws a
 * Material Text with its fixed style and colour, so callers pick a role instead of passing a style
 * and a colour separately.
 */
package ps.extreme.printcontrol.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

// System sans-serif family. Weights: regular for body, semibold for titles/labels.
val Typography =
    Typography(
        headlineLarge = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Bold, fontSize = 30.sp, lineHeight = 36.sp),
        headlineMedium = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Bold, fontSize = 24.sp, lineHeight = 30.sp),
        titleLarge = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.SemiBold, fontSize = 20.sp, lineHeight = 26.sp),
        titleMedium = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, lineHeight = 22.sp),
        bodyLarge = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 24.sp),
        bodyMedium = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 20.sp),
        labelLarge = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, lineHeight = 20.sp),
        labelSmall = TextStyle(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Medium, fontSize = 11.sp, lineHeight = 14.sp, letterSpacing = 0.8.sp),
    )

/** Named text roles, each a style and a colour. */
object PcTypography {
    // Uses the titleMedium set above (semibold, 16sp on a 22sp line height) in the brand navy.
    val ModalTitle = PcTextRole(Typography.titleMedium, Navy)
    // bodySmall is not set in Typography, so this caption takes the Material 3 default body-small
    // values rather than sizes defined above, coloured Slate600.
    val Caption = PcTextRole(Typography.bodySmall, Slate600)
}

/**
 * Style and colour are private, so a role can only be drawn through Text and callers cannot
 * restyle it.
 */
class PcTextRole(private val style: TextStyle, private val color: Color) {
    /**
     * The defaults allow unlimited lines with clipping, so text wraps unless a caller sets
     * maxLines; the Material call is fully qualified because this member is also named Text.
     */
    @Composable
    fun Text(text: String, maxLines: Int = Int.MAX_VALUE, overflow: TextOverflow = TextOverflow.Clip) =
        androidx.compose.material3.Text(text, style = style, color = color, maxLines = maxLines, overflow = overflow)
}
