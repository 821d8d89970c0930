/*
 * Runs the action phase as a Scene. execInit enables multitouch, resets the sequencer to loading
 * and starts sensor listening. The first unpaused execMain installs an ActionCtrl and moves to the
 * main sequence. destroy stops the sensor listener that execInit started.
 */
package com.GalraNor.scene;

import com.GalraNor.action.ActionCtrl;
import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.system.Global;
import com.peldara.system.Scene;
import com.peldara.system.SceneManager;

public class SceneAction extends Scene {
	/*
	===============================================
	overwrite
	===============================================
	*/
	public void destroy()
	{
		Global.gActivity.StopSensorListener(true);

		super.destroy();
	}
	
	/*
	===============================================
	public extend
	===============================================
	*/
	public void execInit()
	{
		SceneManager.getInstance().setDeviceRotation(1);
		//マルチタッチ
		MainActivity.mMultiTouch = true;
		Global.gResumeFlag = false;
		//シーケンサ
		mSeq = kSceneSeqLoading;
		mStep = 0;

		//センサー監視開始
		Global.gActivity.SetSensorListener();
	}
	
	public void execMain()
	{
		// While paused, neither the loading switch nor the base frame runs.
		if(SceneManager.getInstance().isPause() == false)
		{
			if(mSeq == kSceneSeqLoading){
				mStep = 0;
				mSeq = kSceneSeqMain;
				mActManager.setAction(new ActionCtrl());
			}
			super.execMain();
		}
	}
}
