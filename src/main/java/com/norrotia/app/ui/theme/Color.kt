/*
 * Defines the app's fixed colors as ARGB constants in three groups: a violet brand set and
 * matching dark and light palettes, which Theme.kt turns into Material color schemes.
 */
package com.norrotia.app.ui.theme

import androidx.compose.ui.graphics.Color

// Brand
val Violet      = Color(0xFF7C5CFF)
val VioletDark  = Color(0xFF6A48F5)
val VioletSoft  = Color(0xFFB9A8FF)

// Dark
val DarkBg            = Color(0xFF0E0E13)
val DarkSurface       = Color(0xFF17171F)
val DarkSurfaceVariant= Color(0xFF20202B)
val DarkOnSurface     = Color(0xFFECEBF2)
val DarkOutline       = Color(0xFF2E2E3C)

// Light
val LightBg            = Color(0xFFF6F5FB)
val LightSurface       = Color(0xFFFFFFFF)
val LightSurfaceVariant= Color(0xFFEEEBFA)
val LightOnSurface     = Color(0xFF1B1B22)
val LightOutline       = Color(0xFFE1DEEE)
