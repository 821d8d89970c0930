/*
 * Runs the title screen as a state machine: execMain dispatches on mFuncState, set through
 * setFunc, and each state advances one small step per call with mStep, mWork and mTime as its
 * counters. Loading prepares textures and animations, reports achievements when signed in, then
 * fades in. MenuIn plays the menu entry animation with timed sounds. Main then polls touch regions
 * for start, ranking, control toggle, sound toggle, sharing and help. Start and help end in a
 * fade-out and a scene change, while ranking returns to Main, and draw renders the background and
 * the two current title animations once loading has finished.
 */
package com.GalraNor.action;

import com.GalraNor.scene.SceneHelp;
import com.GalraNor.scene.SceneStageStart;
import com.peldara.system.Action;
import com.peldara.system.FadeManager;
import com.peldara.system.Global;
import com.peldara.system.SceneManager;
import com.peldara.system.SoundManager;
import com.peldara.system.Sprite;
import com.peldara.util.Utl;

public class TitleCtrl extends Action
{
	/**
	 * Values passed to setFunc and dispatched by execMain.
	 */
	private static final int	kFuncLoading						= 0;

	private static final int	kFuncMenuIn							= 1;

	private static final int	kFuncMain							= 2;

	private static final int	kFuncRankingSelect					= 3;

	private static final int	kFuncHelp							= 4;

	private static final int	kFuncFacebookTweet					= 5;

	private static final int	kFuncTwitterTweet					= 6;

	private static final int	kFuncSelect							= 7;

	/**
	 * Animation indices in Global.gTitleData; mObjAnim and mMenuAnim each hold one of these.
	 */
	private static final int	kActionTitleAnimNoMove				= 0;

	private static final int	kActionTitleAnimObjIn				= 1;

	private static final int	kActionTitleAnimFinish				= 2;

	private static final int	kActionTitleAnimMenuWait			= 3;

	private static final int	kActionTitleAnimStartSelect			= 4;

	private static final int	kActionTitleAnimRankingSelect		= 5;

	private static final int	kActionTitleAnimChangeSelect		= 6;

	/**
	 * Object indices that changeControl swaps inside the menu animations.
	 */
	private static final int	kActionTitleObjSlideJump			= 5;

	private static final int	kActionTitleObjJumpSlide			= 6;

	/**
	 * Sub-step within the current state; every setFunc call here is preceded by resetting it to 0.
	 */
	private int					mStep;

	/**
	 * Frame counter for MenuIn's sound cues.
	 */
	private int					mWork;

	/**
	 * Frame counter for the delay in Select before the fade-out.
	 */
	private int					mTime;

	/**
	 * Stays false during Loading, so draw renders nothing until textures and animations are ready.
	 */
	private boolean				mDisp;

	/**
	 * Animation drawn beneath the menu; draw skips it when it is -1.
	 */
	private int					mObjAnim;

	private int					mMenuAnim;

	/**
	 * Icon drawn over the title when saveData.sound is 1.
	 */
	private static final int	kActionTitleObjSoundOff				= 9;

	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public void execInit()
	{
		mStep = 0;
		mWork = 0;
		mTime = 0;
		mDisp = false;
		mObjAnim = kActionTitleAnimNoMove;
		mMenuAnim = kActionTitleAnimObjIn;
		setFunc(kFuncLoading);
	}

	@Override
	public void execMain()
	{
		switch (mFuncState)
		{
			case kFuncLoading:
				Loading();
				break;
			case kFuncMenuIn:
				MenuIn();
				break;
			case kFuncMain:
				Main();
				break;
			case kFuncRankingSelect:
				RankingSelect();
				break;
			case kFuncHelp:
				Help();
				break;
			case kFuncFacebookTweet:
				FacebookTweet();
				break;
			case kFuncTwitterTweet:
				TwitterTweet();
				break;
			case kFuncSelect:
				Select();
				break;
		}
	}

