package com.torrerex.mobile

import com.torrerex.mobile.data.models.ApiResponse
import com.torrerex.mobile.data.models.Attendance
import com.torrerex.mobile.data.models.DailyReport
import com.torrerex.mobile.data.models.DashboardData
import com.torrerex.mobile.data.models.LoginResponse
import com.torrerex.mobile.data.models.Material
import com.torrerex.mobile.data.models.PaginatedResponse
import com.torrerex.mobile.data.models.Project
import com.torrerex.mobile.data.models.Risk
import com.torrerex.mobile.data.models.SafetyChecklist
import com.torrerex.mobile.data.models.SafetyIncident
import com.torrerex.mobile.data.models.Task
import com.torrerex.mobile.data.models.User
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

// Decodes as RetrofitClient does: unknown keys are skipped.
class ModelDecodingTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun missingKeysTakeTheDefaultsTheModelsState() {
        val attendance = json.decodeFromString<Attendance>("""{"id":1,"shift":"day"}""")
        assertEquals("present", attendance.status)
        assertNull(attendance.date)
        val task = json.decodeFromString<Task>("""{"id":1,"title":"T"}""")
        assertEquals(listOf("todo", "medium", "0"), listOf(task.status, task.priority, "${task.progress}"))
        val incident = json.decodeFromString<SafetyIncident>("""{"id":1,"title":"I"}""")
        assertEquals(listOf("low", "reported"), listOf(incident.severity, incident.status))
        assertNull(incident.injuries)
        assertEquals("pending", json.decodeFromString<SafetyChecklist>("""{"id":1}""").status)
        val report = json.decodeFromString<DailyReport>("""{"id":1}""")
        assertEquals(0, report.workforceCount)
        assertNull(report.dashboardData)
        val project = json.decodeFromString<Project>("""{"id":1,"name":"P"}""")
        assertEquals(listOf("planning", "0", "0", "0"), listOf(project.status, project.budget, project.spent, "${project.progress}"))
        val material = json.decodeFromString<Material>("""{"id":1,"name":"M"}""")
        assertEquals(listOf("0", "0", "0", "available"), listOf(material.unitPrice, material.stockQuantity, material.minStockLevel, material.status))
        assertEquals("active", json.decodeFromString<User>("""{"id":1,"name":"U","email":"u@x"}""").status)
        val risk = json.decodeFromString<Risk>("""{"id":1,"title":"R"}""")
        assertEquals(listOf("medium", "open"), listOf(risk.severity, risk.status))
        val dashboard = json.decodeFromString<DashboardData>("{}")
        assertEquals(0, dashboard.overdueTasks)
        assertTrue(dashboard.lowStockMaterials.isEmpty())
        val envelope = json.decodeFromString<ApiResponse<PaginatedResponse<Task>>>("""{"data":{}}""")
        assertEquals(false, envelope.success)
        assertEquals(listOf(1, 1, 0), listOf(envelope.data!!.currentPage, envelope.data!!.lastPage, envelope.data!!.data.size))
    }

    @Test
    fun requiredKeysMustBePresent() {
        assertThrows(SerializationException::class.java) { json.decodeFromString<Attendance>("{}") }
        assertThrows(SerializationException::class.java) { json.decodeFromString<SafetyIncident>("""{"id":1}""") }
        assertThrows(SerializationException::class.java) { json.decodeFromString<LoginResponse>("""{"token":"t"}""") }
    }

    @Test
    fun snakeCaseKeysAndNestedRecordsMapOntoTheFields() {
        val incident = json.decodeFromString<SafetyIncident>(
            """{"id":3,"title":"I","incident_datetime":"2026-11-28 10:00:00","reported_by":"Sam","affected_persons":2,
               "injuries":1,"deaths":0,"project":{"id":4,"name":"P"}}""")
        assertEquals(listOf("2026-11-28 10:00:00", "Sam", "2", "1", "0", "P"),
            listOf(incident.incidentDatetime, incident.reportedBy, "${incident.affectedPersons}", "${incident.injuries}", "${incident.deaths}", incident.project?.name))
        val checklist = json.decodeFromString<SafetyChecklist>(
            """{"id":1,"checked_date":"2026-12-02","items":[{"completed":true},{"name":"x"}],"inspected_by":{"id":5,"name":"Ivy"}}""")
        assertEquals(listOf(true, null), checklist.items!!.map { it.completed })
        assertEquals("Ivy", checklist.inspectedBy?.name)
        val report = json.decodeFromString<DailyReport>(
            """{"id":1,"created_at":"2026-12-12 17:22:00","temperature":"21.5","dashboard_data":{"ready_lv":"12 lots","wda_live":"Stage 1"}}""")
        assertEquals(listOf("2026-12-12 17:22:00", "21.5", "12 lots", "Stage 1", null),
            listOf(report.createdAt, report.temperature, report.dashboardData?.readyLv, report.dashboardData?.wdaLive, report.dashboardData?.siteEngineers))
        assertEquals("8.50", json.decodeFromString<Attendance>("""{"id":1,"hours_worked":"8.50"}""").hoursWorked)
    }
}
