package ps.extreme.printcontrol.ui.nav

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/** One top-level navigation destination. */
internal data class Tab(
    val route: String,
    @StringRes val labelRes: Int,
    val icon: ImageVector,
)
