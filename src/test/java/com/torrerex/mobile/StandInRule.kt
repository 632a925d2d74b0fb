/*
 * Starts a fresh API stand-in (stubs/) with the seed data on a free port before each test, points the
 * app's base URL setting at it, and stops it afterwards.
 */
package com.torrerex.mobile

import com.torrerex.mobile.data.api.RetrofitClient
import com.torrerex.stubs.ApiStandIn
import org.junit.rules.ExternalResource

class StandInRule : ExternalResource() {
    val server = ApiStandIn()

    override fun before() {
        RetrofitClient.baseUrl = server.start()
    }

    override fun after() = server.stop()
}
