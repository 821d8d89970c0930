/*
 * Shows a popup window of one of three kinds: a level-up message, plain information, or a post
 * prompt with YES and NO texts and a captured screenshot. A caller picks the kind and text with
 * setLevelUp, setInfomation or setPostInfo. execMain then runs Open, which waits for the
 * in-animation, reveals the texts and picks the title animation, and then idles in Main until
 * closeWindow removes the texts and starts the out-animation. Close waits for that animation, then
 * DelWait raises mDelWait, which callers read through isDelWait. All window graphics come from
 * Global.gInfoWindow, which LoadingCtrl loads.
 */
package com.GalraNor.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.peldara.gl.GLTextureLoader;
import com.peldara.system.Action;
import com.peldara.system.Define;
import com.peldara.system.Global;
import com.peldara.system.SoundManager;
import com.peldara.system.Sprite;
import com.peldara.util.BpText;
import com.peldara.util.Utl;

public class MsgWindow extends Action
{
	private static final int kFuncOpen = 0;
	private static final int kFuncMain = 1;
	private static final int kFuncClose = 2;
	private static final int kFuncDelWait = 3;

	private int mWindowAnim;
	private int mButtonAnim;
	private int mTitleAnim;
	
	/**
	 * Stays at -1 until a set method runs. In that case Open picks no title animation and no
	 * buttons.
	 */
	private int mKind;
	private boolean mOpenEnd;
	private boolean mDelWait;
	/**
	 * Set only for the post kind. draw shows the screenshot only while this flag and mOpenEnd are
	 * true and mDelWait is false.
	 */
	private boolean mCaptureDisp;
	private BpText mMsg;
	private BpText mBtn1;
	private BpText mBtn2;
	/**
	 * Power-of-two size of the bitmap that createSaveImage builds. draw divides the real image
	 * size by it to get texture coordinates.
	 */
	private int mCapTexWidth;
	private int mCapTexHeight;

	public static final int kInfoAnimWindowIn = 0;
	public static final int kInfoAnimWindow = 1;
	public static final int kInfoAnimWindowOut = 2;
	public static final int kInfoAnimLRButton = 3;
	public static final int kInfoAnimRButtonSel = 4;
	public static final int kInfoAnimLButtonSel = 5;
	public static final int kInfoAnimButton = 6;
	public static final int kInfoAnimButtonSel = 7;
	public static final int kInfoAnimInfo = 8;
	public static final int kInfoAnimLevelUp = 9;
	public static final int kInfoAnimNewRecord = 10;
	public static final int kInfoAnimMax = 11;

	public static final int kMsgKindLevelUp = 0;	// レベルアップ
	public static final int kMsgKindInfo = 1;		// 情報
	public static final int kMsgKindPost = 2;		// 失敗時のポスト確認
	public static final int kMsgKindMax = 3;

	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public void execInit()
	{
		mMsg = null;
		mBtn1 = null;
		mBtn2 = null;
		mOpenEnd = false;
		mDelWait = false;
		mCaptureDisp = false;

		Sprite.getInstance().GenTextureRequest(Global.gInfoWindow.getTextureNo());

		// The in, out and selection animations are initialised again here, because Open, Close and
		// isButtonAnimEnd all wait on isAnimFinished for them.
		Global.gInfoWindow.InitAnim(kInfoAnimWindowIn, false);
		Global.gInfoWindow.InitAnim(kInfoAnimWindowOut, false);
		Global.gInfoWindow.InitAnim(kInfoAnimRButtonSel, false);
		Global.gInfoWindow.InitAnim(kInfoAnimLButtonSel, false);
		Global.gInfoWindow.InitAnim(kInfoAnimButtonSel, false);

		mKind = -1;
		mWindowAnim = kInfoAnimWindowIn;
		mButtonAnim = -1;
		mTitleAnim = -1;

		setFunc(kFuncOpen);
	}

	@Override
	public void execMain()
	{
		switch(mFuncState)
		{
		case kFuncOpen:
			Open();
			break;

		case kFuncMain:
			Main();
			break;

		case kFuncClose:
			Close();
			break;

		case kFuncDelWait:
			DelWait();
			break;
		}
	}

