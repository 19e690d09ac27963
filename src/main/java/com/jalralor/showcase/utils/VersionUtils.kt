/*
 * Records the installed version number in GLOBAL under installed_version, written asynchronously.
 */
package com.jalralor.showcase.utils

import android.content.Context

fun setInstalledVersion(context: Context, version: Int) {
    context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).edit().putInt("installed_version", version).apply()
}
