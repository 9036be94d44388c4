/*
 * Defines the app's fixed palette as Compose colour constants, grouped into brand colours, neutral
 * slate surfaces and state colours, which the theme's colour scheme and the printer status mapping
 * draw on.
 */
package ps.extreme.printcontrol.ui.theme

import androidx.compose.ui.graphics.Color

// Brand
val Navy = Color(0xFF070B14)
val NavyElevated = Color(0xFF101827)
val Orange = Color(0xFFF15A24)
val Indigo = Color(0xFF4F46E5)

// Neutral surfaces
val Slate50 = Color(0xFFF8FAFC)
val Slate100 = Color(0xFFF1F5F9)
val Slate400 = Color(0xFF94A3B8)
val Slate600 = Color(0xFF475569)
val Slate800 = Color(0xFF1E293B)

// State / semantic
val Success = Color(0xFF059669)
val Danger = Color(0xFFDC2626)
val HoldAmber = Color(0xFFD97706)
val Online = Color(0xFF10B981)
/**
 * Offline reuses Slate400, so an offline printer shows the same colour as an unrecognised status.
 */
val Offline = Slate400
val Warning = Color(0xFFF59E0B)
