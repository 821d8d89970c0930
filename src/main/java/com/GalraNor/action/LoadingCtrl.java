/*
 * Loads the game's shared assets over successive frames before the title appears. execMain moves
 * mStep through a fixed order: the loading-animation archive first, then the title, action, stage,
 * info-window, background and help archives, each stored in a Global field with its texture
 * requested. It then reserves a capture texture, loads sound and runs Utl.HeartReviveTimeCheck.
 * Last, it starts a black-out fade and switches to SceneTitle. Meanwhile draw plays the loading
 * animation.
 */
package com.GalraNor.action;

import com.GalraNor.scene.SceneTitle;
import com.peldara.system.Action;
import com.peldara.system.FadeManager;
import com.peldara.system.Global;
import com.peldara.system.SceneManager;
import com.peldara.system.SoundManager;
import com.peldara.system.Sprite;
import com.peldara.util.BpaData;
import com.peldara.util.Utl;

////////////////////////////////////////////////////////////////
// ローディング制御
////////////////////////////////////////////////////////////////
public class LoadingCtrl extends Action
{
	private static final int kStepInit = 0;
	private static final int kStepLoading = 1;
	private static final int kStepTitle = 2;
	private static final int kStepAction = 3;
	private static final int kStepStageStart = 4;
	private static final int kStepStageEnd = 5;
	private static final int kStepStageCommon = 6;
	private static final int kStepInfoWindow = 7;
	private static final int kStepBg = 8;
	private static final int kStepHelp = 9;
	private static final int kStepCapture = 10;
	private static final int kStepSound = 11;
	private static final int kStepHeartRevive = 12;

	/**
	 * Current loading step. It only moves forward, by at most one step per execMain call.
	 */
	private int mStep;

	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public void execInit()
	{
		mStep = kStepInit;
	}

