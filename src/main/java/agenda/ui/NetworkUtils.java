/*
 * Static helpers for the screens that hold no state beyond one constant. The event calendar comes
 * from Config: getDays steps one day at a time from FECHA_EVENTO, and getDayLabels formats those
 * same days in the same order. getCurrentTime gives "now" on the same shifted clock the stored
 * times use. The other helpers read the device (language, connectivity, display metrics, keyboard)
 * or adjust views and strings.
 */
package agenda.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: device language, network state, the event days and small view
 * utilities.
 */
public class NetworkUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The device language when the app has texts for it (es, en, ca), else "es".
     */
    public static String getLanguage(Context context) {
        String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // Only these two codes are matched, so a device set to "fr" or "de" falls through to "es".
        if (lang.equals("en") || lang.equals("ca")) return lang;
        return "es";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline, so the
        // result is false and no exception is thrown.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The event days: Config.FECHA_EVENTO and each following day, while before Config.FECHA_EVENTO_FIN.
     */
    public static List<Date> getDays() {
        List<Date> days = new ArrayList<Date>();
        // The end is exclusive. With FECHA_EVENTO_FIN exactly two days after FECHA_EVENTO this
        // yields two dates, and with an end not after the start the list is empty.
        for (long day = Config.FECHA_EVENTO.getTime(); day < Config.FECHA_EVENTO_FIN.getTime(); day += DAY_MILLIS) {
            days.add(new Date(day));
        }
        return days;
    }

    public static List<String> getDayLabels(String format) {
        List<String> labels = new ArrayList<String>();
        for (Date day : getDays()) {
            labels.add(new SimpleDateFormat(format).format(day));
        }
        return labels;
    }

    /**
     * Now in the event's time, as the stored times are: the event start with Config.SIMULA_FECHAS.
     */
    public static long getCurrentTime() {
        if (Config.SIMULA_FECHAS) return Config.FECHA_EVENTO.getTime();
        // Device UTC time is shifted by GMT_OFFSET, so a GMT formatter shows it as event-local
        // wall time, the same way the stored times are read.
        return new Date().getTime() + Config.GMT_OFFSET;
    }

    /**
     * The text with every case-insensitive match of search wrapped in before/after.
     */
    public static String highlight(String text, String search, String before, String after) {
        if (text == null) return "";
        if (search == null || search.equals("")) return text;
        // Pattern.quote makes the search literal, so '.' or '(' match themselves, and
        // quoteReplacement stops a '$' or '\' in the inserted text from being read as a group
        // reference. Searching "ab" in "xABy" with "<b>" and "</b>" gives "x<b>AB</b>y", keeping
        // the text's own case.
        Matcher m = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(before + m.group() + after));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * A schedule "HH:mm:ss" or "HH:mm:ss-HH:mm:ss" shown without seconds.
     */
    public static String formatSchedule(String schedule) {
        // Only the seconds of each time are dropped, so "09:30:00-11:00:00" becomes "09:30-11:00".
        return schedule.replaceAll("(\\d{1,2}:\\d{2}):\\d{2}", "$1");
    }

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel, so 15 dp at density 1.5 is 22.5 and gives
        // 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Adds beside the list the text that it shows while it has no rows.
     */
    public static void addEmptyView(ListView listView) {
        // The list must already sit in a ViewGroup parent, because the text is added to that
        // parent rather than to the list.
        Context context = listView.getContext();
        TextView empty = new TextView(context);
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        empty.setGravity(Gravity.CENTER);
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        empty.setTextColor(context.getResources().getColor(R.color.Principal));
        empty.setText(context.getString(R.string.noHayDatos));
        empty.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(empty);
        listView.setEmptyView(empty);
    }
}
