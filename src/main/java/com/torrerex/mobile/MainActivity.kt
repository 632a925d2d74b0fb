/*
 * The app's start: one activity whose content is CPMSTheme around a navigation host over the
 * screens. A bottom bar reaches the four top screens, Tasks first; it is hidden on the two forms,
 * which have their own back buttons.
 */
package com.torrerex.mobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.torrerex.mobile.ui.navigation.Screen
import com.torrerex.mobile.ui.screens.AttendanceScreen
import com.torrerex.mobile.ui.screens.CreateDailyReportScreen
import com.torrerex.mobile.ui.screens.DailyReportsScreen
import com.torrerex.mobile.ui.screens.ReportIncidentScreen
import com.torrerex.mobile.ui.screens.SafetyScreen
import com.torrerex.mobile.ui.screens.TasksScreen
import com.torrerex.mobile.ui.theme.Background
import com.torrerex.mobile.ui.theme.CPMSTheme
import com.torrerex.mobile.ui.theme.Primary
import com.torrerex.mobile.ui.theme.Surface
import com.torrerex.mobile.ui.theme.TextSecondary

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { CPMSTheme { CpmsApp() } }
    }
}

private class BottomItem(val screen: Screen, val label: String, val icon: ImageVector)

private val bottomItems = listOf(
    BottomItem(Screen.Tasks, "Tasks", Icons.Filled.CheckCircle),
    BottomItem(Screen.Safety, "Safety", Icons.Filled.HealthAndSafety),
    BottomItem(Screen.Attendance, "Attendance", Icons.Filled.AccessTime),
    BottomItem(Screen.DailyReports, "Daily Reports", Icons.Filled.Assignment),
)

@Composable
private fun CpmsApp() {
    val navController = rememberNavController()
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

    Scaffold(
        bottomBar = {
            if (bottomItems.any { it.screen.route == currentRoute }) {
                NavigationBar(containerColor = Surface) {
                    bottomItems.forEach { item ->
                        NavigationBarItem(
                            selected = currentRoute == item.screen.route,
                            onClick = {
                                // One entry per top screen: going back from any of them leads to Tasks.
                                navController.navigate(item.screen.route) {
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(item.icon, contentDescription = null) },
                            label = { Text(item.label) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = Primary,
                                selectedTextColor = Primary,
                                indicatorColor = Primary.copy(alpha = 0.15f),
                                unselectedIconColor = TextSecondary,
                                unselectedTextColor = TextSecondary
                            )
                        )
                    }
                }
            }
        },
        containerColor = Background
    ) { padding ->
        NavHost(navController, startDestination = Screen.Tasks.route, modifier = Modifier.padding(padding)) {
            composable(Screen.Tasks.route) { TasksScreen(navController) }
            composable(Screen.Safety.route) { SafetyScreen(navController) }
            composable(Screen.Attendance.route) { AttendanceScreen(navController) }
            composable(Screen.DailyReports.route) { DailyReportsScreen(navController) }
            composable(Screen.ReportIncident.route) { ReportIncidentScreen(navController) }
            composable(Screen.CreateDailyReport.route) { CreateDailyReportScreen(navController) }
        }
    }
}
