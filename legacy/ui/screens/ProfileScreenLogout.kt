/*
 * Signs out on the server, then wipes saved tokens and invokes onLogout.
 */
package com.torrerex.mobile.ui.screens

import com.torrerex.mobile.data.TokenManager
import com.torrerex.mobile.data.api.RetrofitClient

private suspend fun profileScreenLogout(tokenManager: TokenManager, onLogout: () -> Unit) {
    // Any exception is ignored, so token clearing and navigation always run.
    try { RetrofitClient.apiService.logout() } catch (_: Exception) {}
    tokenManager.clear()
    onLogout()
}
