/*
 * Replacement for SwitchDateTimeDialogFragment (com.kunzisoft.switchdatetime), which no registry
 * serves. Written from the app's calls: an androidx DialogFragment whose dialog holds a DatePicker
 * and a TimePicker; the line on top shows the chosen date and time and, when tapped, switches
 * between the two pickers. The chosen moment is kept within the minimum and maximum given, and
 * the positive and negative buttons hand it to the OnButtonClickListener.
 */
package com.kunzisoft.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positive_button";
    private static final String ARG_NEGATIVE = "negative_button";

    private Date minimumDateTime = new Date(0);
    private Date maximumDateTime = new Date(Long.MAX_VALUE);
    private Date defaultDateTime = new Date();
    private boolean is24HoursMode = false;
    private boolean startAtCalendarView = false;
    private SimpleDateFormat dayAndMonthFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
    private OnButtonClickListener listener;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView textScelta;

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    /**
     * Declared but never called here, since the dialog has no neutral button; in the library, a
     * neutral button set with setNeutralButtonText calls onNeutralButtonClick.
     */
    public interface OnButtonWithNeutralClickListener extends OnButtonClickListener {
        void onNeutralButtonClick(Date date);
    }

    /** Thrown when the day-and-month format holds fields other than day and month. */
    public static class SimpleDateMonthAndDayFormatException extends Exception {
        public SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, label);
        args.putString(ARG_POSITIVE, positiveButton);
        args.putString(ARG_NEGATIVE, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    public void startAtCalendarView() {
        startAtCalendarView = true;
    }

    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    public void setMinimumDateTime(Date minimumDateTime) {
        this.minimumDateTime = minimumDateTime;
    }

    public void setMaximumDateTime(Date maximumDateTime) {
        this.maximumDateTime = maximumDateTime;
    }

    public Date getMinimumDateTime() {
        return minimumDateTime;
    }

    public Date getMaximumDateTime() {
        return maximumDateTime;
    }

    public void setDefaultDateTime(Date defaultDateTime) {
        this.defaultDateTime = defaultDateTime;
    }

    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat format) throws SimpleDateMonthAndDayFormatException {
        // Letters outside quotes are fields: only d (day) and M (month) are allowed.
        String pattern = format.toPattern().replaceAll("'[^']*'", "");
        if (!pattern.matches("[^a-zA-Z]*([dM]+[^a-zA-Z]*)+")) {
            throw new SimpleDateMonthAndDayFormatException(pattern + " is not a day and month format");
        }
        dayAndMonthFormat = format;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /** The moment chosen in the pickers (or the default before the dialog shows), within the bounds. */
    public Date getSelectedDateTime() {
        if (datePicker == null) return limita(defaultDateTime);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        return limita(c.getTime());
    }

    /** Sets the pickers (or the default before the dialog shows) to that moment, within the bounds. */
    public void setSelectedDateTime(Date date) {
        if (datePicker == null) {
            defaultDateTime = date;
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(limita(date));
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        aggiornaScelta();
    }

    private Date limita(Date date) {
        if (date.before(minimumDateTime)) return minimumDateTime;
        if (date.after(maximumDateTime)) return maximumDateTime;
        return date;
    }

    private void aggiornaScelta() {
        Date scelta = getSelectedDateTime();
        String ora = new SimpleDateFormat(is24HoursMode ? "HH:mm" : "hh:mm a", Locale.getDefault()).format(scelta);
        String anno = new SimpleDateFormat("yyyy", Locale.getDefault()).format(scelta);
        textScelta.setText(dayAndMonthFormat.format(scelta) + " " + anno + "  " + ora);
    }

    private void mostraData(boolean data) {
        datePicker.setVisibility(data ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(data ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Calendar c = Calendar.getInstance();
        c.setTime(limita(defaultDateTime));

        textScelta = new TextView(getActivity());
        textScelta.setGravity(Gravity.CENTER);
        textScelta.setTextSize(20);
        int margine = (int) (12 * getResources().getDisplayMetrics().density);
        textScelta.setPadding(margine, margine, margine, margine);
        textScelta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostraData(datePicker.getVisibility() != View.VISIBLE);
            }
        });

        datePicker = new DatePicker(getActivity());
        datePicker.setMinDate(minimumDateTime.getTime());
        datePicker.setMaxDate(maximumDateTime.getTime());
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        aggiornaScelta();
                    }
                });

        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(is24HoursMode);
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                aggiornaScelta();
            }
        });

        LinearLayout contenuto = new LinearLayout(getActivity());
        contenuto.setOrientation(LinearLayout.VERTICAL);
        contenuto.addView(textScelta);
        contenuto.addView(datePicker);
        contenuto.addView(timePicker);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(contenuto);
        mostraData(startAtCalendarView);
        aggiornaScelta();

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setView(scroll)
                .setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onPositiveButtonClick(getSelectedDateTime());
                    }
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onNegativeButtonClick(getSelectedDateTime());
                    }
                })
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        datePicker = null;
        timePicker = null;
    }
}
