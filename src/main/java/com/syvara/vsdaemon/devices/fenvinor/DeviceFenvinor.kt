/*
 * Maps the device interface onto the vendor toolkit held in helper: sleep, wake, reboot and
 * shutdown become root shell or toolkit calls, and scheduled power times become timer settings.
 */
package com.syvara.vsdaemon.devices.fenvinor

import android.content.Context
import cn.fenvinor.toolkit.FenvinorTech
import com.syvara.vsdaemon.devices.Device
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Fenvinor 设备管理类
 */
class DeviceFenvinor(context: Context) : Device(context) {

    private val helper: FenvinorTech = FenvinorTech(context)

    /**
     * Sends the power key, which toggles the screen, so sleep and wakeup run the same command;
     * both return true whatever the command's outcome.
     */
    override fun sleep(): Boolean {
        helper.suExec("input keyevent 26")
        return true
    }

    override fun wakeup(): Boolean {
        helper.suExec("input keyevent 26")
        return true
    }


    override fun setPowerOnOff(off: Long, on: Long) {
        // -1 for either time means no timer: nothing is set.
        if (off == -1L || on == -1L) return
        // The times are epoch milliseconds, formatted in the default time zone. For example, a
        // time formats as "03-15|08:30", and splitting it gives date "03-15" at index 0 and time
        // "08:30" at index 1.
        val sdf = SimpleDateFormat("MM-dd|HH:mm", Locale.getDefault())

        var dateTimeOn = sdf.format(on).split("|")

        var dateTimeOff = sdf.format(off).split("|")


        // The timer is switched on, then its on/off dates and times are passed as (on, off) pairs.
        helper.setTimerSwitch(true)
        helper.setTimerDateSwitch(dateTimeOn[0], dateTimeOff[0])
        helper.setTimerTimeSwitch(dateTimeOn[1], dateTimeOff[1])

    }

    override fun reboot(): Boolean {
        helper.reboot()
        return true
    }

    override fun powerOff() {
        helper.shutdown()
    }

    /**
     * This only turns the timer off; the stored dates and times are left as they are.
     */
    override fun cancelPowerOnOff() {
        helper.setTimerSwitch(false)
    }

}
