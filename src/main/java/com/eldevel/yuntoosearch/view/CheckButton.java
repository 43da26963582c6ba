/*
 * Checkbox-style view: tapping the inflated layout toggles the selected state of both this view
 * and its checkView child, and a separate termButton opens TermActivity. setSelected keeps the two
 * states in step, and isSelected reports true only when both are selected.
 */
package com.eldevel.yuntoosearch.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.TermActivity;
import com.eldevel.yuntoosearch.utils.UiUtils;

public class CheckButton extends FrameLayout{

	private View checkView;
	private Context context;
	public CheckButton(Context context) {
		super(context);
		initView(context);
	}
	
	public CheckButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}
	
	public CheckButton(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		initView(context);
	}

	private void initView(Context context) {
		
		this.context = context;
		
		// View.inflate with this as root returns this view, so the toggle listener covers the
		// whole CheckButton.
		View view = View.inflate(context, R.layout.checklayout, this);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeSelectState();
			}
		});
		
		checkView = findViewById(R.id.checkView);
		
		findViewById(R.id.termButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				UiUtils.startActivity(TermActivity.class, intent);
			}
		});
	
	}
	
	public void changeSelectState(){
		// Toggles from checkView's state rather than from isSelected.
		setSelected(!checkView.isSelected());
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		checkView.setSelected(selected);
	}
	
	@Override
	public boolean isSelected() {
		return super.isSelected() && checkView.isSelected();
	}
	
}
