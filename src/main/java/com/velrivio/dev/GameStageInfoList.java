/*
 * Holds one game stage's record: its number, play time, start time and success flag.
 */
package com.velrivio.dev;

import java.util.Date;

public class GameStageInfoList {
	public int stageNum = 0;
	public long playTime = 0;
	public Date startTime = null;
	public boolean isSuccess = false;
	
	GameStageInfoList () {
		
	}
}
