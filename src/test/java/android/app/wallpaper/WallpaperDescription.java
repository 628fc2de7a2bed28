// Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which the
// SDK 35 android-all jar lacks; without it WallpaperManager can't load under the tests at all.
package android.app.wallpaper;

public final class WallpaperDescription {
}
