/*
 * Loading-screen Scene. execInit disables multitouch and clears the resume flag, leaving the
 * sequencer in its loading state. execMain, when not paused, installs a LoadingCtrl and moves to
 * the main sequence, then runs the base Scene frame.
 */
package com.GalraNor.scene;

import com.GalraNor.action.LoadingCtrl;
import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.system.Global;
import com.peldara.system.Scene;
import com.peldara.system.SceneManager;

public class SceneLoading extends Scene {
	/*
	===============================================
	overwrite
	===============================================
	*/
	public void destroy()
	{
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
		MainActivity.mMultiTouch = false;
		Global.gResumeFlag = false;

		//シーケンサ
		mSeq = kSceneSeqLoading;
		mStep = 0;
	}

	public void execMain()
	{
		if(SceneManager.getInstance().isPause() == false)
		{
			if(mSeq == kSceneSeqLoading){
				// The controller is attached before mSeq leaves loading, so this runs once per
				// init.
				mActManager.setAction(new LoadingCtrl());
				mSeq = kSceneSeqMain;
				mStep = 0;
			}
			super.execMain();
		}
	}
}
