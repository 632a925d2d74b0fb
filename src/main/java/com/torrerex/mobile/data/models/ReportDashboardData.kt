/*
 * The site dashboard fields a daily report may carry, decoded by kotlinx.serialization with
 * snake_case keys mapped through SerialName.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is free text and a missing key decodes as null, which the report card shows as a dash.
 */
@Serializable
data class ReportDashboardData(
    @SerialName("site_engineers") val siteEngineers: String? = null,
    @SerialName("site_progress") val siteProgress: String? = null,
    val dispatches: String? = null,
    @SerialName("project_planning") val projectPlanning: String? = null,
    @SerialName("safety_programs") val safetyPrograms: String? = null,
    @SerialName("traffic_management") val trafficManagement: String? = null,
    val weather: String? = null,
    @SerialName("weather_forecast") val weatherForecast: String? = null,
    @SerialName("safety_summary") val safetySummary: String? = null,
    @SerialName("ready_lv") val readyLv: String? = null,
    @SerialName("ready_hv") val readyHv: String? = null,
    @SerialName("ready_building") val readyBuilding: String? = null,
    @SerialName("ready_lv_inspection") val readyLvInspection: String? = null,
    @SerialName("ready_hv_inspection") val readyHvInspection: String? = null,
    @SerialName("wda_live") val wdaLive: String? = null,
    @SerialName("trench_inspection") val trenchInspection: String? = null,
    @SerialName("horizontal_drilling") val horizontalDrilling: String? = null,
)
