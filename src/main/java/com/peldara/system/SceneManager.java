/*
 * Runs one game frame at a time and swaps scenes with a deferred handoff. Each exec call ticks
 * heart regeneration, pumps the native sound engine and runs the current scene. setScene only
 * queues a scene. On the next exec the running scene runs once more and is destroyed, then one
 * exec passes with no scene, and the exec after that initialises the queued scene and returns
 * true. The pause flag is only stored and read back, while resume is forwarded to the current
 * scene.
 */
package com.peldara.system;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.peldara.mrrocketsrun.MainActivity;
import com.peldara.util.Utl;

public class SceneManager {
	/**
	 * Shared activity used by setDeviceRotation; the constructor and destroy both null it, so it
	 * must be assigned after the first getInstance call.
	 */
	public static MainActivity mActivity = null;

	private static SceneManager mInstance = null;

	/**
	 * Scene whose execMain runs each frame; it is null between a handoff's destroy and the new
	 * scene's init.
	 */
	private Scene mNowScene = null;
	/**
	 * Queued by setScene and consumed when the handoff installs it; a second setScene before then
	 * replaces the queued one.
	 */
	private Scene mChangeScene = null;
	/**
	 * 0 means the empty frame of a handoff is still pending, 1 means the next exec installs the
	 * queued scene.
	 */
	private int mChangeSceneStep = 0;
	private boolean mChangeSceneFlag = false;

	private boolean mPause = false;

	private SceneManager() {
		mNowScene = null;
		mChangeScene = null;
		mActivity = null;
	}

	public static SceneManager getInstance() {
		if (mInstance == null) {
			mInstance = new SceneManager();
		}
		return mInstance;
	}

	public static void deleteInstance() {
		mInstance = null;
	}

	public void destroy() {
		clearAllScene();
		mNowScene = null;
		mChangeScene = null;
		mActivity = null;
	}

	public boolean isPause() {
		return mPause;
	}

	public void clearAllScene() {
		if (mNowScene != null) {
			mNowScene.destroy();
			mNowScene = null;
		}
	}

	private void setSceneData(Scene iScene) {
		mNowScene = iScene;
		mNowScene.execInit();
	}

	public void setScene(Scene iScene) {
		mChangeScene = iScene;
	}

	public Scene getCurrentScene() {
		return mNowScene;
	}

	/**
	 * Counts exec calls, not elapsed time, while hearts are below the maximum; e.g. with the
	 * countdown at 1, this call brings it to 0, so one heart is added, the count is clamped to
	 * kHeartMax, the countdown restarts and the heart count and current wall-clock time are saved.
	 */
	private void HeartRevive() {
		if (Global.gHeart < Define.kHeartMax) {
			Global.gHeartReviveTime--;
			if (Global.gHeartReviveTime <= 0) {
				Global.gHeartReviveTime = Define.HEART_REVIVE_TIME;
				Global.gHeart++;
				Utl.SRLog("HeartRevive:Heart++");
				if (Global.gHeart >= Define.kHeartMax) {
					Global.gHeart = Define.kHeartMax;
					// タイマーストップ
				}
				Global.gSave.saveData.heart = Global.gHeart;
				Global.gSave.saveData.heartReviveTime = System
						.currentTimeMillis();
				Global.gSave.saveExec();
			}
		}
	}

	/**
	 * Returns true only on the call that initialises a newly queued scene, and false on every
	 * other call.
	 */
	public boolean exec() {
		HeartRevive();
		SoundManager.getInstance().SoundUpdate();

		if (mChangeSceneFlag == false) {
			if (mNowScene != null) {
				mNowScene.execMain();
				mNowScene.mTouchGet = true;
			}
			if (mChangeScene != null) {
				// The old scene is destroyed right after its last execMain, so getCurrentScene
				// returns null until step 1 installs the replacement.
				clearAllScene();

				mChangeSceneFlag = true;
				mChangeSceneStep = 0;
			}
		} else {
			if (mChangeSceneStep == 0) {
				mChangeSceneStep++;
			} else if (mChangeSceneStep == 1) {
				setSceneData(mChangeScene);
				mChangeScene = null;

				mChangeSceneFlag = false;
				mChangeSceneStep = 0;

				return true;
			}
		}
		return false;
	}

	public void resume() {
		mPause = false;
		if (mNowScene != null) {
			mNowScene.resume();
		}
	}

	public void setPause() {
		mPause = true;
	}

	/**
	 * orient 1 requests landscape and any other value requests portrait; nothing is requested when
	 * the current configuration already matches 0 or 1.
	 */
	public void setDeviceRotation(int orient) {
		Configuration config = mActivity.getResources().getConfiguration();
		if ((config.orientation == Configuration.ORIENTATION_PORTRAIT && orient == 0)
				|| (config.orientation == Configuration.ORIENTATION_LANDSCAPE && orient == 1)) {
			return;
		}
		if (orient == 1) {
			mActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			mActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
