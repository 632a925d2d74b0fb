/*
 * The REST calls the screens make, as a Retrofit service. Every reply comes in the ApiResponse
 * envelope, and list calls carry one PaginatedResponse page, asked for by its number.
 */
package com.torrerex.mobile.data.api

import com.torrerex.mobile.data.models.ApiResponse
import com.torrerex.mobile.data.models.Attendance
import com.torrerex.mobile.data.models.ClockInRequest
import com.torrerex.mobile.data.models.DailyReport
import com.torrerex.mobile.data.models.DailyReportRequest
import com.torrerex.mobile.data.models.IncidentRequest
import com.torrerex.mobile.data.models.PaginatedResponse
import com.torrerex.mobile.data.models.Project
import com.torrerex.mobile.data.models.SafetyChecklist
import com.torrerex.mobile.data.models.SafetyIncident
import com.torrerex.mobile.data.models.Task
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    // ─── Attendance ───────────────────────────────────────────────────────────
    @GET("attendance")
    suspend fun getAttendance(@Query("page") page: Int): Response<ApiResponse<PaginatedResponse<Attendance>>>

    @POST("attendance/clock-in")
    suspend fun clockIn(@Body request: ClockInRequest): Response<ApiResponse<Attendance>>

    @POST("attendance/{id}/clock-out")
    suspend fun clockOut(@Path("id") id: Int): Response<ApiResponse<Attendance>>

    // ─── Tasks ────────────────────────────────────────────────────────────────
    // A null status leaves the query out, so every status is listed.
    @GET("tasks")
    suspend fun getTasks(@Query("page") page: Int, @Query("status") status: String?): Response<ApiResponse<PaginatedResponse<Task>>>

    @PATCH("tasks/{id}/status")
    suspend fun updateTaskStatus(@Path("id") taskId: Int, @Body body: Map<String, String>): Response<ApiResponse<Task>>

    // ─── Safety ───────────────────────────────────────────────────────────────
    @GET("safety/incidents")
    suspend fun getSafetyIncidents(@Query("page") page: Int): Response<ApiResponse<PaginatedResponse<SafetyIncident>>>

    @POST("safety/incidents")
    suspend fun reportIncident(@Body request: IncidentRequest): Response<ApiResponse<SafetyIncident>>

    @GET("safety/checklists")
    suspend fun getSafetyChecklists(@Query("page") page: Int): Response<ApiResponse<PaginatedResponse<SafetyChecklist>>>

    // ─── Projects and daily reports ───────────────────────────────────────────
    @GET("projects")
    suspend fun getProjects(@Query("page") page: Int): Response<ApiResponse<PaginatedResponse<Project>>>

    @GET("daily-reports")
    suspend fun getDailyReports(@Query("page") page: Int): Response<ApiResponse<PaginatedResponse<DailyReport>>>

    @POST("daily-reports")
    suspend fun createDailyReport(@Body request: DailyReportRequest): Response<ApiResponse<DailyReport>>
}
