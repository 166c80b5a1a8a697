/*
 * Builds a progress dialog from a custom style and layout that does not close when the user
 * touches outside it.
 */
package com.welmenia.sclive.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.welmenia.sclive.R;

public class ProgressLoadDialog extends Dialog {
	public ProgressLoadDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(LayoutInflater.from(context).inflate(
				R.layout.diag_progress_load, null));
		setCanceledOnTouchOutside(false);
	}
}
