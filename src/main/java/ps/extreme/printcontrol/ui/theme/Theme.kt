/*
 * Builds one light Material 3 colour scheme from the palette and wraps content in MaterialTheme
 * with that scheme and the app's Typography. No dark scheme is defined, so PrintControlTheme
 * applies the same colours whatever the system setting.
 */
package ps.extreme.printcontrol.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colour roles not named here keep the lightColorScheme defaults; the container colours are
 * literal tints rather than palette constants.
 */
private val Scheme =
    lightColorScheme(
        primary = Navy,
        onPrimary = Color.White,
        primaryContainer = Color(0xFFE8EEF8),
        onPrimaryContainer = Navy,
        secondary = Orange,
        onSecondary = Color.White,
        secondaryContainer = Color(0xFFFFE8DE),
        onSecondaryContainer = Color(0xFF7A2A0C),
        tertiary = Indigo,
        onTertiary = Color.White,
        tertiaryContainer = Color(0xFFE0E7FF),
        onTertiaryContainer = Color(0xFF1E1B4B),
        background = Slate50,
        onBackground = Slate800,
        surface = Color.White,
        onSurface = Slate800,
        surfaceVariant = Slate100,
        onSurfaceVariant = Slate600,
        error = Danger,
        onError = Color.White,
        outline = Color(0xFFCBD5E1),
    )

/**
 * Content passed in reads Scheme and Typography through MaterialTheme.colorScheme and
 * MaterialTheme.typography for everything it draws.
 */
@Composable
fun PrintControlTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = Scheme,
        typography = Typography,
        content = content,
    )
}