	//=============================================================================
	//　内容		：レベルアップメッセージをセット
	//　引数		：[in]	msg	レベルアップメッセージ
	//　戻り値	：なし
	//=============================================================================
	public void setLevelUp(String msg)
	{
		// Any earlier message text is removed first, so repeated calls replace it instead of
		// stacking. Existing button texts are left as they are.
		if(mMsg != null)
		{
			mMsg.delAction();
			mMsg = null;
		}

		mKind = kMsgKindLevelUp;
		mMsg = new BpText();
		mMsg.SetColor(Define.COLOR_WHITE);
		mMsg.SetFontSize(32);
		mMsg.SetPos(Global.gScreenWidthHalf, Global.gScreenHeightHalf + 40, 11);
		mMsg.SetAlign(BpText.kAlignCenter | BpText.kAlignVCenter);
		mMsg.SetText(msg);
		mMsg.CreateTexture(true);
		// The text stays hidden until Open sees the in-animation finish.
		mMsg.SetDisp(false);
		setAction(mMsg);
	}

	//=============================================================================
	//　内容		：失敗時のポスト確認メッセージをセット
	//　引数		：[in]	msg	ポスト確認メッセージ
	//　戻り値	：なし
	//=============================================================================
	public void setPostInfo(String msg)
	{
		if(mMsg != null)
		{
			mMsg.delAction();
			mMsg = null;
		}
		if(mBtn1 != null)
		{
			mBtn1.delAction();
			mBtn1 = null;
		}
		if(mBtn2 != null)
		{
			mBtn2.delAction();
			mBtn2 = null;
		}
		
		mKind = kMsgKindPost;
		mMsg = new BpText();
		mMsg.SetColor(Define.COLOR_WHITE);
		mMsg.SetFontSize(32);
		mMsg.SetPos(Global.gScreenWidthHalf, Global.gScreenHeightHalf + 60, 11);
		mMsg.SetAlign(BpText.kAlignCenter | BpText.kAlignVCenter);
		mMsg.SetText(msg);
		mMsg.CreateTexture(true);
		mMsg.SetDisp(false);
		setAction(mMsg);

		mBtn1 = new BpText();
		mBtn1.SetColor(Define.COLOR_BLACK);
		mBtn1.SetFontSize(32);
		mBtn1.SetPos(Global.gScreenWidthHalf - 100, Global.gScreenHeightHalf + 120, 11);
		mBtn1.SetAlign(BpText.kAlignCenter | BpText.kAlignVCenter);
		mBtn1.SetText(Utl.LS_TEXT("YES"));
		mBtn1.CreateTexture(true);
		mBtn1.SetDisp(false);
		setAction(mBtn1);

		mBtn2 = new BpText();
		mBtn2.SetColor(Define.COLOR_BLACK);
		mBtn2.SetFontSize(32);
		mBtn2.SetPos(Global.gScreenWidthHalf + 100, Global.gScreenHeightHalf + 120, 11);
		mBtn2.SetAlign(BpText.kAlignCenter | BpText.kAlignVCenter);
		mBtn2.SetText(Utl.LS_TEXT("NO"));
		mBtn2.CreateTexture(true);
		mBtn2.SetDisp(false);
		setAction(mBtn2);

		// Relies on Global.gCaptureBitmap, gDeadPosX, gDeadPosY and gStageDistance being set
		// beforehand. The composed image is written into the capture texture that LoadingCtrl
		// reserved, and its upload is requested.
		Bitmap ret = createSaveImage();

		Sprite.getInstance().setTexturePixels(Global.gCapTextureNo, ret);
		Sprite.getInstance().GenTextureRequest(Global.gCapTextureNo);
	}

