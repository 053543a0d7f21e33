package com.evbemex.checklisto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dates as yyyyMMdd, times as HHmm, and files sent by mail.
 * Times that Export wrote carry a leading quote, which every time helper accepts.
 */
public class Utils {

	/** Writes content to fileName in the app's cache, where CachedFileProvider serves it. */
	public static void createCachedFile(Context context, String fileName, String content) throws IOException {
		FileWriter w = new FileWriter(new File(context.getCacheDir(), fileName));
		w.write(content);
		w.close();
	}

	/** A mail to the address with the cached file attached, readable by the mail app. */
	public static Intent getSendEmailIntent(Context context, String to, String subject, String body, String fileName) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + fileName));
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return i;
	}

	/** Today as yyyyMMdd. */
	public static String fecha_actual() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static String Date2String() {
		return fecha_actual();
	}

	/** A real date written as yyyyMMdd. */
	public static boolean validar_fecha(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		f.setLenient(false);
		try {
			return s != null && s.matches("\\d{8}") && f.parse(s) != null;
		} catch (ParseException e) {
			return false;
		}
	}

	/** A time of day written as HHmm. */
	public static boolean validar_hora(String s) {
		int m = minutos(s);
		return m >= 0 && m < 24 * 60 && sinComilla(s).length() == 4;
	}

	private static String sinComilla(String s) {
		return s.startsWith("'") ? s.substring(1) : s;
	}

	/** Minutes in HHmm, where the hours may run past 99; -1 for what is not a time. */
	private static int minutos(String s) {
		if (s == null || !sinComilla(s).matches("\\d{4,}")) return -1;
		s = sinComilla(s);
		int min = Integer.parseInt(s.substring(s.length() - 2));
		return min > 59 ? -1 : Integer.parseInt(s.substring(0, s.length() - 2)) * 60 + min;
	}

	private static String hhmm(int minutos) {
		return String.format(Locale.US, "%02d%02d", minutos / 60, minutos % 60);
	}

	/** a less b, across midnight where b is later; "0000" when either is not a time. */
	public static String restar_horas(String a, String b) {
		if (!validar_hora(a) || !validar_hora(b)) return "0000";
		int d = minutos(a) - minutos(b);
		return hhmm(d < 0 ? d + 24 * 60 : d);
	}

	/** a plus b; what is not a time counts as nothing. */
	public static String sumar_horas(String a, String b) {
		return hhmm(Math.max(minutos(a), 0) + Math.max(minutos(b), 0));
	}

	/** HHmm shown as hours:minutes. */
	public static String format_time(String s) {
		s = hhmm(Math.max(minutos(s), 0));
		return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
	}

	public static boolean elementoEnArray(int[] a, int n, int x) {
		for (int i = 0; i < n; i++)
			if (a[i] == x) return true;
		return false;
	}
}
