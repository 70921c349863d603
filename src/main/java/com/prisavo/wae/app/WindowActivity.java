/*
 * Opens a web activity whose optional theme and orientation come as int extras on the launching
 * Intent. It loads the Intent's data URL into a web view hosted in a full-size LinearLayout. Back
 * press empties each WaeWebView and closes the activity.
 */
package com.prisavo.wae.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeWebView;

public class WindowActivity extends WaeActivity {
	public static final String THEME = "THEME";
	public static final String ORIENTATION = "ORIENTATION";
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Intent intent = getIntent();
    	
    	// Integer.MIN_VALUE marks an absent extra. The theme is set before super.onCreate so it
    	// applies to views created there.
    	int theme = intent.getIntExtra(THEME, Integer.MIN_VALUE);
    	if (theme != Integer.MIN_VALUE) {
    		setTheme(theme);
    	}
    	
        super.onCreate(savedInstanceState);
        
    	int orientation = intent.getIntExtra(ORIENTATION, Integer.MIN_VALUE);
    	if (orientation != Integer.MIN_VALUE) {
    		setRequestedOrientation(orientation);
    	}

        LinearLayout linearLayout = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        
        startWebView(linearLayout, linearLayout, getIntent().getDataString());
    }
    
    
    @Override
    public void onBackPressed() {
    	if(this.views!=null&&this.views.size()>0){
			for(View view:this.views){
				if(view instanceof WaeWebView){
					WaeWebView waeWebView=(WaeWebView) view;
					Log.d("webview", "GoBack ");
					waeWebView.loadData("", "text/html", "utf-8");
				}
			}
		}
    	finish();
	}

}
