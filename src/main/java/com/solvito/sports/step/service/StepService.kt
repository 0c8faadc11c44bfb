package com.solvito.sports.step.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.solvito.sports.R
import com.solvito.sports.step.UpdateUiCallBack
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Counts today's steps from the step counter sensor, which reports steps since boot: the first
 * reading sets the offset. Today's count and its date are kept in the "step" preferences, so a
 * restart goes on from it and a new day starts from zero. Broadcast "com.solvito.reset.step"
 * resets the count.
 */
class StepService : Service(), SensorEventListener {

    inner class StepBinder : Binder() {
        val service: StepService
            get() = this@StepService
    }

    var stepCount = 0
        private set
    /**
     * -1 means no baseline yet; the next reading sets it so that counting goes on from stepCount.
     */
    private var offset = -1f
    private var callback: UpdateUiCallBack? = null
    private val prefs by lazy { getSharedPreferences("step", Context.MODE_PRIVATE) }
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    private val resetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // With the baseline cleared and the count at 0, the next reading restarts from zero.
            offset = -1f
            update(0)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Runs as a foreground service with notification id 1.
        startForeground(
            1, NotificationCompat.Builder(this, "stepCounter")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build()
        )
        val filter = IntentFilter("com.solvito.reset.step")
        // From Android 13 a runtime receiver must say whether it is exported; this one takes no
        // broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(resetReceiver, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(resetReceiver, filter)
        // Without a step counter nothing is registered, and the count stays at its saved value.
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
        resetTodayData()
    }

    override fun onBind(intent: Intent): IBinder = StepBinder()

    override fun onDestroy() {
        sensorManager.unregisterListener(this)
        unregisterReceiver(resetReceiver)
        super.onDestroy()
    }

    fun registerCallback(callback: UpdateUiCallBack) {
        this.callback = callback
    }

    /**
     * Loads today's saved count; when the saved date is not today, today starts from zero.
     */
    fun resetTodayData() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        if (prefs.getString("date", null) != today) {
            // The baseline is also dropped, since yesterday's offset would carry old steps into
            // today.
            prefs.edit().putString("date", today).putInt("count", 0).apply()
            offset = -1f
        }
        stepCount = prefs.getInt("count", 0)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Checked on every reading, so the count rolls over at midnight while the service runs.
        resetTodayData()
        // E.g. with a reading of 5000 and 120 saved steps, offset is 4880 and the count goes on
        // from 120.
        if (offset < 0) offset = event.values[0] - stepCount
        update((event.values[0] - offset).toInt())
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    private fun update(count: Int) {
        stepCount = count
        prefs.edit().putInt("count", count).apply()
        callback?.updateUi(count)
    }
}