	@Override
	public void execMain()
	{
		if(mStep == kStepInit)
		{
			// ローディング用データ読み込み
			Global.gLoadingData = new BpaData();
			Global.gLoadingData.init("loading.dab");
			Global.gLoadingData.InitTextureTrans();
			// When TextureTrans() returns false, mStep is left unchanged, so the next frame builds
			// a fresh BpaData and calls init again until TextureTrans() returns true. Every
			// archive step below follows this same pattern.
			if(Global.gLoadingData.TextureTrans() == true)
			{
				// テクスチャのリクエスト
				Sprite.getInstance().GenTextureRequest(Global.gLoadingData.getTextureNo());

				Global.gLoadingData.InitAnim(0, true);
				// The animation is held paused while the black-in fade runs, and kStepLoading
				// releases it once isFadeNone reports the fade finished.
				Global.gLoadingData.setPause(true);

				FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackIn);

				mStep++;
			}
		}
		else if(mStep == kStepLoading)
		{
			if(FadeManager.getInstance().isFadeNone())
			{
				Global.gLoadingData.setPause(false);

				mStep++;
			}
		}
		else if(mStep == kStepTitle)
		{
			// タイトル用データ読み込み
			Global.gTitleData = new BpaData();
			Global.gTitleData.init("title.dab");
			Global.gTitleData.InitTextureTrans();
			if(Global.gTitleData.TextureTrans() == true)
			{
				// テクスチャのリクエスト
				Sprite.getInstance().GenTextureRequest(Global.gTitleData.getTextureNo());

				mStep++;
			}
		}
		else if(mStep == kStepAction)
		{
			Global.gActData = new BpaData();
			Global.gActData.init("action_all.dab");
			Global.gActData.InitTextureTrans();
			if(Global.gActData.TextureTrans() == true)
			{
				Global.gActData.setTextureFilter(1);
				// テクスチャのリクエスト
				Sprite.getInstance().GenTextureRequest(Global.gActData.getTextureNo());

				mStep++;
			}
		}
		else if(mStep == kStepStageStart)
		{
			Global.gStageStart = new BpaData();
			Global.gStageStart.init("stage_start.dab");
			Global.gStageStart.InitTextureTrans();
			if(Global.gStageStart.TextureTrans() == true)
			{
				// テクスチャのリクエスト
				Sprite.getInstance().GenTextureRequest(Global.gStageStart.getTextureNo());

				mStep++;
			}
		}
		else if(mStep == kStepStageEnd)
		{
			Global.gStageEnd = new BpaData();
			Global.gStageEnd.init("stage_end.dab");
			Global.gStageEnd.InitTextureTrans();
			if(Global.gStageEnd.TextureTrans() == true)
			{
				// テクスチャのリクエスト
				Sprite.getInstance().GenTextureRequest(Global.gStageEnd.getTextureNo());

				mStep++;
			}
		}
		else if(mStep == kStepStageCommon)
		{
			Global.gStageCommon = new BpaData();
			Global.gStageCommon.init("stage_common.dab");
			Global.gStageCommon.InitTextureTrans();
			if(Global.gStageCommon.TextureTrans() == true)
			{
				Global.gStageCommon.setTextureFilter(1);
				// テクスチャのリクエスト
				Sprite.getInstance().GenTextureRequest(Global.gStageCommon.getTextureNo());

				mStep++;
			}
		}
		else if(mStep == kStepInfoWindow)
		{
			Global.gInfoWindow = new BpaData();
			Global.gInfoWindow.init("info.dab");
			Global.gInfoWindow.InitTextureTrans();
			if(Global.gInfoWindow.TextureTrans() == true)
			{
				// テクスチャのリクエスト
				Sprite.getInstance().GenTextureRequest(Global.gInfoWindow.getTextureNo());

				mStep++;
			}
		}
		else if(mStep == kStepBg)
		{
			Global.gBg = new BpaData();
			Global.gBg.init("bg.dab");
			Global.gBg.InitTextureTrans();
			if(Global.gBg.TextureTrans() == true)
			{
				Global.gBg.setTextureFilter(1);
				// テクスチャのリクエスト
				Sprite.getInstance().GenTextureRequest(Global.gBg.getTextureNo());

				mStep++;
			}
		}
		else if(mStep == kStepHelp)
		{
			// Which help file is loaded depends on Global.gLangJp, so that flag must hold its
			// final value before this step. HelpCtrl later draws its pages from whichever archive
			// ended up in Global.gHelp.
			Global.gHelp = new BpaData();

			if(Global.gLangJp)
			{
				Global.gHelp.init("help_j.dab");
			}
			else
			{
				Global.gHelp.init("help_e.dab");
			}
			
			Global.gHelp.InitTextureTrans();
			if(Global.gHelp.TextureTrans() == true)
			{
				// テクスチャのリクエスト
				Sprite.getInstance().GenTextureRequest(Global.gHelp.getTextureNo());

				mStep++;
			}
		}
		else if(mStep == kStepCapture)
		{
			// 画面キャプチャー予約テクスチャー
			Global.gCapTextureNo = Sprite.getInstance().setTextureReserve(Global.gScreenWidth, Global.gScreenHeight);
			mStep++;
		}
		else if(mStep == kStepSound)
		{
			// サウンドの読み込み
			SoundManager.getInstance().load();
			mStep++;
		}
		else if(mStep == kStepHeartRevive)
		{
			Utl.HeartReviveTimeCheck();
			mStep++;
		}
		else
		{
			// Reached once mStep passes kStepHeartRevive. It starts a black-out fade and replaces
			// this scene with SceneTitle.
			FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackOut, 255);
			SceneManager.getInstance().setScene(new SceneTitle());
		}
	}

	@Override
	public void draw()
	{
		// mStep reaches kStepLoading only after gLoadingData has been created and its texture
		// transfer succeeded, so the animation is drawn only once its data is ready. Every draw
		// call from then on also clears Global.gPauseFlag.
		if(mStep >= kStepLoading)
		{
			Global.gPauseFlag = false;
			Global.gLoadingData.drawAnim(0, 0, 0, 1);
		}
	}
}
