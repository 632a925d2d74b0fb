/*
 * Ends the session on the server, then clears stored tokens and calls onLogout.
 */
package com.torrerex.mobile.ui.screens

import com.torrerex.mobile.data.TokenManager
import com.torrerex.mobile.data.api.RetrofitClient

private suspend fun moreScreenLogout(tokenManager: TokenManager, onLogout: () -> Unit) {
    // Errors are swallowed, so local logout still happens when the request fails.
    try { RetrofitClient.apiService.logout() } catch (_: Exception) {}
    tokenManager.clear()
    onLogout()
}