	//=============================================================================
	//　内容		：画面キャプチャーに情報を付加
	//　引数		：なし
	//　戻り値	：テクスチャ用ビットマップ
	//=============================================================================
	private Bitmap createSaveImage()
	{
		Bitmap num[] = new Bitmap[11];
		Rect dst = new Rect();

		// ステージ距離表示
		int w = Global.gHardwareWidth/2;
		int h = Global.gHardwareHeight/2;

		// Crops a w x h window, half the hardware size, around the death point. Its corner is
		// clamped to 0..w and 0..h so the window stays inside the hardware-sized area. For
		// example, 960x640 gives w=480 and hw=240, and gDeadPosX=900 gives 660, clamped to 480.
		int	hw = w/2, hh = h/2,x = Global.gDeadPosX-hw,y = Global.gDeadPosY-hh;

		if(x < 0) x = 0;
		else if(x > w) x = w;
		if(y < 0) y = 0;
		else if(y > h) y = h;
		// Negating x and y makes drawBitmap shift the capture left and up, so the crop corner
		// lands at the canvas origin.
		x = 0 - x;
		y = 0 - y;

		// Rounds each side up to a power of two, starting at 16, by doubling: w=480 goes 16, 32,
		// …, 256, 512, and h=320 also ends at 512.
		mCapTexWidth = 16;
		while(w > mCapTexWidth)
		{
			mCapTexWidth += mCapTexWidth;
		}
		mCapTexHeight = 16;
		while(h > mCapTexHeight)
		{
			mCapTexHeight += mCapTexHeight;
		}

		// num[0] to num[9] are loaded by digit name, and the suffix image "s" goes into num[10].
		for(int idx = 0;idx < 10;++idx)
		{
			String str = String.format("%d", idx);
			num[idx] = GLTextureLoader.loadBitmap(str);
		}
		num[10] = GLTextureLoader.loadBitmap("s");

		Global.gSaveBitmap = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
		Canvas saveCanvas = new Canvas(Global.gSaveBitmap);
		saveCanvas.drawBitmap(Global.gCaptureBitmap,x,y,null);
		// Digit images are scaled by h/320, so h=320 draws them at natural size with p=30 pixels
		// between digit slots.
		float scale = h/320.0f;
		int k = 100000000;
		int p = (int)(30.0f*scale);
		boolean disp = false;
		int xx = w-p*10-(int)(40.0f*scale);
		int yy = h-(int)(70.0f*scale);
		// Walks nine digit slots from k=100000000 down to 1. xx advances by p for every slot,
		// drawn or not, so the number ends up right-aligned. Leading zeros are skipped but the
		// ones digit is always drawn: 1234 fills only the last four slots, and 0 draws a single 0.
		do
		{
			int no = (Global.gStageDistance/k)%10;
			if(disp == true || k == 1 || no != 0)
			{
				dst.left = xx;
				dst.top = yy;
				dst.right = xx + (int)((float)num[no].getWidth()*scale);
				dst.bottom = yy + (int)((float)num[no].getHeight()*scale);
				saveCanvas.drawBitmap(num[no],null,dst,null);
				disp = true;
			}
			xx += p;
			k /= 10;
		} while(k >= 1);
		// The suffix is placed 5*scale past the last digit slot, and its bottom edge is drawn 2
		// pixels higher than the digits' scaled height.
		xx = (int)(xx + 5.0f*scale);
		dst.left = xx;
		dst.top = yy;
		dst.right = xx + (int)((float)num[10].getWidth()*scale);
		dst.bottom = yy-2 + (int)((float)num[10].getHeight()*scale);
		saveCanvas.drawBitmap(num[10],null,dst,null);

		// The w x h image is placed at the top-left of the larger power-of-two bitmap. draw
		// samples only that corner.
		Bitmap ret = Bitmap.createBitmap(mCapTexWidth,mCapTexHeight,Bitmap.Config.ARGB_8888);
		Canvas retCanvas = new Canvas(ret);
		retCanvas.drawBitmap(Global.gSaveBitmap,0,0,null);

		return(ret);
	}

	//=============================================================================
	//　内容		：情報メッセージをセット
	//　引数		：[in]	msg	情報メッセージ
	//　戻り値	：なし
	//=============================================================================
	public void setInfomation(String msg)
	{
		if(mMsg != null)
		{
			mMsg.delAction();
			mMsg = null;
		}

		mKind = kMsgKindInfo;
		mMsg = new BpText();
		mMsg.SetColor(Define.COLOR_WHITE);
		mMsg.SetFontSize(32);
		mMsg.SetPos(Global.gScreenWidthHalf, Global.gScreenHeightHalf + 40, 11);
		mMsg.SetAlign(BpText.kAlignCenter | BpText.kAlignVCenter);
		mMsg.SetText(msg);
		mMsg.CreateTexture(true);
		mMsg.SetDisp(false);
		setAction(mMsg);
	}

	//=============================================================================
	//　内容		：閉じる
	//　引数		：なし
	//　戻り値	：なし
	//=============================================================================
	public void closeWindow()
	{
		// The texts and buttons are removed at once, leaving only the window's out-animation to
		// play. The button and title animations stop drawing.
		if(mMsg != null)
		{
			mMsg.delAction();
			mMsg = null;
		}
		if(mBtn1 != null)
		{
			mBtn1.delAction();
			mBtn1 = null;
		}
		if(mBtn2 != null)
		{
			mBtn2.delAction();
			mBtn2 = null;
		}

		mWindowAnim = kInfoAnimWindowOut;
		mButtonAnim = -1;
		mTitleAnim = -1;

		setFunc(kFuncClose);
	}

	//=============================================================================
	//　内容		：閉じる終了待ち
	//　引数		：なし
	//　戻り値	：閉じるアニメ終了時true/終了していなければfalse
	//=============================================================================
	public boolean isDelWait()
	{
		return(mDelWait);
	}

	//=============================================================================
	//　内容		：開く終了待ち
	//　引数		：なし
	//　戻り値	：開きアニメ終了時true/終了していなければfalse
	//=============================================================================
	public boolean isOpenEnd()
	{
		return(mOpenEnd);
	}

