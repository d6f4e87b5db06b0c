/*
 * Builds a date-and-time AlertDialog over the common_datetime layout and seeds both pickers from
 * the "yyyy-MM-dd HH:mm" string given to the constructor. On the positive button it writes the
 * chosen moment back into the given TextView in that same pattern. The two public methods differ
 * only in title and in whether the date picker's minimum is set to the seeded moment. Both go
 * through one private builder and one formatter, and each call builds and shows a new dialog.
 */
package com.BravoZa.boinradio.Daytime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.BravoZa.boinradio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * AddActivity's date and time dialog: starts at the given "yyyy-MM-dd HH:mm" (now when it does not
 * parse) and writes the picked start or end time into a TextView in that form. The end time's
 * dialog offers no day before the start.
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;
	/**
	 * Used both to parse the seed and to format the pick, so text this class writes can be parsed
	 * back by it; Locale.CHINA only fixes the formatting locale.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(TextView inputDate) {
		return show(inputDate, "开始时间", false);
	}

	public AlertDialog dateTimePicKDialog2(TextView inputDate) {
		return show(inputDate, "结束时间", true);
	}

	private AlertDialog show(final TextView inputDate, String title, boolean notBeforeInit) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		// A null or malformed seed leaves the Calendar at the current moment and parsed false.
		boolean parsed = false;
		if (initDateTime != null) {
			try {
				calendar.setTime(format.parse(initDateTime));
				parsed = true;
			} catch (ParseException e) {
			}
		}
		// The minimum is applied only when the seed parsed; with a null or malformed seed the end
		// dialog allows any date.
		if (notBeforeInit && parsed) {
			datePicker.setMinDate(calendar.getTimeInMillis());
		}
		// Calendar months count from 0, as the DatePicker's do, so the month passes through
		// unchanged; the null listener means picker changes are read only when the dialog is
		// confirmed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		return new AlertDialog.Builder(activity).setTitle(title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus commits a number still being typed into a picker field,
						// so the getters below see it.
						datePicker.clearFocus();
						timePicker.clearFocus();
						Calendar picked = Calendar.getInstance();
						// picked starts at the current moment and only year to minute are
						// overwritten; the seconds left behind are dropped by the pattern.
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(format.format(picked.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
