/*
 * Maps the generic Device operations for the 352 board onto one zcapi instance bound to the
 * context at construction: screen, shutdown, reboot, watchdog, GPIO on bank 'O', and timed power
 * off/on from epoch-millisecond times.
 */
package com.syvara.vsdaemon.devices.haisi

import android.content.Context
import com.zcapi
import com.syvara.vsdaemon.devices.Device
import com.syvara.vsdaemon.utils.LogUtils
import java.util.Calendar

class Device352(context: Context) : Device(context) {

	private val api: zcapi = zcapi()

	init {
		// The context goes to the api as construction runs, before any override below can use this
		// same instance.
		api.getContext(context)
		LogUtils.appLog2File("------------  Init 352 ---------------")
	}

	override fun sleep(): Boolean {
		api.setLcdOnOff(false)
		return true
	}

	/**
	 * 唤醒屏
	 */
	override fun wakeup(): Boolean {
		api.setLcdOnOff(true)
		return true
	}

	override fun cancelPowerOnOff() {
		// Both arrays hold the current time and are passed with the flag false, which
		// setPowerOnOff never passes.
		val onTimeArr: IntArray = convertTimestampToTimeArray(System.currentTimeMillis())
		val offTimeArr: IntArray = convertTimestampToTimeArray(System.currentTimeMillis())
		api.setPowetOnOffTime(false, offTimeArr, onTimeArr)
	}

	override fun setPowerOnOff(off: Long, on: Long) {
		// -1 for either time means no timer: nothing is set.
		if (off == -1L || on == -1L) return
		val offTimeArr: IntArray = convertTimestampToTimeArray(off)
		val onTimeArr: IntArray = convertTimestampToTimeArray(on)
		api.setPowetOnOffTime(true, onTimeArr, offTimeArr)
		LogUtils.appLog2File("关机: $off  开机: $on")
	}

	override fun powerOff() {
		api.shutDown()
	}

	override fun reboot(): Boolean {
		api.reboot()
		return true
	}

	override fun enableWatchDog() {
		api.watchDogEnable(true)
	}

	override fun feedWatchDog() {
		// Feeding repeats the enable call that enableWatchDog makes.
		api.watchDogEnable(true)
	}

	override fun disableWatchDog() {
		api.watchDogEnable(false)
	}

	override fun setGpioMulSel(io: Int, value: Int) {
		api.setMulSelGpio('O', io, value)
	}

	override fun readGpioValue(io: Int): Int {
		return api.readGpio('O', io)
	}

	override fun setGpioValue(io: Int, value: Int): Int {
		api.writeGpio('O', io, value)
		// 0 is returned whatever writeGpio does.
		return 0
	}

	/**
	 * Seconds are dropped and the default time zone applies, so day 9 of March in year Y at 14:05
	 * local time gives [Y, 3, 9, 14, 5].
	 */
	private fun convertTimestampToTimeArray(timestamp: Long): IntArray {
		val calendar: Calendar = Calendar.getInstance()
		calendar.timeInMillis = timestamp

		val year: Int = calendar.get(Calendar.YEAR);
		val month: Int = calendar.get(Calendar.MONTH) + 1 // 月份从 0 开始，需要加 1
		val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
		val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
		val min: Int = calendar.get(Calendar.MINUTE)

		return intArrayOf(
			year,
			month,
			day,
			hour,
			min
		)
	}
}
