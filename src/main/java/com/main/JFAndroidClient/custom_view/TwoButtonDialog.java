/*
 * Builds and shows a custom two-button dialog as soon as it is constructed, then lets callers set
 * the title and the text and click listeners of the OK and cancel labels. If anything in the
 * constructor throws, the exception is printed and the view fields stay null, so each setter
 * silently does nothing.
 */
package com.main.JFAndroidClient.custom_view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.main.JFAndroidClient.R;

public class TwoButtonDialog {
	Context context;
	AlertDialog dialog;
	TextView titleView ;
	TextView cancelView ;
	TextView okView ;
	static boolean isShowing = false;//对话框是否显示

	public TwoButtonDialog(Context context, Boolean hideCancel, boolean isCancelable, DialogInterface.OnCancelListener cancelableListener) {
		try {
			this.context = context;
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(isCancelable);//设置是否可以用户点击对话框外部区域使对话框消失
			dialog.setOnCancelListener(cancelableListener);
			// The dialog is shown before its window content is replaced below, so the custom
			// layout set afterwards is what stays on screen.
			dialog.show();//展示
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});

			Window window = dialog.getWindow();
			window.setContentView(R.layout.customer_alertdialog_towbtn);
			titleView = window.findViewById(R.id.dialog_title_tv);
			cancelView = window.findViewById(R.id.dialog_cancel_tv);
			okView = window.findViewById(R.id.dialog_ok_tv);
			
			// hideCancel is a boxed Boolean, so passing null throws on unboxing and ends in the
			// catch block, leaving the label fields unset.
			if (hideCancel) {
				cancelView.setVisibility(View.GONE);
			}else{
				cancelView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTitle(String title) {
		if (titleView!=null) {
			titleView.setText(title);
		}

	}
	
	public void setOkButton(String text, View.OnClickListener listener) {
		if (okView != null) {
			okView.setText(text);
			okView.setOnClickListener(listener);
		}

	}
	
	public void setCancelButton(String text, View.OnClickListener listener) {
		if (cancelView != null) {
			cancelView.setText(text);
			cancelView.setOnClickListener(listener);
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			// isShowing is static, so clearing it here affects every instance, not only this
			// dialog.
			isShowing = false;
		}
	}
	
}
