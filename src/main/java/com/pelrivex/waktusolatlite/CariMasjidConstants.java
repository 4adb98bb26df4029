/*
 * Holds the data and helpers the screens share. Parallel zone tables per country (state names,
 * zone codes, zone names, "lat:lon" lists) are picked by a country key and indexed by the stored
 * state and zone positions. Date helpers turn a Gregorian Calendar into a tabular Hijri date.
 * Theme helpers map a stored theme name to colours and drawables. JadualSolatWorld computes a
 * month of prayer times on the device and rewrites that month's rows in the waktusolat table.
 * Small helpers cover time strings, network state, location requests and elapsed-hour timestamps
 * kept in SharedPreferences.
 */
package com.pelrivex.waktusolatlite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelrivex.waktusolatlite.foursquare.Venue;
import com.pelrivex.waktusolatlite.solat.PrefsLocation;
import com.pelrivex.waktusolatlite.solat.PrefsProvider;
import com.pelrivex.waktusolatlite.solat.SolatDB;
import com.pelrivex.waktusolatlite.solat.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared data and helpers: the zone lists of the location pickers, dates, time formats, theme
 * colours, the on-device timetable for world providers and the mosque finder's cache.
 */
public class CariMasjidConstants {

	/** The mosque finder's last list and the picture of the mosque last opened. */
	public static ArrayList<Venue> venues;
	public static Bitmap bitmapMasjid;

	// Malaysia: states in alphabetical order, Labuan last (LocationBroadcastReceiver relies on
	// index 8 Pulau Pinang, 11 Selangor and 13 Labuan).
	public static final String[] negeri = { "Johor", "Kedah", "Kelantan", "Melaka",
			"Negeri Sembilan", "Pahang", "Perak", "Perlis", "Pulau Pinang", "Sabah", "Sarawak",
			"Selangor, KL dan Putrajaya", "Terengganu", "Labuan" };

	/**
	 * Row i belongs to state negeri[i], and position j of a row names the same zone in
	 * kod_kawasan, nama_kawasan and gps_kawasan, so an entry added to one must be added to all
	 * four at the same place.
	 */
	public static final String[][] kod_kawasan = {
			{ "jhr01", "jhr02", "jhr03", "jhr04" },
			{ "kdh01", "kdh02", "kdh03", "kdh04", "kdh05", "kdh06", "kdh07" },
			{ "ktn01", "ktn03" },
			{ "mlk01" },
			{ "ngs01", "ngs02", "ngs03" },
			{ "phg01", "phg02", "phg03", "phg04", "phg05", "phg06" },
			{ "prk01", "prk02", "prk03", "prk04", "prk05", "prk06", "prk07" },
			{ "pls01" },
			{ "png01" },
			{ "sbh01", "sbh02", "sbh03", "sbh04", "sbh05", "sbh06", "sbh07", "sbh08", "sbh09" },
			{ "swk01", "swk02", "swk03", "swk04", "swk05", "swk06", "swk07", "swk08" },
			{ "sgr01", "sgr02", "sgr03", "sgr04" },
			{ "trg01", "trg02", "trg03", "trg04" },
			{ "wly02" } };

	public static final String[][] nama_kawasan = {
			{ "Pulau Aur, Pulau Pemanggil", "Johor Bahru, Kota Tinggi, Mersing, Kulai",
					"Kluang, Pontian", "Batu Pahat, Muar, Segamat, Tangkak" },
			{ "Alor Setar, Jitra, Pokok Sena", "Sungai Petani, Yan, Pendang", "Kuala Nerang, Sik",
					"Baling", "Kulim, Bandar Baharu", "Langkawi", "Gunung Jerai" },
			{ "Kota Bharu, Bachok, Machang, Pasir Mas, Pasir Puteh, Tanah Merah, Tumpat, Kuala Krai",
					"Gua Musang, Jeli" },
			{ "Bandar Melaka, Alor Gajah, Jasin" },
			{ "Tampin, Bahau", "Kuala Klawang, Kuala Pilah, Rembau", "Seremban, Port Dickson" },
			{ "Pulau Tioman", "Kuantan, Pekan, Rompin, Muadzam Shah", "Jerantut, Temerloh, Maran, Bera",
					"Bentong, Raub, Kuala Lipis", "Genting Sempah, Janda Baik, Bukit Tinggi",
					"Cameron Highlands, Genting Highlands, Bukit Fraser" },
			{ "Tapah, Slim River, Tanjung Malim", "Ipoh, Kuala Kangsar, Sungai Siput, Batu Gajah, Kampar",
					"Lenggong, Pengkalan Hulu, Gerik", "Temengor, Belum",
					"Teluk Intan, Bagan Datuk, Seri Iskandar, Lumut, Sitiawan",
					"Taiping, Selama, Bagan Serai, Parit Buntar", "Bukit Larut" },
			{ "Kangar, Padang Besar, Arau" },
			{ "George Town, Butterworth, Bukit Mertajam, Bayan Lepas" },
			{ "Sandakan", "Beluran, Telupid", "Lahad Datu, Semporna, Kunak", "Tawau, Kalabakan",
					"Kudat, Kota Marudu, Pitas", "Gunung Kinabalu",
					"Kota Kinabalu, Ranau, Kota Belud, Tuaran, Papar", "Keningau, Tambunan, Nabawan",
					"Beaufort, Sipitang, Tenom, Kuala Penyu" },
			{ "Limbang, Lawas", "Miri, Marudi", "Bintulu, Belaga, Tatau", "Sibu, Mukah, Kapit, Kanowit",
					"Sarikei, Bintangor, Daro", "Sri Aman, Betong, Saratok, Lubok Antu",
					"Serian, Samarahan, Simunjan", "Kuching, Bau, Lundu" },
			{ "Shah Alam, Petaling Jaya, Gombak, Sepang, Kajang, Rawang, Kuala Kubu Bharu",
					"Kuala Selangor, Sabak Bernam", "Kuala Lumpur, Putrajaya", "Klang, Banting" },
			{ "Kuala Terengganu, Marang", "Besut, Setiu", "Kuala Berang", "Dungun, Kemaman" },
			{ "Labuan" } };

