/*
 * Persists app preferences (popup count, logging, background play, subtitle and lock-screen
 * options, rating and day tracking) in one private preferences file reached through a lazily
 * created shared instance. Each setter writes one key and commits synchronously through a single
 * editor made in the constructor. Each getter reads its key with a fixed default, so callers get a
 * value even before anything is stored.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AppSettings {
	private static AppSettings settings;
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * The preferences file name; renaming it would start every user from defaults.
	 */
	private String VIDEO_TEXT_SETTINGS = "videosettings";
	private String log_flag = "log_flag";
	private String multipleview = "multipleview";
	private String CheckInternalSubtitle = "CheckInternalSubtitle";
	private String ShowInternalSubtitleInDevice = "ShowInternalSubtitleInDevice";
	private String InternalSubtitle = "InternalSubtitle";
	private String Subtitle = "Subtitle";
	private String lockscreen = "lockscreen";
	private String backgroundplaying = "backgroundplaying";
	/**
	 * The stored key string differs from the field name; changing it would orphan values already
	 * saved under the old key.
	 */
	private String backgroundplayingPopup = "backgroundplayingPopop";
	private String popupCount = "popupcount";
	private String inappCount = "inappcount";
	private String userVersion = "userVersion";
	private String ratingFlag = "ratingFlag";
	private String dayCount = "dayCount";
	private String weekDay = "weekDay";
	private String neverFlag = "neverFlag";
	private String enable = "enable";
	private String audioCount = "audioCount";
	private String purchaseFlag = "purchaseFlag";
	private String navigation_activity_native_ads_1 = "navigation_activity_native_ads_1";
	private String show_full_screen_add;

	public AppSettings(Context ctx) {
		this.appSharedPrefs = ctx.getSharedPreferences(VIDEO_TEXT_SETTINGS, Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	/**
	 * The first caller's context builds the instance, and later calls return it whatever context
	 * they pass; the constructor keeps only the preferences, not the context.
	 */
	public static AppSettings getSettings(Context con) {
		if (settings == null) {
			settings = new AppSettings(con);
		}
		return settings;
	}

	public void setPopupCount(int count) {
		// commit writes synchronously and blocks until the write finishes, so calling these
		// setters on the main thread costs a disk write each time.
		prefsEditor.putInt(popupCount, count).commit();
	}

	public int getPopupCount() {
		return appSharedPrefs.getInt(popupCount, 0);
	}

	public void setLog(boolean flag) {
		prefsEditor.putBoolean(log_flag, flag).commit();
	}

	public boolean getLog() {
		return appSharedPrefs.getBoolean(log_flag, false);
	}

	public void setMultipleView(boolean flag) {
		prefsEditor.putBoolean(multipleview, flag).commit();
	}

	public boolean getMultipleView() {
		// multipleview, backgroundplaying, backgroundplayingPopup, lockscreen and
		// CheckInternalSubtitle default to true; the other flags default to false.
		return appSharedPrefs.getBoolean(multipleview, true);
	}

	public void setbackgroundplaying(boolean flag) {
		prefsEditor.putBoolean(backgroundplaying, flag).commit();
	}

	public boolean getbackgroundplaying() {
		return appSharedPrefs.getBoolean(backgroundplaying, true);
	}

	public void setbackgroundplayingPopup(boolean flag) {
		prefsEditor.putBoolean(backgroundplayingPopup, flag).commit();
	}

	public boolean getbackgroundplayingPopup() {
		return appSharedPrefs.getBoolean(backgroundplayingPopup, true);
	}

	public void setSubtitle(boolean flag) {
		prefsEditor.putBoolean(Subtitle, flag).commit();
	}

	public boolean getSubtitle() {
		return appSharedPrefs.getBoolean(Subtitle, false);
	}

	public void setInternalSubtitle(boolean flag) {
		prefsEditor.putBoolean(InternalSubtitle, flag).commit();
	}

	public boolean getInternalSubtitle() {
		return appSharedPrefs.getBoolean(InternalSubtitle, false);
	}

	public void setShowInternalSubtitleOptionInDevice(boolean flag) {
		prefsEditor.putBoolean(ShowInternalSubtitleInDevice, flag).commit();
	}

	public boolean getShowInternalSubtitleOptionInDevice() {
		return appSharedPrefs.getBoolean(ShowInternalSubtitleInDevice, false);
	}

	public void setCheckInternalSubtitle(boolean flag) {
		prefsEditor.putBoolean(CheckInternalSubtitle, flag).commit();
	}

	public boolean getCheckInternalSubtitle() {
		return appSharedPrefs.getBoolean(CheckInternalSubtitle, true);
	}

	public void setlockscreen(boolean flag) {
		prefsEditor.putBoolean(lockscreen, flag).commit();
	}

	public boolean getlockscreen() {
		return appSharedPrefs.getBoolean(lockscreen, true);
	}

	public boolean getRatingFlag() {
		return appSharedPrefs.getBoolean(ratingFlag, false);
	}

	public void setRatingFlag(boolean flag) {
		prefsEditor.putBoolean(ratingFlag, flag).commit();
	}

	/**
	 * Stores any int as given; no range is enforced here.
	 */
	public void setDayCount(int count) {
		prefsEditor.putInt(dayCount, count).commit();
	}

	public int getDayCount() {
		return appSharedPrefs.getInt(dayCount, 0);
	}

	public void setWeekDay(int day) {
		prefsEditor.putInt(weekDay, day).commit();
	}

	public int getWeekDay() {
		// With no stored value, the default is today's weekday made 0-based: Calendar.DAY_OF_WEEK
		// runs from 1 (Sunday) to 7 (Saturday), so a Wednesday gives 4 - 1 = 3. The default is
		// recomputed on each call, so it changes from day to day until setWeekDay stores a value.
		return appSharedPrefs.getInt(weekDay, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
	}

	public boolean getEnable() {
		return appSharedPrefs.getBoolean(enable, false);
	}

	public void setEnable(boolean flag) {
		prefsEditor.putBoolean(enable, flag).commit();
	}
}
