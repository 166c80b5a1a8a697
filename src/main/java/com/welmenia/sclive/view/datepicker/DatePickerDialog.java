/*
 * Shows a date picker with OK and cancel buttons and ends with a result for the activity that
 * started it.
 */
package com.welmenia.sclive.view.datepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.welmenia.sclive.R;

import java.util.Locale;

/**
 * 选择日期: answers RESULT_OK with extra "date" as yyyy/MM/dd, the form of the news times, or
 * RESULT_CANCELED.
 */
public class DatePickerDialog extends Activity implements View.OnClickListener {

	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date_picker);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		findViewById(R.id.date_ok).setOnClickListener(this);
		findViewById(R.id.date_cancel).setOnClickListener(this);
		// Set up front so that leaving by the back key also reports cancellation.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date_ok) {
			Intent data = new Intent();
			// getMonth counts from 0, so 2 January 2015 gives 2015/01/02; Locale.US keeps the
			// digits ASCII.
			data.putExtra("date", String.format(Locale.US, "%04d/%02d/%02d", datePicker.getYear(),
					datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
			setResult(RESULT_OK, data);
		}
		finish();
	}

}
