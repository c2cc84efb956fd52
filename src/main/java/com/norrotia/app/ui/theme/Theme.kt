/*
 * Wraps content in MaterialTheme using one of two fixed color schemes built from Color.kt. The
 * scheme follows the system dark setting unless the caller passes darkTheme. Outside preview, the
 * same choice also paints the window's status and navigation bars in the scheme background and
 * sets their icon contrast.
 */
package com.norrotia.app.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Only the roles listed here are set; every other role keeps darkColorScheme's default.
 */
private val DarkColors = darkColorScheme(
    primary = Violet,
    onPrimary = Color.White,
    primaryContainer = VioletDark,
    onPrimaryContainer = Color.White,
    secondary = VioletSoft,
    background = DarkBg,
    onBackground = DarkOnSurface,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = Color(0xFFB4B2C4),
    outline = DarkOutline
)

private val LightColors = lightColorScheme(
    primary = Violet,
    onPrimary = Color.White,
    primaryContainer = VioletSoft,
    onPrimaryContainer = Color(0xFF1B1240),
    secondary = VioletDark,
    background = LightBg,
    onBackground = LightOnSurface,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = Color(0xFF605D70),
    outline = LightOutline
)

@Composable
fun NorrotiaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colors = if (darkTheme) DarkColors else LightColors

    // Gör status/nav-bar i ton med bakgrunden
    val view = LocalView.current
    // Edit mode (layout preview) has no real Activity window, so the bar updates are skipped
    // there.
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be an Activity; any other context makes this cast
            // throw ClassCastException.
            val window = (view.context as Activity).window
            window.statusBarColor = colors.background.toArgb()
            window.navigationBarColor = colors.background.toArgb()
            WindowCompat.getInsetsController(window, view).apply {
                // A light bar appearance means dark icons, so it is turned on only for the light
                // scheme, whose bars take the pale LightBg.
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    MaterialTheme(
        colorScheme = colors,
        typography = norrotiaTypography,
        content = content
    )
}
