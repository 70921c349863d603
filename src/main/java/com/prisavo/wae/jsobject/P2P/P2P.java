/*
 * Gives scripts start and stop control over a P2P handler; init builds the handler from the host
 * activity, and destory stops and releases it.
 */
package com.prisavo.wae.jsobject.P2P;

import com.prisavo.p2p.P2PHandler;
import com.prisavo.wae.WaeAbstractJsObject;

public class P2P extends WaeAbstractJsObject{
	/**
	 * Static, so every instance shares one handler and each init replaces it.
	 */
	private static P2PHandler p2pHandler=null;
	
	public boolean startP2P(){
		p2pHandler.startP2P();
		return true;
	}
	
	public boolean stopP2P(){
		p2pHandler.stopP2P();
		return true;
	}

	@Override
	protected void init() {
		p2pHandler=new P2PHandler(view.activity);
	}
	
	public void destory(){
		p2pHandler.stopP2P();
		p2pHandler=null;
		super.destory();
	}
}