	/**
	 * Each entry holds one or more "lat:lon" pairs separated by ", "; getTempatGps splits on that
	 * separator and takes the pair at the stored place index.
	 */
	public static final String[][] gps_kawasan = {
			{ "2.45:104.52, 2.58:104.32", "1.4655:103.7578, 1.7381:103.8999, 2.4312:103.8405, 1.6561:103.6032",
					"2.0251:103.3328, 1.4867:103.3896", "1.8548:102.9325, 2.0442:102.5689, 2.5148:102.8158, 2.2673:102.5453" },
			{ "6.1248:100.3678, 6.2683:100.4219, 6.17:100.52", "5.647:100.4877, 5.8:100.3833, 5.9971:100.4768",
					"6.25:100.6, 5.8144:100.7342", "5.6766:100.9172", "5.365:100.5617, 5.1333:100.4833",
					"6.35:99.8", "5.79:100.433" },
			{ "6.1254:102.2381, 6.0667:102.4, 5.7667:102.2167, 6.0493:102.1399, 5.8333:102.4, 5.8:102.15, 6.1978:102.171, 5.5308:102.2012",
					"4.8823:101.9644, 5.7:101.8333" },
			{ "2.1896:102.2501, 2.3804:102.2089, 2.3096:102.4306" },
			{ "2.4701:102.2302, 2.8082:102.4073", "2.9333:102.0667, 2.7389:102.2487, 2.5897:102.091",
					"2.7297:101.9381, 2.5228:101.7959" },
			{ "2.79:104.17", "3.8077:103.326, 3.492:103.3896, 2.8:103.4833, 3.05:103.0833",
					"3.936:102.3626, 3.45:102.4167, 3.5833:102.7667, 3.15:102.55",
					"3.5225:101.9086, 3.7921:101.8574, 4.1842:102.0468", "3.37:101.79, 3.3333:101.8667, 3.35:101.82",
					"4.4718:101.3767, 3.4236:101.7932, 3.7115:101.7363" },
			{ "4.1979:101.261, 3.8252:101.401, 3.685:101.518",
					"4.5975:101.0901, 4.7667:100.9333, 4.8233:101.0683, 4.4694:101.0417, 4.3:101.15",
					"5.1:100.9667, 5.7:100.999, 5.4333:101.1333", "5.55:101.3, 5.6167:101.4",
					"4.0259:101.0213, 3.9868:100.7843, 4.3611:100.9706, 4.2323:100.6298, 4.2167:100.7",
					"4.85:100.7333, 5.2167:100.6833, 5.0106:100.5415, 5.1271:100.493", "4.8622:100.7936" },
			{ "6.4414:100.1986, 6.66:100.3217, 6.4297:100.27" },
			{ "5.4141:100.3288, 5.3991:100.3638, 5.3631:100.4667, 5.2945:100.2593" },
			{ "5.8394:118.1172", "5.8939:117.5597, 5.6333:117.1167", "5.0268:118.327, 4.4816:118.6116, 4.6833:118.25",
					"4.2448:117.8912, 4.4167:117.4833", "6.8837:116.8477, 6.4984:116.7568, 6.7167:117.05",
					"6.075:116.5583", "5.9804:116.0735, 5.9538:116.6642, 6.351:116.4305, 6.1797:116.2345, 5.734:115.9327",
					"5.3378:116.1602, 5.6667:116.3667, 5.05:116.45", "5.3473:115.7455, 5.0833:115.55, 5.1333:115.95, 5.5667:115.6" },
			{ "4.75:115.0, 4.85:115.4", "4.3995:113.9914, 4.1833:114.3167", "3.1667:113.0333, 2.7:113.7833, 2.8833:112.85",
					"2.3:111.8167, 2.9:112.0833, 2.0167:112.9333, 2.1:112.15", "2.1167:111.5167, 2.1667:111.6333, 2.5333:111.4333",
					"1.2333:111.4667, 1.4:111.5333, 1.7333:111.3333, 1.05:111.8333", "1.1667:110.5667, 1.46:110.49, 1.3833:110.75",
					"1.5535:110.3593, 1.4167:110.15, 1.6667:109.85" },
			{ "3.0733:101.5185, 3.1073:101.6067, 3.253:101.653, 2.69:101.75, 2.993:101.787, 3.3213:101.5767, 3.5667:101.65",
					"3.3394:101.2502, 3.6814:100.9873", "3.139:101.6869, 2.9264:101.6964", "3.0449:101.4456, 2.814:101.503" },
			{ "5.3296:103.137, 5.2056:103.2059", "5.8307:102.558, 5.65:102.75", "5.07:103.01", "4.757:103.415, 4.2333:103.4167" },
			{ "5.2831:115.2308" } };

