/*
 * Stateless static helpers. The time methods all use the phone's default time zone and Calendar,
 * turning months into 1 to 12 on the way out and back into 0 to 11 on the way in. parseData and
 * parseStringToByte convert in both directions between bytes and hex text, and the network checks
 * read the active network from ConnectivityManager.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers used all over the app: toasts, phone-clock conversions, hex text, network and
 * locale checks.
 */
public class CommonUnit {

	/**
	 * Accepts http, https or ftp, a host of letters, digits, dots and hyphens, an optional numeric
	 * port and an optional path without whitespace; user info or anything else before the host
	 * fails.
	 */
	private static final Pattern URL_PATTERN = Pattern
			.compile("^(http|https|ftp)://[A-Za-z0-9.\\-]+(:[0-9]+)?(/[^\\s]*)?$");

	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Today at hour:minute in the phone's time zone, in ms.
	 */
	public static long changeDataToMill(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// The date fields keep today's values; the lenient Calendar rolls values out of range, so
		// hour 24 becomes midnight of tomorrow.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The given date and time in ms; month runs 1 to 12.
	 */
	public static long changeDataToMill(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the milliseconds that getInstance filled from the current time; the
		// seconds are set to 0 below.
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, 0);
		return calendar.getTimeInMillis();
	}

	private static Calendar calendarByMill(long mill) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mill);
		return calendar;
	}

	public static int getYearByMill(long mill) {
		return calendarByMill(mill).get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public static int getMonthByMill(long mill) {
		return calendarByMill(mill).get(Calendar.MONTH) + 1;
	}

	public static int getDayByMill(long mill) {
		return calendarByMill(mill).get(Calendar.DAY_OF_MONTH);
	}

	public static int getHourByMill(long mill) {
		return calendarByMill(mill).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinByMill(long mill) {
		return calendarByMill(mill).get(Calendar.MINUTE);
	}

	public static int getPhoneHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getPhoneMin() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/**
	 * Today's index into the devices' weeks[] arrays and week_array: 0 Monday ... 6 Sunday.
	 */
	public static int getWeekByDate() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5 mod 7 moves Monday (2) to 0 and
		// Sunday (1) to 6.
		return (day + 5) % 7;
	}

	/**
	 * Week of the year of the date, from 1.
	 */
	public static int getWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Week numbering follows the default locale's first day of the week and minimal days in
		// the first week.
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	/** The current month, 1 to 12. */
	public static int getMonthByDate() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** "HH:mm". */
	public static String toTime(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/** Up to two decimals, e.g. 12.5 or 0.08. */
	public static String decimalFormat(float value) {
		// Trailing zeros are dropped and the decimal separator follows the default locale; 12.50
		// gives 12.5.
		DecimalFormat format = new DecimalFormat("0.##");
		return format.format(value);
	}

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dp * scale + 0.5f);
	}

	/** Connected over Wi-Fi. */
	public static boolean isWifiConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null with no network, which both checks treat as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Connected over any network. */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static Locale getLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	public static boolean isZh(Context context) {
		return "zh".equals(getLocale(context).getLanguage());
	}

	public static boolean isZh_TW(Context context) {
		Locale locale = getLocale(context);
		return "zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry());
	}

	public static boolean isJP(Context context) {
		return "ja".equals(getLocale(context).getLanguage());
	}

	public static boolean isUrl(String url) {
		return url != null && URL_PATTERN.matcher(url.trim()).matches();
	}

	/** Hex text, two digits per byte, no separators. */
	public static String parseData(byte[] data) {
		if (data == null) {
			return "";
		}
		return parseData(data, data.length);
	}

	public static String parseData(byte[] data, int length) {
		StringBuilder builder = new StringBuilder();
		// Stops at length or at the end of the array, whichever comes first.
		for (int i = 0; i < length && i < data.length; i++) {
			// Masking with 0xff keeps a negative byte to two digits, so -1 prints as ff.
			builder.append(String.format("%02x", data[i] & 0xff));
		}
		return builder.toString();
	}

	/**
	 * The inverse of parseData: two hex digits per byte, a trailing odd digit is ignored.
	 */
	public static byte[] parseStringToByte(String dataString) {
		// For example, "0aff" gives {10, -1}. A non-hex pair throws NumberFormatException and a
		// null string throws NullPointerException.
		byte[] result = new byte[dataString.length() / 2];
		int subPosition = 0;
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(dataString.substring(subPosition, subPosition + 2), 16);
			subPosition += 2;
		}
		return result;
	}

}
