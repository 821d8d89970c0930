/*
 * Shows a six-page help sheet (pages 0 to 5) that the player flips by swiping or tapping. execMain
 * first runs Loading, which fades in from black, and then runs Main, a step machine that turns
 * mScene's touch flags into a horizontal offset mX and animates it into a page turn or a snap
 * back. draw reads mPage, mX, mNextPage and mNextPageNo to place the current page and its
 * neighbour side by side.
 */
package com.GalraNor.action;

import com.GalraNor.scene.SceneStageStart;
import com.GalraNor.scene.SceneTitle;
import com.peldara.system.Action;
import com.peldara.system.FadeManager;
import com.peldara.system.Global;
import com.peldara.system.SceneManager;
import com.peldara.system.Sprite;

public class HelpCtrl extends Action
{
	private static final int kFuncLoading = 0;
	private static final int kFuncMain = 1;

	/**
	 * Stays false until Loading has created mMask, so draw never uses the mask before it exists.
	 */
	private boolean mDisp;
	private int mStep;
	private int mPage;
	private int mX;
	private int mTSX;
	private boolean mNextPage;
	private int mNextPageNo;

	private StageStartEndCommon mMask;

	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public void execInit()
	{
		mDisp = false;
		mStep = 0;
		mPage = 0;
		mX = 0;
		mTSX = 0;
		mNextPage = false;
		mNextPageNo = 0;
		setFunc(kFuncLoading);
	}

	@Override
	public void execMain()
	{
		switch(mFuncState)
		{
		case kFuncLoading:
			Loading();
			break;

		case kFuncMain:
			Main();
			break;

		}
	}

	private void Loading()
	{
		if(mStep == 0)
		{
			mMask = new StageStartEndCommon();
			mMask.setMaskOnly(true);

			Sprite.getInstance().GenTextureRequest(Global.gHelp.getTextureNo());

			FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackIn);

			mDisp = true;
			mStep++;
		}
		else if(mStep == 1)
		{
			if(FadeManager.getInstance().isFadeNone())
			{
				mStep = 0;
				setFunc(kFuncMain);
			}
		}
	}

	private void Main()
	{
		if(mStep == 0)
		{
			if(mScene.mTouchTrig)
			{
				mScene.mTouchTrig = false;
				mTSX = (int) mScene.mTouchPos.x;
			}
			else if(mScene.mTouchPress)
			{
				// This is the offset from the touch-down x: starting at 600 and moving to 450
				// gives -150, which previews page mPage+1 unless the current page is 5.
				mX = (int) mScene.mTouchPos.x - mTSX;
				if(mX < 0 && mPage < 5)
				{
					mNextPage = true;
					mNextPageNo = mPage + 1;
				}
				else if(mX > 0 && mPage > 0)
				{
					mNextPage = true;
					mNextPageNo = mPage - 1;
				}
				else
				{
					mNextPage = false;
				}
			}
			else if(mScene.mTouchRelease)
			{
				mScene.mTouchTrig = false;
				mScene.mTouchPress = false;
				mScene.mTouchRelease = false;

				// タッチで移動しなかった場合は次ページ送り
				if(mX == 0)
				{
					// A tap is treated as a small leftward drag so that step 2 slides on. On page
					// 5 no next page is set, so the slide runs past -960 and the help is left.
					mX = -8;
					if(mPage < 5)
					{
						mNextPage = true;
						mNextPageNo = mPage + 1;
					}
					mStep = 2;
				}
				else if(mPage == 0 && mX > 0)
				{
					// 戻すだけ
					mStep = 1;
				}
				else
				{
					mStep = 2;
				}
			}
		}
		else if(mStep == 1)
		{
			// Pulls a rightward drag back by 64 per frame. Once mX drops below zero it is pinned
			// to 0 and input resumes.
			mX -= 64;
			if(mX < 0)
			{
				mX = 0;
				mNextPageNo = 0;
				mNextPage = false;
				mStep = 0;
			}
		}
		else if(mStep == 2)
		{
			if(mX < 0)
			{
				mX -= 64;
				// A slide that starts at -8 needs 15 frames at 64 per frame to reach -968 and turn
				// the page.
				if(mX < -960)
				{
					if(mPage == 5)
					{
						FadeManager.getInstance().setFade(FadeManager.kFadeKindBlackOut);
						mStep = 10;
					}
					else
					{
						mX = 0;
						mPage = mNextPageNo;
						mNextPage = false;
						mStep = 1;
					}
				}
			}
			else if(mX > 0)
			{
				mX += 64;
				if(mX > 960)
				{
					mX = 0;
					mPage = mNextPageNo;
					mNextPage = false;
					mStep = 1;
				}
			}
			else	// == 0
			{
				mStep = 0;
			}
		}
		else if(mStep == 10)
		{
			if(FadeManager.getInstance().isFadeLoop())
			{
				if(Global.gTitleToHelp == true)
				{
					// The flag is cleared before the switch, so a later entry that does not come
					// from the title goes to SceneStageStart.
					Global.gTitleToHelp = false;
					SceneManager.getInstance().setScene(new SceneTitle());
				}
				else
				{
					SceneManager.getInstance().setScene(new SceneStageStart());
				}
			}
		}
	}

	@Override
	public void draw()
	{
		int x;
		
		if(mDisp)
		{
			mMask.draw();
			Global.gHelp.drawObject(mPage, mX + Global.gScreenWidthHalf, Global.gScreenHeightHalf, 0, -1);
			if(mNextPage)
			{
				if(mNextPageNo > mPage)
				{
					// The neighbour sits one 960-unit slot to the right for the next page, or to
					// the left for the previous one. With mX=-320 the next page is drawn 640 right
					// of centre.
					x = mX + 960;
				}
				else
				{
					x = mX - 960;
				}
				Global.gHelp.drawObject(mNextPageNo, x + Global.gScreenWidthHalf, Global.gScreenHeightHalf, 0, -1);
			}
		}
	}

}
