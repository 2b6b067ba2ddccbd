/*
 * Drives the ZY board's power alarms by broadcasting zysd actions that carry the day and the time
 * as separate string extras. Cancelling a power-off needs no extras. Sleep, wakeup and reboot call
 * the native methods and always report true.
 */
package com.syvara.vsdaemon.devices.zhongyun;

import android.content.Context;
import android.content.Intent;

import com.syvara.vsdaemon.devices.Device;

import java.text.SimpleDateFormat;

public class DeviceZhongYun extends Device {
	public static final String DEVICE = "rockchip-TVI3001U-rk3288";
	public static final String BUILD_INFO = "rockchip/rk3188/LMY48Y/server,";

	public DeviceZhongYun(Context context) {
		super(context);
		mBoard = "ZY";
	}

	@Override
	public void setPowerOnAtTime(long at) {
		// The asterisk is a literal separator in the pattern, so splitting on it yields the
		// yyyy-MM-dd part and the HH:mm part. The long is boxed to a Number, which format accepts,
		// and it is formatted in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd*HH:mm");
		String date = format.format(at);
		String[] dates = date.split("\\*");
		Intent intent = new Intent("zysd.alarm.poweron.time");
		intent.putExtra("poweronday", dates[0]);//yyyy-MM-dd格式的日期
		intent.putExtra("powerontime", dates[1]);//HH:mm
		mContext.sendBroadcast(intent);
	}

	@Override
	public void setPowerOffAtTime(long at) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd*HH:mm");
		String date = format.format(at);
		String[] dates = date.split("\\*");
		Intent intent = new Intent("zysd.alarm.poweroff.time");
		intent.putExtra("poweroffday", dates[0]);//yyyy-MM-dd格式的日期
		intent.putExtra("powerofftime", dates[1]);//HH:mm
		mContext.sendBroadcast(intent);
	}

	@Override
	public void cancelPowerOff() {
		Intent intent = new Intent("zysd.alarm.poweroff.cancel");
		mContext.sendBroadcast(intent);
	}

	@Override
	public boolean sleep() {
		// The native result is discarded, so callers always see true.
		sleep_native();
		return true;
	}

	@Override
	public boolean wakeup() {
		wakeup_native();
		return true;
	}

	@Override
	public boolean reboot() {
		reboot_native();
		return true;
	}
}
