package com.torrerex.mobile.ui.screens

// ─── Data models ────────────────────────────────────────────────────────
private data class ChatMessage(
    val id: String,
    val role: String,
    val text: String
)
