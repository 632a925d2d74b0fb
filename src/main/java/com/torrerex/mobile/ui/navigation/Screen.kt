/*
 * The navigation routes of the app's screens. The four top screens are reached from the bottom bar;
 * Report Incident and Create Daily Report open from the + buttons of Safety and Daily Reports.
 */
package com.torrerex.mobile.ui.navigation

sealed class Screen(val route: String) {
    object Tasks : Screen("tasks")
    object Safety : Screen("safety")
    object Attendance : Screen("attendance")
    object DailyReports : Screen("daily_reports")
    object ReportIncident : Screen("report_incident")
    object CreateDailyReport : Screen("create_daily_report")
}
