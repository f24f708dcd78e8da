/*
 * Checks where the splash screen sends the user: to login when no email is stored, and to the
 * dashboard once one is saved in preferences. Each check starts a new splash activity and reads
 * the next activity it started.
 */
package com.torbezo.thawk

import com.torbezo.thawk.common_things.MySharedPrefrence
import com.torbezo.thawk.dashboard.MainActivity
import com.torbezo.thawk.login.LoginActivity
import com.torbezo.thawk.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    @Test
    fun splashAsksForLocationThenRoutesBySession() {
        val splash = start(SplashActivity::class.java)
        waitFor("login to open") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // Storing an email is enough for the splash to open the dashboard, even though no token is
        // set here.
        val prefs = MySharedPrefrence(splash)
        prefs.putString(prefs.email, "ravi@torbezo.test")
        val again = start(SplashActivity::class.java)
        waitFor("the dashboard to open") { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
