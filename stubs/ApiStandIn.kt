/*
 * A stand-in for the app's API server, which can't be had here. Written from the app's own calls
 * (data.api.ApiService and the models), it serves them over HTTP on 127.0.0.1 with the JDK's
 * HttpServer: it starts from the seed data in stubs/seed.json, keeps every change in memory while it
 * runs, pages and filters for real, checks what the app sends and answers in the envelope the app
 * reads ({"success", "message", "data"}; list calls a page with "data", "current_page",
 * "last_page"), with snake_case keys and the values the models keep as strings sent as strings.
 *
 * Run alone: ApiStandInKt PORT (the app's base URL is then http://127.0.0.1:PORT/api/); tests and
 * the start start it in-process on a free port.
 */
package com.torrerex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private typealias Record = MutableMap<String, JsonElement>

/** An answer that is not a success: its HTTP code and the message sent with it. */
private class Refusal(val code: Int, message: String) : Exception(message)

class ApiStandIn(seedJson: String = defaultSeed()) {
    private val seed = Json.parseToJsonElement(seedJson).jsonObject
    private val projects = table("projects")
    private val tasks = table("tasks")
    private val incidents = table("safety_incidents")
    private val checklists = table("safety_checklists")
    private val reports = table("daily_reports")
    private val attendance = table("attendance")
    private var server: HttpServer? = null
    private var threads: ExecutorService? = null

