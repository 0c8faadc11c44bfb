/*
 * Tests the step-counting home tab: the step service that the main screen starts, how raw sensor
 * totals become today's steps, and the reward claim button. The button depends on both the count
 * and the reward level already claimed. Counts are differences from a baseline reading, and the
 * total is also saved under count in the step preferences. A reset broadcast or a stored date from
 * another day starts the count again from the next reading.
 */
package com.solvito.sports.main

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.solvito.sports.R
import com.solvito.sports.data.bean.StepCounterEvent
import com.solvito.sports.step.service.StepService
import com.solvito.sports.ui.home.HelpGetCoinAct
import com.solvito.sports.ui.home.HomeFragment
import com.solvito.sports.ui.home.NewsDetailAct
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StepHomeTest : MainScreens() {
    /**
     * The cast fails the test if the home tab's fragment is not a HomeFragment.
     */
    private fun home() = openMain().tab(R.id.nav_home) as HomeFragment

    @Test
    fun stepServiceStartedByMainCountsTodaysStepsOnHome() {
        val view = home().requireView()
        // Opening main must have started StepService, which then posts its foreground notification
        // on the stepCounter channel.
        assertEquals(StepService::class.java.name, app.nextStartedService.component!!.className)
        assertNotNull(context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("stepCounter"))
        assertEquals("stepCounter", shadowOf(steps).lastForegroundNotification.channelId)
        // The first reading sets the baseline, so 8000 followed by 8120 shows 120 steps.
        walk(8000)
        walk(8120)
        assertEquals("120", view.text(R.id.tv_step))
        assertEquals(120, context.getSharedPreferences("step", Context.MODE_PRIVATE).getInt("count", 0))
    }

    @Test
    fun stepsStartFromZeroAfterTheResetBroadcastAndOnANewDay() {
        startSteps()
        walk(100)
        walk(600)
        assertEquals(500, steps.stepCount)
        // The reset broadcast zeroes the count. The next reading, 650, becomes the new baseline,
        // so 700 counts 50.
        context.sendBroadcast(Intent("com.solvito.reset.step"))
        idle()
        assertEquals(0, steps.stepCount)
        walk(650)
        walk(700)
        assertEquals(50, steps.stepCount)
        // Backdating the stored date makes the next reading count as a new day, so 800 restarts at
        // 0 and 830 then gives 30.
        context.getSharedPreferences("step", Context.MODE_PRIVATE).edit().putString("date", "2000-01-01").commit()
        walk(800)
        assertEquals(0, steps.stepCount)
        walk(830)
        assertEquals(30, steps.stepCount)
    }

    @Test
    fun homeClaimsTheRewardShowsHowToGetAndOpensNews() {
        val view = home().requireView()
        val claim = view.v<View>(R.id.tv_get_step_profit)
        // Waiting for 0.0 makes sure the day's statistics are loaded before any steps arrive.
        waitFor("statistics") { view.text(R.id.tv_today_sas) == "0.0" }
        // 1000 then 4000 records 3000 steps, the threshold for the first reward, so the claim
        // button is enabled.
        walk(1000)
        walk(4000)
        assertTrue(claim.isEnabled)
        claim.performClick()
        waitFor("reward") { view.text(R.id.tv_today_sas) == "1.0" }
        // One claim credits 1 SAS on the server, and the home tab shows it as about $2.0000.
        assertEquals("1", server.balance(userId, "SAS").toPlainString())
        assertEquals(context.getString(R.string.get_success), ShadowDialog.getLatestDialog().v<TextView>(R.id.tv_title).text.toString())
        assertEquals("\u2248 $2.0000", view.text(R.id.tv_today_cny))
        // After the claim the next level needs 10000 steps, and 3000 falls short, so the button
        // turns off.
        assertFalse(claim.isEnabled)

        view.v<View>(R.id.tv_how_to_get_coin).performClick()
        assertEquals(context.getString(R.string.how_to_get_sas), opened(HelpGetCoinAct::class.java).barTitle())
        val news = view.v<View>(R.id.rv_news)
        waitFor("news") { news.rows().childCount == 2 }
        assertEquals(listOf("Step rewards", "Quick trade"), news.rows().texts(R.id.tv_title))
        news.rows().getChildAt(1).performClick()
        val detail = opened(NewsDetailAct::class.java)
        assertEquals("Quick trade", detail.text(R.id.tv_news_title))
        assertEquals("Buy or sell SAS at the best listed price in one step.", detail.text(R.id.tv_content))
    }

    @Test
    fun claimFollowsStepThresholdsAndTheRewardsClaimedToday() {
        val home = home()
        val claim = home.requireView().v<View>(R.id.tv_get_step_profit)
        waitFor("statistics") { home.requireView().text(R.id.tv_today_sas) == "0.0" }
        // Each triple is a step count, the reward level in get_price_type, and whether claim is
        // enabled. Level 100 needs 3000 steps, level 200 needs 10000, and level 300 stays off even
        // at 20000.
        val cases = listOf(Triple(2999, 100, false), Triple(3000, 100, true), Triple(10000, 100, true),
            Triple(5000, 200, false), Triple(10000, 200, true), Triple(20000, 300, false))
        for ((count, type, on) in cases) {
            home.get_price_type = type
            // The sticky event updates the button at once, so its state is checked straight after
            // posting.
            EventBus.getDefault().postSticky(StepCounterEvent(count))
            assertEquals("$count steps, reward $type", on, claim.isEnabled)
        }
        home.get_price_type = 100
        EventBus.getDefault().postSticky(StepCounterEvent(12000))
        // At 12000 steps the first claim gives 1 SAS and raises the level to 200, which 12000
        // still meets. The second claim adds 2 for a total of 3.0 and moves to level 300, where
        // claiming stops.
        claim.performClick()
        waitFor("first reward") { home.requireView().text(R.id.tv_today_sas) == "1.0" }
        assertEquals(200, home.get_price_type)
        assertTrue(claim.isEnabled)
        claim.performClick()
        waitFor("second reward") { home.requireView().text(R.id.tv_today_sas) == "3.0" }
        assertEquals(300, home.get_price_type)
        assertFalse(claim.isEnabled)
        assertEquals("3", server.balance(userId, "SAS").toPlainString())
    }
}