	/**
	 * Brunei keeps the same shape as the Malaysian tables: one zone per district, in the same
	 * order in all four arrays.
	 */
	public static final String[] negeri_brunei = { "Brunei-Muara", "Belait", "Temburong", "Tutong" };
	public static final String[][] kod_kawasan_brunei = { { "b01" }, { "b02" }, { "b03" }, { "b04" } };
	public static final String[][] nama_kawasan_brunei = { { "Bandar Seri Begawan, Muara" },
			{ "Kuala Belait, Seria" }, { "Bangar" }, { "Tutong" } };
	public static final String[][] gps_kawasan_brunei = { { "4.930028:114.949951, 5.0258:115.0686" },
			{ "4.5836:114.2312, 4.6064:114.3249" }, { "4.7089:115.0719" }, { "4.8029:114.6492" } };

	/**
	 * Singapore has a single state and a single zone, so only index 0 of each table is valid.
	 */
	private static final String[] negeri_singapore = { "Singapore" };
	private static final String[][] kod_kawasan_singapore = { { "s01" } };
	private static final String[][] nama_kawasan_singapore = { { "Singapore" } };
	private static final String[][] gps_kawasan_singapore = { { "1.300052:103.849812" } };

	/**
	 * The Indonesian tables follow the same parallel layout; some provinces hold more than one
	 * city.
	 */
	public static final String[] negeri_indonesia = { "Aceh", "Bali", "Bangka-Belitung", "Banten",
			"Bengkulu", "Gorontalo", "Jakarta", "Jambi", "Jawa Barat", "Jawa Tengah", "Jawa Timur",
			"Kalimantan barat", "Kalimantan Selatan", "Kalimantan Tengah", "Kalimantan Timur",
			"Kepulauan Riau", "Lampung", "Maluku", "Maluku Utara", "Nusa Tenggara Barat",
			"Nusa Tenggara Timur", "Papua", "Papua Barat", "Riau", "Sulawesi Barat",
			"Sulawesi Selatan", "Sulawesi Tengah", "Sulawesi Tenggara", "Sulawesi Utara",
			"Sumatera Barat", "Sumatera Selatan", "Sumatera Utara", "Yogyakarta" };
	public static final String[][] kod_kawasan_indonesia = { { "101", "102" }, { "111" }, { "121" },
			{ "131", "132" }, { "141" }, { "151" }, { "308" }, { "161" }, { "171", "172", "173" },
			{ "181", "182" }, { "191", "192" }, { "201" }, { "211" }, { "221" }, { "231", "232" },
			{ "241", "242" }, { "251" }, { "261" }, { "271" }, { "281" }, { "291" }, { "301" }, { "311" },
			{ "321" }, { "331" }, { "341" }, { "351" }, { "361" }, { "371" }, { "381" }, { "391" },
			{ "401" }, { "411" } };
	public static final String[][] nama_kawasan_indonesia = { { "Banda Aceh", "Lhokseumawe" },
			{ "Denpasar" }, { "Pangkal Pinang" }, { "Serang", "Tangerang" }, { "Bengkulu" },
			{ "Gorontalo" }, { "Jakarta" }, { "Jambi" }, { "Bandung", "Bogor", "Bekasi" },
			{ "Semarang", "Surakarta" }, { "Surabaya", "Malang" }, { "Pontianak" }, { "Banjarmasin" },
			{ "Palangkaraya" }, { "Samarinda", "Balikpapan" }, { "Batam", "Tanjung Pinang" },
			{ "Bandar Lampung" }, { "Ambon" }, { "Ternate" }, { "Mataram" }, { "Kupang" },
			{ "Jayapura" }, { "Manokwari" }, { "Pekanbaru" }, { "Mamuju" }, { "Makassar" }, { "Palu" },
			{ "Kendari" }, { "Manado" }, { "Padang" }, { "Palembang" }, { "Medan" }, { "Yogyakarta" } };
	public static final String[][] gps_kawasan_indonesia = { { "5.55:95.32", "5.18:97.15" },
			{ "-8.65:115.22" }, { "-2.13:106.12" }, { "-6.12:106.15", "-6.18:106.63" }, { "-3.8:102.27" },
			{ "0.54:123.06" }, { "-6.18:106.83" }, { "-1.61:103.61" },
			{ "-6.91:107.61", "-6.6:106.8", "-6.24:106.99" }, { "-6.97:110.42", "-7.57:110.82" },
			{ "-7.25:112.75", "-7.98:112.63" }, { "-0.03:109.33" }, { "-3.32:114.59" }, { "-2.21:113.92" },
			{ "-0.5:117.15", "-1.27:116.83" }, { "1.13:104.05", "0.92:104.45" }, { "-5.43:105.26" },
			{ "-3.7:128.18" }, { "0.79:127.38" }, { "-8.58:116.12" }, { "-10.18:123.6" }, { "-2.53:140.72" },
			{ "-0.86:134.08" }, { "0.51:101.45" }, { "-2.68:118.89" }, { "-5.15:119.43" }, { "-0.9:119.87" },
			{ "-3.97:122.51" }, { "1.49:124.84" }, { "-0.95:100.35" }, { "-2.98:104.76" }, { "3.59:98.67" },
			{ "-7.8:110.36" } };

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) gives "Ahad".
	 */
	private static final String[] HARI = { "Ahad", "Isnin", "Selasa", "Rabu", "Khamis", "Jumaat", "Sabtu" };
	private static final String[] BULAN_HIJRAH = { "Muharram", "Safar", "Rabiulawal", "Rabiulakhir",
			"Jamadilawal", "Jamadilakhir", "Rejab", "Syaaban", "Ramadhan", "Syawal", "Zulkaedah", "Zulhijjah" };

	/** The one of the four country's values that goes with the country; Malaysia's for any other. */
	private static <T> T byCountry(String country, T malaysia, T singapore, T brunei, T indonesia) {
		// The match is exact and case-sensitive, and a null country throws NullPointerException on
		// equals.
		if (country.equals("singapore"))
			return singapore;
		if (country.equals("brunei"))
			return brunei;
		if (country.equals("indonesia"))
			return indonesia;
		return malaysia;
	}

	public static String[] getDefaultNegeriArray(String country) {
		return byCountry(country, negeri, negeri_singapore, negeri_brunei, negeri_indonesia);
	}

	public static String[][] getDefaultNamaKawasanArray(String country) {
		return byCountry(country, nama_kawasan, nama_kawasan_singapore, nama_kawasan_brunei, nama_kawasan_indonesia);
	}

	public static String[][] getDefaultKodKawasanArray(String country) {
		return byCountry(country, kod_kawasan, kod_kawasan_singapore, kod_kawasan_brunei, kod_kawasan_indonesia);
	}

	public static String[][] getDefaultGpsKawasanArray(String country) {
		return byCountry(country, gps_kawasan, gps_kawasan_singapore, gps_kawasan_brunei, gps_kawasan_indonesia);
	}

	/** The state of the zone each country starts in (the seeds of SolatMain.getkodkawasan). */
	public static String getDefaultNegeri(String country) {
		// negeri[11] is the Selangor and Kuala Lumpur entry, which goes with the "Kuala Lumpur"
		// zone from getDefaultKawasan.
		return byCountry(country, negeri[11], "Singapore", "Brunei-Muara", "Jakarta");
	}

	public static String getDefaultKawasan(String country) {
		return byCountry(country, "Kuala Lumpur", "Singapore", "Bandar Seri Begawan", "Jakarta");
	}

	/** The "lat:lon" of the place picked in the location pickers. */
	public static String getTempatGps(String country, SharedPreferences settings) {
		// If the stored state, zone or place index is out of range for this country's tables, the
		// result is "" rather than an exception. For example, switching to Singapore while
		// negeri_idx is still 11 gives "".
		try {
			String zone = getDefaultGpsKawasanArray(country)[settings.getInt("negeri_idx", 0)][settings
					.getInt("kawasan_idx", 0)];
			return zone.split(", ")[settings.getInt("tempat_gps_idx", 0)].trim();
		} catch (ArrayIndexOutOfBoundsException e) {
			return "";
		}
	}

	public static String getDayName() {
		return HARI[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * The tabular (arithmetic) Islamic date of a Gregorian day: {day, month 1-12, year}.
	 */
	public static int[] getIslamicDate(Calendar day) {
		// Calendar months are 0-based, so 1 is added to get the 1 to 12 month the Julian date
		// conversion takes.
		int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
		// Rounds the Julian date from Utils.toJulianDate to a whole day number, so the integer
		// steps below work on whole days.
		long jd = (long) Math.floor(Utils.toJulianDate(y, m, d) + 0.5);
		// All the divisions that follow are integer divisions. They split the day count into
		// cycles n, a year j within the cycle and a remaining day count l. The month and the day
		// then follow from l. No offset is applied here; callers shift the Gregorian day first.
		long l = jd - 1948440 + 10632;
		long n = (l - 1) / 10631;
		l = l - 10631 * n + 354;
		long j = ((10985 - l) / 5316) * ((50 * l) / 17719) + (l / 5670) * ((43 * l) / 15238);
		l = l - ((30 - j) / 15) * ((17719 * j) / 50) - (j / 16) * ((15238 * j) / 43) + 29;
		// For example, l = 60 gives month 1440 / 709 = 2 and date 60 − 1418 / 24 = 60 − 59 = 1.
		int month = (int) ((24 * l) / 709);
		int date = (int) (l - (709 * month) / 24);
		int year = (int) (30 * n + j - 30);
		return new int[] { date, month, year };
	}

	public static String getIslamicMonthName(int month) {
		// The month must be 1 to 12; any other value throws ArrayIndexOutOfBoundsException.
		return BULAN_HIJRAH[month - 1];
	}

	/** Today's Hijri date moved by offsetDays, e.g. "24 Jamadilakhir 1448". */
	public static String getCurrentIslamicDateInTitle(Context context, int offsetDays) {
		Calendar day = Calendar.getInstance();
		// The offset moves the Gregorian day before converting it, so an offset of 1 shows
		// tomorrow's tabular date.
		day.add(Calendar.DAY_OF_MONTH, offsetDays);
		int[] hijri = getIslamicDate(day);
		return hijri[0] + " " + getIslamicMonthName(hijri[1]) + " " + hijri[2];
	}

	private static int toMinutes(String time) {
		// Accepts "H:mm" or "H.mm", so "5.30" gives 330. A missing minute part or a non-digit
		// throws, and the exception reaches the caller.
		String[] part = time.trim().replace(".", ":").split(":");
		return Integer.parseInt(part[0]) * 60 + Integer.parseInt(part[1]);
	}

	private static String fromMinutes(int minutes) {
		// Wraps any count into 0 to 1439, negatives included: −10 becomes 1430, which is "23:50",
		// and 1450 becomes "0:10". The hour is not zero-padded.
		minutes = ((minutes % 1440) + 1440) % 1440;
		return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
	}

	/** Dhuha: 28 minutes after syuruk, in the stored "H:mm" form. */
	public static String getDhuhaTime(String subuh, String syuruk) {
		// For example, syuruk "7:05" is 425 minutes, plus 28 is 453, which is "7:33".
		return fromMinutes(toMinutes(syuruk) + 28);
	}

	/** The time unchanged when is24jam, else its 12-hour "h:mm". */
	public static String Convert24to12(String time, boolean is24jam) {
		if (is24jam)
			return time;
		try {
			String[] arrTime = time.split(":");
			int hour = Integer.parseInt(arrTime[0]);
			// "13:05" becomes "1:05", "0:30" becomes "12:30", and "12:15" stays as it is. Any
			// parse failure returns the input unchanged.
			if (hour > 12)
				hour -= 12;
			else if (hour == 0)
				hour = 12;
			return hour + ":" + arrTime[1];
		} catch (Exception e) {
			return time;
		}
	}

	/** Adds 12 to the hour, so "4:25" becomes "16:25"; a time that does not parse is returned. */
	public static String Convert12to24(String time) {
		try {
			String[] arrTime = time.split(":");
			return (Integer.parseInt(arrTime[0]) + 12) + ":" + arrTime[1];
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * These four arrays are parallel and are indexed by theme(), so a new theme needs an entry at
	 * the same position in each.
	 */
	private static final String[] THEMES = { "Green", "Red", "Orange", "Blue", "Violet", "Grey", "Pink", "Yellow" };
	private static final String[] THEME_COLORS = { "#96AA39", "#C74B46", "#F4842D", "#3F9FE0", "#5161BC",
			"#666666", "#D85C97", "#D9A81E" };
	private static final int[] BUTTONS = { R.drawable.standard_button, R.drawable.standard_button_red,
			R.drawable.standard_button_orange, R.drawable.standard_button_blue, R.drawable.standard_button_violet,
			R.drawable.standard_button_grey, R.drawable.standard_button_pink, R.drawable.standard_button_yellow };
	private static final int[] STRIPS = { R.color.header_background_strip, R.color.header_background_red_strip,
			R.color.header_background_orange_strip, R.color.header_background_blue_strip,
			R.color.header_background_violet_strip, R.color.header_background_grey_strip,
			R.color.header_background_pink_strip, R.color.header_background_yellow_strip };

	/**
	 * Only an exact name matches. An unknown or empty name gives −1, and every change method then
	 * leaves its view untouched.
	 */
	private static int theme(String desc) {
		for (int i = 0; i < THEMES.length; i++)
			if (THEMES[i].equals(desc))
				return i;
		return -1;
	}

	/** Colours the header layout and tints its back button and strip, as PrefsMenu does. */
	public static void changeHeaderColor(ActionBar actionBar, SharedPreferences settings, int layoutId,
			String newColor) {
		// Only the empty string is skipped; any other text that Color.parseColor cannot read
		// throws IllegalArgumentException.
		if (newColor.isEmpty())
			return;
		// The action bar has no custom view unless a layout was set on it, so there is nothing to
		// colour then.
		View v = actionBar.getCustomView();
		if (v == null)
			return;
		View layout = v.findViewById(layoutId);
		if (layout != null)
			layout.setBackgroundColor(Color.parseColor(newColor));
		// The button and the strip follow the stored theme name, not newColor, so they can differ
		// from the layout's colour.
		String headerColorName = settings.getString("preference_theme_desc", "");
		changeButtonColor(v.findViewById(R.id.buttonInfo), headerColorName);
		changeImageColor((ImageView) v.findViewById(R.id.bottom_action_bar_info_divider1), headerColorName);
	}

	public static void changeButtonColor(View button, String desc) {
		int i = theme(desc);
		if (button != null && i >= 0)
			button.setBackgroundResource(BUTTONS[i]);
	}

	public static void changeLayoutColor(View layout, String desc) {
		int i = theme(desc);
		if (layout != null && i >= 0)
			layout.setBackgroundColor(Color.parseColor(THEME_COLORS[i]));
	}

	public static void changeImageColor(ImageView img, String desc) {
		int i = theme(desc);
		if (img != null && i >= 0)
			img.setBackgroundResource(STRIPS[i]);
	}

	public static void changeTextViewColor(TextView text, String desc) {
		int i = theme(desc);
		if (text != null && i >= 0)
			text.setTextColor(Color.parseColor(THEME_COLORS[i]));
	}

	/**
	 * Through RemoteViews, this sets a colour int on the widget view, while
	 * changeWidgetBackgroundColor sets a drawable resource instead.
	 */
	public static void changeWidgetBackColor(RemoteViews views, int viewId, String desc) {
		int i = theme(desc);
		if (i >= 0)
			views.setInt(viewId, "setBackgroundColor", Color.parseColor(THEME_COLORS[i]));
	}

	public static void changeWidgetBackgroundColor(RemoteViews views, int viewId, String desc) {
		int i = theme(desc);
		if (i >= 0)
			views.setInt(viewId, "setBackgroundResource", STRIPS[i]);
	}

	public static void changeWidgetTextColor(RemoteViews views, int viewId, String desc, Context context) {
		int i = theme(desc);
		if (i >= 0)
			views.setTextColor(viewId, Color.parseColor(THEME_COLORS[i]));
	}

	/** {GMT offset in hours, 1 when daylight saving is in force now else 0, the time-zone id}. */
	public static String[] getGmtDst() {
		// The daylight flag asks the default zone about the current instant only; the first value
		// comes from Utils.getBaseTimeZone.
		TimeZone tz = TimeZone.getDefault();
		return new String[] { String.valueOf(Utils.getBaseTimeZone()),
				tz.inDaylightTime(new java.util.Date()) ? "1" : "0", tz.getID() };
	}

	/**
	 * Computes this month's times on the device for the location by the selected provider, adds
	 * the daylight saving and the stored corrections and replaces the month's rows under
	 * kawasan=kod.
	 */
	public static void JadualSolatWorld(Context context, SharedPreferences settings, Location loc, String kod) {
		String provider = PrefsProvider.getProviderValue(settings);
		// These defaults of 18 and 17 apply to any provider key that none of the branches below
		// match. fajr and isha are degrees of the sun below the horizon, except when ishaMinutes
		// is set, where isha is minutes after maghrib.
		double fajr = 18, isha = 17;
		boolean hanafi = false, ishaMinutes = false;
		if (provider.equals("key_ISNA")) {
			fajr = 15; isha = 15;
		} else if (provider.equals("key_EGAS")) {
			fajr = 19.5; isha = 17.5;
		} else if (provider.equals("key_OAQU")) {
			fajr = 18.5; isha = 90; ishaMinutes = true;
		} else if (provider.equals("key_UISKS")) {
			fajr = 18; isha = 18;
		} else if (provider.equals("key_UISKH")) {
			// hanafi raises the asr shadow factor from 1 to 2 in dayTimes, which makes asr later.
			fajr = 18; isha = 18; hanafi = true;
		} else if (provider.equals("key_JAKIM")) {
			fajr = 20; isha = 18;
		}
		// The order here must match the order of the m array below, since each name is paired with
		// the minute value at the same index.
		String[] waktu = { "imsak", "subuh", "syuruk", "dhuha", "zohor", "asar", "maghrib", "isya" };
		// Multiplying by 60 turns the correction into minutes, the unit every later addition uses.
		int correction = PrefsLocation.getCorrectionDaylight(settings) * 60;
		double tz = Utils.getBaseTimeZone();
		TimeZone zone = TimeZone.getDefault();

		Calendar day = Calendar.getInstance();
		// Starting on day 1 and looping while the month is unchanged writes one row for each day
		// of the current month.
		day.set(Calendar.DAY_OF_MONTH, 1);
		int month = day.get(Calendar.MONTH);
		SolatDB solatdb = new SolatDB(context);
		try {
			SQLiteDatabase db = solatdb.getWritableDatabase();
			// The delete and every insert commit together. An exception skips
			// setTransactionSuccessful, so endTransaction rolls back and the old rows stay.
			db.beginTransaction();
			try {
				// Dates are stored as "dd-MM-yyyy", so the pattern "%-03-" followed by the year
				// matches every day of March of that year.
				db.delete("waktusolat", "kawasan=? and tarikh like ?", new String[] { kod,
						String.format(Locale.US, "%%-%02d-%d", month + 1, day.get(Calendar.YEAR)) });
				while (day.get(Calendar.MONTH) == month) {
					double[] t = dayTimes(day, loc.getLatitude(), loc.getLongitude(), tz, fajr, isha,
							ishaMinutes, hanafi);
					// round turns hours into whole minutes; 6.5 hours becomes 390.
					int subuh = round(t[0]), syuruk = round(t[1]);
					// "Auto" (0) adds the zone's daylight saving on the days it is in force
					int daylight = correction != 0 || !zone.inDaylightTime(day.getTime()) ? correction
							: (int) (Utils.detectDaylightSaving() / 60000);
					// Imsak is 10 minutes before subuh, and dhuha is 28 minutes after syuruk, as
					// in getDhuhaTime.
					int[] m = { subuh - 10, subuh, syuruk, syuruk + 28, round(t[2]), round(t[3]),
							round(t[4]), round(t[5]) };
					ContentValues values = new ContentValues();
					values.put("kawasan", kod);
					values.put("tarikh", String.format(Locale.US, "%02d-%02d-%d", day.get(Calendar.DAY_OF_MONTH),
							month + 1, day.get(Calendar.YEAR)));
					for (int i = 0; i < waktu.length; i++)
						values.put(waktu[i], fromMinutes(m[i] + daylight
								+ PrefsLocation.getCorrectionMinute(settings, waktu[i])));
					db.insert("waktusolat", null, values);
					day.add(Calendar.DAY_OF_MONTH, 1);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			// This runs even when getWritableDatabase itself throws.
			solatdb.close();
		}
	}

	private static int round(double hours) {
		return (int) Math.round(hours * 60);
	}

	/** {subuh, syuruk, zohor, asar, maghrib, isya} in local hours for one day. */
	private static double[] dayTimes(Calendar day, double lat, double lng, double tz, double fajrAngle,
			double isha, boolean ishaMinutes, boolean hanafi) {
		// The Julian date is moved by the longitude as a fraction of a day, and d counts days from
		// a fixed reference.
		double jd = Utils.toJulianDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH)) - lng / 360.0;
		double d = jd - 2451545.0 + 0.5;
		// g, q and l are angles in degrees that Utils.fixangle brings back into range. The
		// declination dec and the equation of time eqt, in hours, follow from them.
		double g = Utils.fixangle(357.529 + 0.98560028 * d);
		double q = Utils.fixangle(280.459 + 0.98564736 * d);
		double l = Utils.fixangle(q + 1.915 * Utils.sin(g) + 0.020 * Utils.sin(2 * g));
		double e = 23.439 - 0.00000036 * d;
		double dec = Utils.arcsin(Utils.sin(e) * Utils.sin(l));
		double ra = Utils.arctan2(Utils.cos(e) * Utils.sin(l), Utils.cos(l)) / 15.0;
		double eqt = q / 15.0 - Utils.fixhour(ra);
		// Wraps eqt to within 12 hours of zero, so a q near 360 and an ra near 0 do not cause a
		// 24-hour jump.
		eqt = eqt - 24 * Math.round(eqt / 24);
		// For example, with tz 8 and longitude 101.7, noon is 12 + 8 − 6.78 = 13.22 hours, minus
		// eqt.
		double noon = 12 + tz - lng / 15.0 - eqt;
		// Sunrise and sunset are taken where the sun is 0.833 degrees below the horizon.
		double sunrise = noon - hourAngle(0.833, lat, dec);
		double sunset = noon + hourAngle(0.833, lat, dec);
		// The asr altitude comes from the shadow factor 1 or 2. It is negated because hourAngle
		// takes a depth below the horizon.
		double asrAngle = -Utils.arccot((hanafi ? 2 : 1) + Utils.tan(Math.abs(lat - dec)));
		return new double[] { noon - hourAngle(fajrAngle, lat, dec), sunrise, noon,
				noon + hourAngle(asrAngle, lat, dec), sunset,
				ishaMinutes ? sunset + isha / 60.0 : noon + hourAngle(isha, lat, dec) };
	}

	/** Hours from noon until the sun stands the given angle below the horizon. */
	private static double hourAngle(double angle, double lat, double dec) {
		// Solves the hour angle in degrees for the given depth, latitude and declination; dividing
		// by 15 turns degrees into hours.
		return Utils.arccos((-Utils.sin(angle) - Utils.sin(lat) * Utils.sin(dec))
				/ (Utils.cos(lat) * Utils.cos(dec))) / 15.0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null)
			return false;
		// Only mobile and Wi-Fi networks are checked, so a connection over any other type still
		// gives false.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			NetworkInfo info = conMan.getNetworkInfo(type);
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
				return true;
		}
		return false;
	}

	/** "SAMSUNG" or "samsung" becomes "Samsung"; each word is capitalised. */
	public static String toDisplayCase(String s) {
		StringBuilder sb = new StringBuilder();
		boolean capNext = true;
		for (char c : s.toCharArray()) {
			sb.append(capNext ? Character.toUpperCase(c) : Character.toLowerCase(c));
			// Capitalises the next letter after whitespace, '-' or '.', so "KOTA-BHARU" becomes
			// "Kota-Bharu".
			capNext = Character.isWhitespace(c) || c == '-' || c == '.';
		}
		return sb.toString();
	}

	/** Asks for one coarse fix, delivered as the LOCATION_CHANGED broadcast. */
	public static boolean getAutoLocation(Context context) {
		LocationManager locationmanager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setCostAllowed(true);
		// With request code 0 and the same action, FLAG_UPDATE_CURRENT reuses a single
		// PendingIntent across calls.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				new Intent("com.pelrivex.waktusolatlite.littlefluffylocationlibrary.LOCATION_CHANGED"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			locationmanager.requestSingleUpdate(criteria, pending);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** The device's first account name, or "" when there is none. */
	public static String getUsername(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		return accounts.length > 0 ? accounts[0].name : "";
	}

	private static long elapsedHours(SharedPreferences settings, String key) {
		// A timestamp that was never stored reads as 0, which gives the hours since the epoch.
		// Integer division truncates, so 5400000 ms counts as 1 hour.
		return (System.currentTimeMillis() - settings.getLong(key, 0)) / 3600000L;
	}

	public static long getElapsedHour(SharedPreferences settings) {
		return elapsedHours(settings, "elapsed_hour_time");
	}

	public static void setElapsedHour(SharedPreferences settings) {
		// commit writes the timestamp synchronously before returning.
		settings.edit().putLong("elapsed_hour_time", System.currentTimeMillis()).commit();
	}

	public static long getElapsedHourSvc(SharedPreferences settings) {
		return elapsedHours(settings, "elapsed_hour_svc_time");
	}

	public static void setElapsedHourSvc(SharedPreferences settings) {
		settings.edit().putLong("elapsed_hour_svc_time", System.currentTimeMillis()).commit();
	}
}
