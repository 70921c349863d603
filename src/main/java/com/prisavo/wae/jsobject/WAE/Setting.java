/*
 * Lets script save or reload the shared WaeSettings and choose how the back key behaves.
 */
package com.prisavo.wae.jsobject.WAE;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaeSettings;

public class Setting extends WaeAbstractJsObject{
	
	@Override
	protected void init() {
		
	}
	
	//将设置列表中的内容保存到配置文件中
	  public void save()
	  {
	    WaeSettings.s().save();
	  }

	//将配置文件中的内容读入设置列表中
	  public  void load()
	  {
	    WaeSettings.s().load();
	  }
	  
	  
	  /**
	   * Matching ignores case, and an unknown or empty type leaves backAction unchanged; for
	   * example, "Confirm" sets CONFIRM. A null type throws, because compareToIgnoreCase rejects
	   * null.
	   */
	  public  void setBackAction(String type)
	  {
	    if (0 == "skip".compareToIgnoreCase(type)) {
	      WaeSettings.s().backAction = WaeSettings.BackAction.SKIP;
	    }
	    if (0 == "confirm".compareToIgnoreCase(type)) {
	      WaeSettings.s().backAction = WaeSettings.BackAction.CONFIRM;
	    }
	    if (0 == "exit_last".compareToIgnoreCase(type)) {
	      WaeSettings.s().backAction = WaeSettings.BackAction.EXIT_LAST;
	    }
	    if (0 == "exit".compareToIgnoreCase(type))
	      WaeSettings.s().backAction = WaeSettings.BackAction.EXIT;
	  }

}