    /** Starts serving on 127.0.0.1 (port 0 takes a free one) and returns the app's base URL. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/api/") { exchange -> exchange.use { answer(it) } }
        val pool = Executors.newFixedThreadPool(4)
        http.executor = pool
        threads = pool
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/api/"
    }

    fun stop() {
        server?.stop(0)
        threads?.shutdown()
        server = null
        threads = null
    }

    private fun table(name: String): MutableList<Record> =
        seed[name]!!.jsonArray.map { it.jsonObject.toMutableMap() }.toMutableList()

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/").trimEnd('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }
        val (code, body) = try {
            synchronized(this) { route(exchange.requestMethod, path, query) { readBody(exchange) } }
        } catch (refusal: Refusal) {
            refusal.code to envelope(false, refusal.message, JsonNull)
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun readBody(exchange: HttpExchange): JsonObject = try {
        Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
    } catch (_: Exception) {
        throw Refusal(400, "The request body is not a JSON object.")
    }

    private fun route(method: String, path: List<String>, query: Map<String, String>, body: () -> JsonObject): Pair<Int, JsonObject> {
        val page = query["page"]?.toIntOrNull() ?: 1
        return when {
            method == "GET" && path == listOf("attendance") ->
                ok(page(attendance.sortedWith(compareByDescending<Record> { it.text("date") }.thenByDescending { it.int("id") }), page))
            method == "POST" && path == listOf("attendance", "clock-in") -> clockIn(body())
            method == "POST" && path.size == 3 && path[0] == "attendance" && path[2] == "clock-out" -> clockOut(path[1])
            method == "GET" && path == listOf("tasks") -> {
                val status = query["status"]
                ok(page(tasks.filter { status == null || it.text("status") == status }.map(::withProject), page))
            }
            method == "PATCH" && path.size == 3 && path[0] == "tasks" && path[2] == "status" -> updateTaskStatus(path[1], body())
            method == "GET" && path == listOf("safety", "incidents") -> ok(page(incidents.newestFirst().map(::withProject), page))
            method == "POST" && path == listOf("safety", "incidents") -> reportIncident(body())
            method == "GET" && path == listOf("safety", "checklists") -> ok(page(checklists.newestFirst().map(::withProject), page))
            method == "GET" && path == listOf("projects") -> ok(page(projects, page))
            method == "GET" && path == listOf("daily-reports") -> ok(page(reports.newestFirst().map(::withProject), page))
            method == "POST" && path == listOf("daily-reports") -> createDailyReport(body())
            else -> throw Refusal(404, "No route for $method /api/${path.joinToString("/")}.")
        }
    }

    // ─── Writes ───────────────────────────────────────────────────────────────

    private fun clockIn(body: JsonObject): Pair<Int, JsonObject> {
        val date = body.text("date")?.takeIf { isDate(it) } ?: throw Refusal(422, "The date must be a date in yyyy-MM-dd form.")
        val time = body.text("time")?.takeIf { isTime(it) } ?: throw Refusal(422, "The time must be a time in HH:mm:ss form.")
        if (attendance.any { it.text("date") == date }) throw Refusal(422, "Already clocked in for $date.")
        val record: Record = mutableMapOf(
            "id" to JsonPrimitive(nextId(attendance)),
            "team_member_id" to JsonPrimitive(1),
            "date" to JsonPrimitive(date),
            "check_in" to JsonPrimitive(time),
            "check_out" to JsonNull,
            "hours_worked" to JsonNull,
            "status" to JsonPrimitive("present"),
        )
        attendance += record
        return 201 to envelope(true, "Clocked in.", JsonObject(record))
    }

    private fun clockOut(id: String): Pair<Int, JsonObject> {
        val record = attendance.find { it.int("id").toString() == id } ?: throw Refusal(404, "No attendance record $id.")
        if (record.text("check_out") != null) throw Refusal(422, "This attendance record is already clocked out.")
        val checkIn = LocalTime.parse(record.text("check_in"))
        val checkOut = LocalTime.now().withNano(0)
        var worked = Duration.between(checkIn, checkOut)
        if (worked.isNegative) worked = worked.plusDays(1)
        record["check_out"] = JsonPrimitive(checkOut.format(TIME))
        record["hours_worked"] = JsonPrimitive(String.format(Locale.ROOT, "%.2f", worked.seconds / 3600.0))
        return 200 to envelope(true, "Clocked out.", JsonObject(record))
    }

    private fun updateTaskStatus(id: String, body: JsonObject): Pair<Int, JsonObject> {
        val task = tasks.find { it.int("id").toString() == id } ?: throw Refusal(404, "No task $id.")
        val status = body.text("status")
        if (status !in TASK_STATUSES) throw Refusal(422, "The status must be one of ${TASK_STATUSES.joinToString()}.")
        task["status"] = JsonPrimitive(status)
        if (status == "completed") task["completed_date"] = JsonPrimitive(LocalDate.now().toString())
        return 200 to envelope(true, "Task status updated.", withProject(task))
    }

    private fun reportIncident(body: JsonObject): Pair<Int, JsonObject> {
        if (body.text("title").isNullOrBlank()) throw Refusal(422, "The title field is required.")
        val projectId = knownProject(body)
        if (body.text("type") !in INCIDENT_TYPES) throw Refusal(422, "The selected incident type is invalid.")
        if (body.text("severity") !in SEVERITIES) throw Refusal(422, "The selected severity is invalid.")
        val datetime = body.text("incident_datetime")
        if (datetime != null && runCatching { LocalDateTime.parse(datetime, DATETIME) }.isFailure) {
            throw Refusal(422, "The incident date/time must be in yyyy-MM-dd HH:mm:ss form.")
        }
        val record: Record = mutableMapOf("id" to JsonPrimitive(nextId(incidents)), "project_id" to JsonPrimitive(projectId))
        for (key in listOf("title", "type", "severity", "description", "location", "injured_person", "root_cause", "corrective_action")) {
            record[key] = body[key] ?: JsonNull
        }
        record["status"] = JsonPrimitive("reported")
        record["incident_datetime"] = JsonPrimitive(datetime ?: LocalDateTime.now().format(DATETIME))
        record["created_at"] = JsonPrimitive(LocalDateTime.now().format(DATETIME))
        incidents += record
        return 201 to envelope(true, "Incident reported.", withProject(record))
    }

    private fun createDailyReport(body: JsonObject): Pair<Int, JsonObject> {
        val projectId = knownProject(body)
        if (body.text("work_summary").isNullOrBlank()) throw Refusal(422, "The work summary field is required.")
        val date = body.text("report_date")?.takeIf { isDate(it) } ?: throw Refusal(422, "The report date must be a date in yyyy-MM-dd form.")
        val record: Record = mutableMapOf(
            "id" to JsonPrimitive(nextId(reports)),
            "project_id" to JsonPrimitive(projectId),
            "report_date" to JsonPrimitive(date),
        )
        for (key in listOf("weather", "work_summary", "issues", "safety_notes", "equipment_used", "materials_used", "delays", "next_day_plan")) {
            record[key] = body[key] ?: JsonNull
        }
        // The model keeps the temperature as a string; a missing count is stored as the model's 0.
        record["temperature"] = body.text("temperature")?.let { JsonPrimitive(it) } ?: JsonNull
        record["workforce_count"] = JsonPrimitive(body["workforce_count"]?.jsonPrimitive?.intOrNull ?: 0)
        record["created_at"] = JsonPrimitive(LocalDateTime.now().format(DATETIME))
        reports += record
        return 201 to envelope(true, "Daily report created.", withProject(record))
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private fun knownProject(body: JsonObject): Int {
        val id = body["project_id"]?.jsonPrimitive?.intOrNull
        if (id == null || projects.none { it.int("id") == id }) throw Refusal(422, "The selected project is invalid.")
        return id
    }

    /** A record with its project's brief (id and name) nested, as the app reads it. */
    private fun withProject(record: Record): JsonObject {
        val project = projects.find { it.int("id") == record.int("project_id") }
            ?: return JsonObject(record)
        return JsonObject(record + ("project" to JsonObject(mapOf("id" to project["id"]!!, "name" to project["name"]!!))))
    }

