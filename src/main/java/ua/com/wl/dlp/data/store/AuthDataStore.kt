/*
 * Keeps the access and refresh tokens in private shared preferences; each reads as null until it
 * has been saved.
 */
package ua.com.wl.dlp.data.store

import android.content.Context

class AuthDataStore(context: Context) {

    private val preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    fun accessToken(): String? = preferences.getString("access", null)

    fun refreshToken(): String? = preferences.getString("refresh", null)

    /**
     * apply writes to disk in the background but updates the in-memory values at once, so the next
     * read sees the new tokens.
     */
    fun save(accessToken: String, refreshToken: String) =
        preferences.edit().putString("access", accessToken).putString("refresh", refreshToken).apply()
}
