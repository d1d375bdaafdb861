/*
 * Shows a bottom date picker for a date of birth, limited to dates between 80 and 18 years before
 * today. The Builder keeps two strings for the same date: birth in yyyy-MM-dd form and birth_show
 * in MM/dd/yyyy form. Both are seeded from the given birth, or from a default of June 15 thirty
 * years back when birth is empty or unparsable. Both are rewritten on every picker change. The
 * done button broadcasts com.zalrevo.app.choisebirth with type, birth and birth_show, then closes
 * the dialog.
 */
package com.zalrevo.app.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("InflateParams")
public class Dialog_ChoiseBirth extends Dialog{

	public Dialog_ChoiseBirth(Context context, int theme) {
		super(context, theme);
	}
	
	
	public static class Builder {
		
		private Context mContext;
		private boolean isCannel = true;
		/**
		 * Chooses the title: 1 is plain, 2 male, 3 female. Any other value leaves the layout's own
		 * title, and it is sent back unchanged so the receiver knows which field was edited.
		 */
		private int type;
		private String birth;
		
		/**
		 * MM/dd/yyyy copy of birth for display, kept in step with it on every update.
		 */
		private String birth_show;
		
		public Builder(Context context, int type, String birth) {
			this.mContext = context;
			this.type = type;
			this.birth = birth;
		}

		/**
		 * 对话框是否可取消
		 * @param isCannel
		 */
		public void setCannel(boolean isCannel) {
			this.isCannel = isCannel;
		}
		
		public Dialog_ChoiseBirth create() {
			
			
			final Dialog_ChoiseBirth dialog = new Dialog_ChoiseBirth(mContext, R.style.dialog_bottom_full);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(isCannel);
			Window window = dialog.getWindow();
		    window.setGravity(Gravity.BOTTOM);
		    window.setWindowAnimations(R.style.share_animation);
			
			View layout = View.inflate(mContext, R.layout.dialog_choisebirth, null);
			
			TextView tv_birth_title = (TextView) layout.findViewById(R.id.tv_birth_title);
			ImageView img_done = (ImageView) layout.findViewById(R.id.img_done);
			DatePicker datepicker = (DatePicker) layout.findViewById(R.id.datepicker);
			
			if (type == 1) {
				tv_birth_title.setText("Date of birth");
			}else if (type == 2) {
				tv_birth_title.setText("Date of birth (Male)");
			}else if (type == 3) {
				tv_birth_title.setText("Date of birth (Female)");
			}
			
			// The latest allowed date is today minus 18 years and the earliest is today minus 80
			// years, both keeping the current time of day.
			Calendar calendar_max = Calendar.getInstance();     
	        calendar_max.add(Calendar.YEAR, -18);
	        Calendar calendar_min = Calendar.getInstance(); 
	        calendar_min.add(Calendar.YEAR, -80);
			
	        Calendar calendar = null;
	        
	        
			if (TextUtils.isEmpty(birth)) {
				
				// Calendar months are zero-based, so 5 is June, which matches the "06-15" strings.
				// Thirty years back lies inside the allowed range.
				calendar = Calendar.getInstance();     
		        int year = calendar.get(Calendar.YEAR) - 30;
		        calendar.set(year, 5, 15);     
		        birth = year + "-06-15";
		        birth_show = "06/15/" + year;
		    }else {  
		    	
		    	try {
					// birth must be in yyyy-MM-dd form. If parsing fails, the same default as for
					// an empty birth is used.
					Date d = new SimpleDateFormat("yyyy-MM-dd").parse(birth); 
					calendar = Calendar.getInstance();
					calendar.setTime(d);
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					// Copies the parsed date into display form; for example "1995-03-07" gives
					// "03/07/1995".
					birth_show = sdf.format(d);
				} catch (Exception e) {
					calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR) - 30;
					calendar.set(year, 5, 15);
					birth = year + "-06-15";
					birth_show = "06/15/" + year;
					
				}
		    	
			}
			
			// Bounds are set before init so the starting date is shown against the final range.
			datepicker.setMinDate(calendar_min.getTimeInMillis());
			datepicker.setMaxDate(calendar_max.getTimeInMillis());
			datepicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				
				@Override
				public void onDateChanged(DatePicker view, int year, int month, int day) {
					// month is zero-based, so it is shifted by one, and single digits are padded.
					// For example, month 2 and day 5 give "-03-05" in birth and "03/05/" in
					// birth_show.
					birth = year + "-";
					if (String.valueOf(month + 1).length() == 1) {
						birth += "0" + (month + 1);
					}else {
						birth += (month + 1);
					}
					birth += "-";
					if (String.valueOf(day).length() == 1) {
						birth += "0" + day;
					}else {
						birth += day;
					}
					
					if (String.valueOf(month + 1).length() == 1) {
						birth_show = "0" + (month + 1);
					}else {
						birth_show = "" + (month + 1);
					}
					birth_show += "/";
					if (String.valueOf(day).length() == 1) {
						birth_show += "0" + day;
					}else {
						birth_show += day;	
					}
					birth_show += "/" + year;
				}
			});
			
			
			img_done.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If the picker never changed, the seeded strings are sent, including the
					// default when birth was empty.
					Intent intent = new Intent();
	        		intent.setAction("com.zalrevo.app.choisebirth");
	        		intent.putExtra("type", type);
	        		intent.putExtra("birth", birth);
	        		intent.putExtra("birth_show", birth_show);
	        		mContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});
			
			window.setContentView(layout);
	        // Applied after the content so the sheet fills the screen width while keeping its own
	        // height.
	        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        
	        return dialog;
		}
		
	}

}
