/*
 * Holds the one Retrofit service the screens call. The server's address is a setting: the
 * "api.base.url" system property, read when this object loads, and baseUrl, which rebuilds the
 * service when it is set. JSON goes through kotlinx.serialization, skipping keys the models lack.
 */
package com.torrerex.mobile.data.api

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object RetrofitClient {
    private val json = Json { ignoreUnknownKeys = true }

    // Must end with a slash, since the service's paths are relative to it.
    var baseUrl: String = System.getProperty("api.base.url") ?: "http://localhost:8000/api/"
        set(value) {
            field = value
            apiService = create(value)
        }

    var apiService: ApiService = create(baseUrl)
        private set

    private fun create(url: String): ApiService = Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)
}
