/*
 * Shows and hides the host view's progress bar, creating it on demand, and reports the view's
 * loading progress to scripts.
 */
package com.prisavo.wae.jsobject.UI;

import android.view.View;
import android.widget.ProgressBar;

import com.prisavo.wae.WaeAbstractJsObject;

public class Loading extends WaeAbstractJsObject{

	@Override
	protected void init() {
		
	}
	
	public void show() {	
		if (view.loadingBar == null) {
			view.loadingBar = new ProgressBar(view.getContext());
		}
		view.loadingBar.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		if (view.loadingBar != null) {
			view.loadingBar.setVisibility(View.GONE);
			// Dropping the reference makes the next show create a new bar.
			view.loadingBar = null;
		}
	}
	
	public void setStyle(){
		
	}
	
	public int getCurrentStatus(){
		return view.loadingProgress;
	}
	
	public void setMonitor(String hanlderName){

	}
}
