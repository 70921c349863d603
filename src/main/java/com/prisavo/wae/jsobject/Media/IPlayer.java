/*
 * Declares a media player contract covering single-source control (data source, prepare, start,
 * stop, pause, seek, looping), a playlist of indexed parts with play by position, percentage
 * seeking, volume steps, and listener registration.
 */
package com.prisavo.wae.jsobject.Media;

public interface IPlayer {
	public void exec(String... args);
	
	public void setDataSource(String path);
	
	public void prepare();

	public void prepareAsync();
	
	public boolean isPlaying();
	
	public void start();
	
	public void stop();
	
	public void pause();
	
	public int getCurrentPosition();
	
	public int getDuration();
	
	public void seekTo(int time);
	
	public void setLooping(boolean l);
	
	public boolean isLooping();
	
	public boolean canPause();
	
	public boolean canSeekBackward();
	
	public boolean canSeekForward();
	
	public int getBufferPercentage();
	
	public void addPlayItem(int pos,String path);
	
	public void appendPlayItem(String path);
	
	public int getTotalParts();
	
	public int getCurrentIndex();
	
	public void play(int pos);
	
	public void resume();
	
	public void seekToWithPercentage(int percentage);
	
	public String getPlayList();
	
	/**
	 * The listener setters take no listener argument, so an implementation has to supply its own
	 * callback.
	 */
	public void setOnErrorListener();
	
	public void setOnCompletionListener();
	
	public void turnUpVolume();
	
	public void turnDownVolume();
	
	public int getVolume();
	
	public int getMaxVolume();


}
