/*
 * Shared Compose pieces the screens use for headers, messages, status labels and the quota
 * display. The public banners and pills are thin wrappers: each banner hands a tone and an
 * optional action to the private Banner, and each label hands a colour to the private Pill, so all
 * banners share one card style and all pills one shape. Error text for a Throwable comes from
 * toUserMessage with the current context.
 */
package ps.extreme.printcontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale
import ps.extreme.printcontrol.R
import ps.extreme.printcontrol.ui.theme.Danger
import ps.extreme.printcontrol.ui.theme.HoldAmber
import ps.extreme.printcontrol.ui.theme.Navy
import ps.extreme.printcontrol.ui.theme.Slate400
import ps.extreme.printcontrol.ui.theme.Slate600
import ps.extreme.printcontrol.ui.theme.Success
import ps.extreme.printcontrol.ui.util.toUserMessage

/** Title bar; [onBack], when given, is the leading button. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PcTopBar(title: String, onBack: (() -> Unit)? = null) {
    // The back button appears only when onBack is given, and uses the close string as its
    // description.
    TopAppBar(
        title = { Text(title, color = Navy, fontWeight = FontWeight.SemiBold) },
        navigationIcon = {
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_close), tint = Navy)
                }
            }
        },
    )
}

@Composable
fun ErrorBanner(message: String, onRetry: (() -> Unit)? = null) {
    // The retry action is shown only with onRetry and takes the banner's danger colour.
    Banner(message, Danger) {
        if (onRetry != null) TextButton(onClick = onRetry) { Text(stringResource(R.string.common_retry), color = Danger) }
    }
}

/**
 * Same card as ErrorBanner in the hold amber tone, with an empty action slot.
 */
@Composable
fun BlockedBanner(text: String) = Banner(text, HoldAmber) {}

@Composable
private fun Banner(text: String, tone: Color, action: @Composable () -> Unit) {
    // The card tints its background with the tone at 10% alpha while the text uses the tone at
    // full strength.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = tone.copy(alpha = 0.1f)),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text the width left after the action, so a long message wraps
            // and the action stays at the end.
            Text(text, color = tone, modifier = Modifier.weight(1f))
            action()
        }
    }
}

@Composable
fun BoxScope.LoadingBox() {
    // matchParentSize sizes the overlay to the surrounding Box without changing that Box's size,
    // which is why this needs a BoxScope receiver.
    Box(Modifier.matchParentSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** A ring filled by used/allowed, with the remaining figure in its middle; empty when unlimited. */
@Composable
fun QuotaRing(used: Int, allowed: Int, unlimited: Boolean, remainingText: String, remainingCaption: String) {
    // Example: used 30 of allowed 120 gives 0.25; used 150 gives 1.25, clamped to 1; unlimited or
    // allowed 0 gives 0 without dividing.
    val fraction = if (unlimited || allowed <= 0) 0f else (used.toFloat() / allowed).coerceIn(0f, 1f)
    Box(Modifier.size(140.dp), contentAlignment = Alignment.Center) {
        // At a full ring, fraction 1, the stroke switches to the danger colour.
        CircularProgressIndicator(
            progress = { fraction },
            modifier = Modifier.fillMaxSize(),
            strokeWidth = 10.dp,
            color = if (fraction >= 1f) Danger else MaterialTheme.colorScheme.secondary,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(remainingText, style = MaterialTheme.typography.headlineMedium, color = Navy)
            Text(remainingCaption, style = MaterialTheme.typography.bodySmall, color = Slate600)
        }
    }
}

@Composable
fun PcEmptyState(title: String, icon: ImageVector? = null) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, so a null description leaves screen readers with the title
        // alone.
        if (icon != null) Icon(icon, contentDescription = null, tint = Slate400, modifier = Modifier.size(48.dp))
        Text(title, color = Slate600, textAlign = TextAlign.Center)
    }
}

@Composable
fun PcErrorState(error: Throwable?, onRetry: () -> Unit) {
    // A null error falls back to the generic unknown-error string.
    val message = error?.toUserMessage(LocalContext.current) ?: stringResource(R.string.error_unknown)
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = Danger, textAlign = TextAlign.Center)
        TextButton(onClick = onRetry) { Text(stringResource(R.string.common_retry)) }
    }
}

/**
 * The single tone, Warning, takes the theme colour of the same name; the full package path keeps
 * it from resolving to this enum constant.
 */
enum class PillTone(val color: Color) { Warning(ps.extreme.printcontrol.ui.theme.Warning) }

@Composable
fun PcStatusPill(text: String, tone: PillTone) = Pill(text, tone.color)

/** The history decision as a coloured label: allow, block, hold, or other for anything else. */
@Composable
fun DecisionChip(decision: String?) {
    // Trims and lowercases with Locale.US so casing never depends on the device language; for
    // example " Blocked " maps to block, and null or an unknown word maps to other.
    val (label, color) = when (decision?.trim()?.lowercase(Locale.US)) {
        "allow", "allowed" -> R.string.decision_allow to Success
        "block", "blocked" -> R.string.decision_block to Danger
        "hold", "held" -> R.string.decision_hold to HoldAmber
        else -> R.string.decision_other to Slate400
    }
    Pill(stringResource(label), color)
}

@Composable
private fun Pill(text: String, color: Color) {
    // RoundedCornerShape(50) rounds each end by half the height, and the background comes before
    // padding so the tint covers the padded area.
    Text(
        text,
        color = color,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.background(color.copy(alpha = 0.12f), RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

@Composable
fun PcCard(content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), content = content)
}

@Composable
fun StatusDot(color: Color) {
    // A plain 10 dp circle filled with the given colour.
    Box(Modifier.size(10.dp).background(color, CircleShape))
}