	//=============================================================================
	//　内容		：ボタンアニメセット
	//　引数		：[in]	anim	ボタンアニメ番号
	//　戻り値	：なし
	//=============================================================================
	public void setButtonAnim(int anim)
	{
		mButtonAnim = anim;
	}

	//=============================================================================
	//　内容		：ボタンアニメ終了待ち
	//　引数		：なし
	//　戻り値	：ボタンアニメ終了時true/終了していなければfalse
	//=============================================================================
	public boolean isButtonAnimEnd()
	{
		// Checks whichever animation the caller set last: kInfoAnimLRButton for the post kind
		// after Open, or -1 if none was set.
		return(Global.gInfoWindow.isAnimFinished(mButtonAnim));
	}

	//=============================================================================
	//　内容		：開く
	//　引数		：なし
	//　戻り値	：なし
	//=============================================================================
	private void Open()
	{
		// Polled every frame. Until the in-animation finishes, only the window is drawn and
		// isOpenEnd stays false.
		if(Global.gInfoWindow.isAnimFinished(mWindowAnim) == true)
		{
			if(mMsg != null) mMsg.SetDisp(true);
			if(mBtn1 != null) mBtn1.SetDisp(true);
			if(mBtn2 != null) mBtn2.SetDisp(true);
			if(mKind == kMsgKindLevelUp)
			{
				mTitleAnim = kInfoAnimLevelUp;
			}
			else if(mKind == kMsgKindInfo)
			{
				mTitleAnim = kInfoAnimInfo;
			}
			else if(mKind == kMsgKindPost)
			{
				// The post kind uses the new-record title, shows the left/right button strip and
				// turns on the screenshot.
				mTitleAnim = kInfoAnimNewRecord;
				mButtonAnim = kInfoAnimLRButton;
				mCaptureDisp = true;
			}

			mOpenEnd = true;
			SoundManager.getInstance().playSe(SoundManager.kSound_se_sp_eat);

			setFunc(kFuncMain);
		}
	}

	//=============================================================================
	//　内容		：メイン
	//　引数		：なし
	//　戻り値	：なし
	//=============================================================================
	private void Main()
	{
	}

	//=============================================================================
	//　内容		：閉じる
	//　引数		：なし
	//　戻り値	：なし
	//=============================================================================
	private void Close()
	{
		// Only closeWindow sets mWindowAnim to the out-animation before entering this state, so
		// this waits for the window to finish leaving.
		if(Global.gInfoWindow.isAnimFinished(mWindowAnim) == true)
		{
			setFunc(kFuncDelWait);
		}
	}

	//=============================================================================
	//　内容		：削除待ち
	//　引数		：なし
	//　戻り値	：なし
	//=============================================================================
	private void DelWait()
	{
		// Once this is set, draw stops showing the screenshot, but the window animation is still
		// drawn.
		mDelWait = true;
	}

	@Override
	public void draw()
	{
		// ウィンドウ
		if(mWindowAnim != -1)
		{
			Global.gInfoWindow.drawAnim(mWindowAnim, 0, 0, 9);
		}

		// ボタン
		if(mButtonAnim != -1)
		{
			Global.gInfoWindow.drawAnim(mButtonAnim, 0, 0, 10);
		}

		// タイトル
		if(mTitleAnim != -1)
		{
			Global.gInfoWindow.drawAnim(mTitleAnim, 0, 0, 10);
		}

		// The capture texture is mapped with u up to w/mCapTexWidth and v up to h/mCapTexHeight
		// (for example 480/512 = 0.9375), so only the filled corner appears. It is drawn at 70% of
		// half the screen, centred horizontally from y=30, over a white box that extends 10 pixels
		// past it on each side.
		if(mCaptureDisp == true && mOpenEnd == true && mDelWait == false)
		{
			Sprite spr = Sprite.getInstance();

			int w = Global.gHardwareWidth/2;
			int h = Global.gHardwareHeight/2;

			float fw = (float)w/mCapTexWidth;
			float fh = (float)h/mCapTexHeight;

			w = (int)((float)Global.gScreenWidthHalf * 0.70f);
			h = (int)((float)Global.gScreenHeightHalf * 0.70f);

			int	x = Global.gScreenWidthHalf - w/2;
			int	y = 30;

			spr.SetTextureNo(Global.gCapTextureNo);
			spr.addSprite(x,y,x + w,y + h,12,0.0f,0.0f,fw,fh,Define.COLOR_WHITE);
			spr.addBox(x - 10,20,w + 20,h + 20,11,Define.COLOR_WHITE);
		}
	}
}
