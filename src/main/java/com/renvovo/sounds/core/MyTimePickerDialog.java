package com.renvovo.sounds.core;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The sleep timer's picker; MainActivity sets its title and its Start and Stop buttons.
 */
public class MyTimePickerDialog extends TimePickerDialog {

	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