	private void Loading()
	{
		// Each step runs on a separate execMain call, so loading spans several frames.
		if (mStep == 0)
		{
			Sprite spr = Sprite.getInstance();
			spr.GenTextureRequest(Global.gBg.getTextureNo());
			spr.GenTextureRequest(Global.gTitleData.getTextureNo());

			Global.gBg.InitAnim(StageStartEndCommon.kBgAnimBg, true);
			Global.gBg.InitAnim(StageStartEndCommon.kBgAnimMask, true);

			Global.gTitleData.InitAnim(kActionTitleAnimNoMove, false, true);
			Global.gTitleData.InitAnim(kActionTitleAnimObjIn, false, true);
			Global.gTitleData.InitAnim(kActionTitleAnimFinish, false, true);
			Global.gTitleData.InitAnim(kActionTitleAnimMenuWait, true, true);
			Global.gTitleData.InitAnim(kActionTitleAnimStartSelect, false, true);
			Global.gTitleData.InitAnim(kActionTitleAnimRankingSelect, false, true);
			Global.gTitleData.InitAnim(kActionTitleAnimChangeSelect, false, true);
			// Applies the saved control setting to the freshly initialised animations.
			changeControl();
			mObjAnim = kActionTitleAnimNoMove;
			mMenuAnim = kActionTitleAnimObjIn;
			mStep++;
		}
		else if (mStep == 1)
		{
			// Without sign-in, achievement reporting is skipped.
			if (Global.gActivity.isGooglePlaySignIn())
			{
				mStep = 2;
			}
			else
			{
				mStep = 5;
			}
		}
		else if (mStep == 2)
		{
			// Sends one achievement index per level reached, 0 through level; for level 3 that is
			// 0, 1, 2 and 3.
			for (int idx = 0; idx < Global.gSave.saveData.level + 1; idx++)
			{
				Global.gActivity.sendAchivement(idx);
			}
			mStep = 5;
		}
		else
		{
			// Reached at step 5: starts the fade-in and enables drawing in the same frame, then
			// hands over to MenuIn.
			SoundManager.getInstance().playSe(SoundManager.kSound_jingle03);
			FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackIn);
			mDisp = true;
			mStep = 0;
			mTime = 0;
			mWork = 0;
			setFunc(kFuncMenuIn);
		}
	}

	/**
	 * Swaps the slide-jump icon of every menu animation for the icon of the current control
	 * setting. It must run again whenever control changes.
	 */
	private void changeControl()
	{
		// Control 0 maps the slide-jump object onto itself and any other value maps it to the
		// jump-slide object, so toggling back to 0 undoes the earlier swap.
		if (Global.gSave.saveData.control == 0)
		{
			Global.gTitleData.changeAnimObject(kActionTitleAnimObjIn, kActionTitleObjSlideJump, kActionTitleObjSlideJump);
			Global.gTitleData.changeAnimObject(kActionTitleAnimMenuWait, kActionTitleObjSlideJump, kActionTitleObjSlideJump);
			Global.gTitleData.changeAnimObject(kActionTitleAnimStartSelect, kActionTitleObjSlideJump, kActionTitleObjSlideJump);
			Global.gTitleData.changeAnimObject(kActionTitleAnimRankingSelect, kActionTitleObjSlideJump, kActionTitleObjSlideJump);
			Global.gTitleData.changeAnimObject(kActionTitleAnimChangeSelect, kActionTitleObjSlideJump, kActionTitleObjSlideJump);
		}
		else
		{
			Global.gTitleData.changeAnimObject(kActionTitleAnimObjIn, kActionTitleObjSlideJump, kActionTitleObjJumpSlide);
			Global.gTitleData.changeAnimObject(kActionTitleAnimMenuWait, kActionTitleObjSlideJump, kActionTitleObjJumpSlide);
			Global.gTitleData.changeAnimObject(kActionTitleAnimStartSelect, kActionTitleObjSlideJump, kActionTitleObjJumpSlide);
			Global.gTitleData.changeAnimObject(kActionTitleAnimRankingSelect, kActionTitleObjSlideJump, kActionTitleObjJumpSlide);
			Global.gTitleData.changeAnimObject(kActionTitleAnimChangeSelect, kActionTitleObjSlideJump, kActionTitleObjJumpSlide);
		}
	}

	private void MenuIn()
	{
		// Counts frames since MenuIn began; wind cues fire at frames 15, 22, 29 and 36, then once
		// more when the entry animation ends.
		mWork++;
		if (mWork == 15)
		{
			SoundManager.getInstance().playSe(SoundManager.kSound_wind_in);
		}
		else if (mWork == 22)
		{
			SoundManager.getInstance().playSe(SoundManager.kSound_wind_in);
		}
		else if (mWork == 29)
		{
			SoundManager.getInstance().playSe(SoundManager.kSound_wind_in);
		}
		else if (mWork == 36)
		{
			SoundManager.getInstance().playSe(SoundManager.kSound_wind_in);
		}
		// mMenuAnim is the ObjIn animation here, set in Loading.
		if (Global.gTitleData.isAnimFinished(mMenuAnim))
		{
			mWork = 0;
			SoundManager.getInstance().playSe(SoundManager.kSound_wind_in);
			// Switches to the finished object animation and the menu wait animation before
			// entering Main.
			mObjAnim = kActionTitleAnimFinish;
			mMenuAnim = kActionTitleAnimMenuWait;
			mStep = 0;
			setFunc(kFuncMain);
		}
	}

	private void Main()
	{
		// Regions are offsets from screen centre; the else-if chain acts on at most one button per
		// frame, and each hit clears mScene.mTouchTrig so the same touch is not handled again.
		int cx = Global.gScreenWidthHalf;
		int cy = Global.gScreenHeightHalf;
		if (Utl.isTouchTrig(mScene, cx - 433, cy - 157, 304, 120))
		{
			mScene.mTouchTrig = false;
			mMenuAnim = kActionTitleAnimStartSelect;
			Global.gTitleData.InitAnim(mMenuAnim, false, true);
			mStep = 0;
			mWork = 0;
			SoundManager.getInstance().playSe(SoundManager.kSound_se_kettei);
			setFunc(kFuncSelect);
		}
		else if (Utl.isTouchTrig(mScene, cx - 405, cy - 35, 318, 105))
		{
			// A high score of 0 is not submitted.
			if (Global.gSave.saveData.highScore > 0)
			{
				Global.gActivity.sendLeaderBoard(Global.gSave.saveData.highScore);
			}
			mScene.mTouchTrig = false;
			SoundManager.getInstance().playSe(SoundManager.kSound_se_kettei);
			mMenuAnim = kActionTitleAnimRankingSelect;
			Global.gTitleData.InitAnim(mMenuAnim, false, true);
			mStep = 0;
			mWork = 0;
			setFunc(kFuncRankingSelect);
		}
		else if (Utl.isTouchTrig(mScene, cx - 427, cy + 76, 300, 104))
		{
			mScene.mTouchTrig = false;
			// Toggles control between 0 and 1, saves at once and reruns changeControl so the menu
			// icons match without reloading.
			Global.gSave.saveData.control = Global.gSave.saveData.control == 0 ? 1 : 0;
			Global.gSave.saveExec();
			SoundManager.getInstance().playSe(SoundManager.kSound_se_kettei);
			changeControl();
		}
		else if (Utl.isTouchTrig(mScene, cx - 258, cy + 207, 82, 82))
		{
			mScene.mTouchTrig = false;
			// Sound value 1 makes draw show the sound-off icon.
			Global.gSave.saveData.sound = Global.gSave.saveData.sound == 0 ? 1 : 0;
			Global.gSave.saveExec();
			SoundManager.getInstance().playSe(SoundManager.kSound_se_kettei);
		}
		else if (Utl.isTouchTrig(mScene, cx - 449, cy + 207, 82, 82))
		{
			mScene.mTouchTrig = false;
			// The share buttons change no state and play no sound.
			Utl.facebookSend("https://play.google.com/store/apps/details?id=com.example.runner");
		}
		else if (Utl.isTouchTrig(mScene, cx - 353, cy + 207, 82, 82))
		{
			mScene.mTouchTrig = false;
			String str = Utl.LS_TEXT("CM_TEXT") + "https://play.google.com/store/apps/details?id=com.example.runner";
			Utl.twitterSend(str);
		}
		else if (Utl.isTouchTrig(mScene, cx - 161, cy + 207, 82, 82))
		{
			mScene.mTouchTrig = false;
			SoundManager.getInstance().playSe(SoundManager.kSound_se_kettei);
			mStep = 0;
			// Marks help as seen, so a later start skips the first-run help; gTitleToHelp is true
			// here, whereas Select's first-run path sets it false.
			Global.gSave.saveData.help = 1;
			Global.gSave.saveExec();
			FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackOut);
			Global.gTitleToHelp = true;
			setFunc(kFuncHelp);
		}
	}

	private void RankingSelect()
	{
		// Waits for the ranking press animation before opening the leaderboard.
		if (mStep == 0)
		{
			if (Global.gTitleData.isAnimFinished(mMenuAnim))
			{
				mStep = 1;
			}
		}
		else if (mStep == 1)
		{
			if (Global.gActivity.isGooglePlaySignIn())
			{
				Global.gActivity.dispLeaderBoard();
				mStep = 2;
			}
			else
			{
				// When not signed in, returns to Main without showing anything, with mMenuAnim
				// back on the wait animation.
				mStep = 0;
				mMenuAnim = kActionTitleAnimMenuWait;
				setFunc(kFuncMain);
			}
		}
		else if (mStep == 2)
		{
			// The call after dispLeaderBoard returns straight to Main.
			mStep = 0;
			mMenuAnim = kActionTitleAnimMenuWait;
			setFunc(kFuncMain);
		}
	}

	private void Help()
	{
		// The scene switches only once the fade-out started in Main reports isFadeLoop.
		if (FadeManager.getInstance().isFadeLoop())
		{
			SceneManager.getInstance().setScene(new SceneHelp());
		}
	}

	private void FacebookTweet()
	{

	}

	private void TwitterTweet()
	{

	}

	private void Select()
	{
		if (mStep == 0)
		{
			// Lets the start animation play for 90 execMain calls before fading out.
			mTime++;
			if (mTime >= 90)
			{
				mTime = 0;
				FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackOut);
				mStep = 1;
			}
		}
		else if (mStep == 1)
		{
			if (FadeManager.getInstance().isFadeLoop())
			{

				mStep = 2;
			}
		}
		else if (mStep == 2)
		{
			// A first start with help still 0 shows help instead of the stage and records it as
			// seen.
			if (Global.gSave.saveData.help == 0)
			{
				Global.gSave.saveData.help = 1;
				Global.gSave.saveExec();
				Global.gTitleToHelp = false;
				SceneManager.getInstance().setScene(new SceneHelp());
			}
			else
			{
				SceneManager.getInstance().setScene(new SceneStageStart());
			}
		}
	}

	@Override
	public void draw()
	{
		// Nothing is drawn until Loading reaches its last step.
		if (mDisp)
		{
			// gPauseFlag is cleared on every drawn frame of the title.
			Global.gPauseFlag = false;
			Global.gBg.drawAnim(StageStartEndCommon.kBgAnimBg, 0, 0, 0);
			if (mObjAnim != -1)
			{
				Global.gTitleData.drawAnim(mObjAnim, 0, 0, 2);
			}
			if (mMenuAnim != -1)
			{
				Global.gTitleData.drawAnim(mMenuAnim, 0, 0, 2);
			}
			if (Global.gSave.saveData.sound == 1)
			{
				Global.gTitleData.drawObject(kActionTitleObjSoundOff, Global.gScreenWidthHalf, Global.gScreenHeightHalf, 2);
			}
		}
	}
}