    private fun page(rows: List<Map<String, JsonElement>>, page: Int): JsonObject {
        val lastPage = maxOf(1, (rows.size + PAGE_SIZE - 1) / PAGE_SIZE)
        val slice = rows.drop((page - 1).coerceAtLeast(0) * PAGE_SIZE).take(PAGE_SIZE)
        return JsonObject(mapOf(
            "data" to JsonArray(slice.map { JsonObject(it) }),
            "current_page" to JsonPrimitive(page),
            "last_page" to JsonPrimitive(lastPage),
            "per_page" to JsonPrimitive(PAGE_SIZE),
            "total" to JsonPrimitive(rows.size),
        ))
    }

    private fun ok(data: JsonElement) = 200 to envelope(true, null, data)

    private fun envelope(success: Boolean, message: String?, data: JsonElement) = JsonObject(mapOf(
        "success" to JsonPrimitive(success),
        "message" to JsonPrimitive(message),
        "data" to data,
    ))

    private fun List<Record>.newestFirst() = sortedByDescending { it.int("id") }

    private fun nextId(table: List<Record>) = (table.maxOfOrNull { it.int("id") } ?: 0) + 1

    private fun Map<String, JsonElement>.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun Map<String, JsonElement>.int(key: String): Int = (this[key] as? JsonPrimitive)?.intOrNull ?: 0

    private fun isDate(text: String) = runCatching { LocalDate.parse(text) }.isSuccess

    private fun isTime(text: String) = runCatching { LocalTime.parse(text, TIME) }.isSuccess

    companion object {
        const val PAGE_SIZE = 10
        val TASK_STATUSES = listOf("todo", "in_progress", "review", "completed", "blocked")
        val INCIDENT_TYPES = listOf("fall", "electrical", "equipment", "chemical", "fire", "structural", "weather", "other")
        val SEVERITIES = listOf("low", "medium", "high", "critical")
        private val TIME = DateTimeFormatter.ofPattern("HH:mm:ss")
        private val DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun defaultSeed(): String =
            ApiStandIn::class.java.getResourceAsStream("/seed.json")!!.readBytes().decodeToString()
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8000
    println("API stand-in serving ${ApiStandIn().start(port)}")
}
