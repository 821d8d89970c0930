package com.peldara.util;

import com.peldara.system.Global;
import com.peldara.system.Sprite;
import com.peldara.system.TextureInfo;

/****************************************************************************************************
 *   クラ　ス　名 ： BpaAnimList
 *   継　承　元　 ： なし
 *   解　　　説　 ： アニメーションリスト
 *****************************************************************************************************/
public class BpaAnimList {

 	/**
 	 * Entries are filled in registration order: InitAnimData, then AddPieceData once per piece,
 	 * then EndPieceData.
 	 */
 	private BpaAnimData[] mAnimData;	//アニメデータ
	private BpaAnimData mTempData;		//アニメデータ
	private int mTotalFrame;		//総フレーム数
	private int mDataNum;			//総オブジェクト数
	private int mTempNum;			//登録済みデータ数
	private int mCurrentFrame;		//現在のフレーム番号
	private boolean mLoop;			//ループするか？
	private float mScale;			//拡大率
	private int mScaleOffY;			//拡大Y基準点
	private boolean mCentering;		//自動的に画面中央を0,0とするフラグ
	private int mAddIndex;
	private boolean mPause;

	/**
	 * One object substitution set by changeAnimObject, used only while use is true.
	 */
	private class changeObj {
		public boolean use;
		public int src;
		public int dst;
	}

	private changeObj mChange;

	/****************************************************************************************************
	 *   関　　　数　名　ｺﾝｽﾄﾗｸﾀ
	 *   引　　　数　　　iTotalFrame	総フレーム数
	 *                iDataNum		オブジェクト数
	 *   戻　り　値　　　なし
	 *   解　　　説　　　総フレーム数。データ個数を指定。
	 ****************************************************************************************************/
	public BpaAnimList(int iTotalFrame, int iDataNum) {
		mAnimData = null;
		mTempData = null;
		mTotalFrame = iTotalFrame;
		mCurrentFrame = 0;
		mLoop = true;
		mScale = 1.0f;
		mDataNum = iDataNum;

		// Sized once by iDataNum. Slots stay null until EndPieceData fills them, and drawAnimFrame
		// reads every slot, so all must be filled before drawing.
		mAnimData = new BpaAnimData[mDataNum];
		mAddIndex = 0;
		mCentering = true;
		mPause = false;
		mChange = new changeObj();
		mChange.use = false;
	}

	//********************************************************************************************
	//
	//                                ＜＜＜　破　棄　＞＞＞
	//
	//********************************************************************************************
	public void destroy() {
		// After this, drawing throws NullPointerException.
		mAnimData = null;
		mChange = null;
	}

	/****************************************************************************************************
	 *   関　　　数　名　InitAnimData
	 *   引　　　数　　　iDataNo	オブジェクト番号
	 *                iDataNum	ピース数
	 *   戻　り　値　　　なし
	 *   解　　　説　　　データ登録準備
	 ****************************************************************************************************/
	public void InitAnimData(int iDataNo, int iDataNum) {
		// Starts a new entry and drops any entry that was never passed to EndPieceData.
		mTempData = new BpaAnimData(iDataNo, iDataNum);
		mTempNum = 0;
	}

	/****************************************************************************************************
	 *   関　　　数　名　AddPieceData
	 *   引　　　数　　　iStartRect	開始矩形
	 *                iEndRect	終了矩形
	 *                iStart		表示時間
	 *                iEnd		非表示時間
	 *   戻　り　値　　　なし
	 *   解　　　説　　　データ登録
	 ****************************************************************************************************/
	public void AddPieceData(BpRect iStartRect, BpRect iEndRect, int iStart, int iEnd) {
		// Pieces are numbered from 0 in call order. InitAnimData must come first or mTempData is
		// null.
		mTempData.SetPieceData(mTempNum, iStartRect, iEndRect, iStart, iEnd);
		mTempNum++;
	}

	public void EndPieceData() {
		// Each call takes the next slot; more calls than iDataNum throw
		// ArrayIndexOutOfBoundsException.
		mAnimData[mAddIndex++] = mTempData;
		mTempData = null;
		mTempNum = 0;
	}

	/****************************************************************************************************
	 *   関　　　数　名　GetPieceNum
	 *   引　　　数　　　なし
	 *   戻　り　値　　　int ピース数
	 *   解　　　説　　　アニメーションピース数取得
	 ****************************************************************************************************/
	public int GetPieceNum() {
		// Returns the entry count given to the constructor, not the piece count of one entry.
		return mDataNum;
	}

	/****************************************************************************************************
	 *   関　　　数　名　GetPieceData
	 *   引　　　数　　　iNo   アニメーション番号
	 *   戻　り　値　　　BpaAnimData アニメーションデータ
	 *   解　　　説　　　アニメーションデータ取得
	 ****************************************************************************************************/
	public BpaAnimData GetPieceData(int iNo) {
		return mAnimData[iNo];
	}

	/****************************************************************************************************
	 *   関　　　数　名　GetTotalFrame
	 *   引　　　数　　　なし
	 *   戻　り　値　　　int 総フレーム数
	 *   解　　　説　　　総フレーム数取得
	 ****************************************************************************************************/
	public int GetTotalFrame() {
		return mTotalFrame;
	}

	/****************************************************************************************************
	 *   関　　　数　名　SetLoop
	 *   引　　　数　　　iFlag
	 *   戻　り　値　　　なし
	 *   解　　　説　　　ループフラグ設定
	 ****************************************************************************************************/
	public void SetLoop(boolean iFlag) {
		mLoop = iFlag;
	}

	/****************************************************************************************************
	 *   関　　　数　名　GetLoop
	 *   引　　　数　　　なし
	 *   戻　り　値　　　boolean trueで常時ループ
	 *   解　　　説　　　ループフラグ取得
	 ****************************************************************************************************/
	public boolean GetLoop() {
		return mLoop;
	}

	/****************************************************************************************************
	 *   関　　　数　名　SetCentering
	 *   引　　　数　　　iFlag	センタリング
	 *   戻　り　値　　　なし
	 *   解　　　説　　　センタリング設定
	 ****************************************************************************************************/
	public void SetCentering(boolean iFlag) {
		mCentering = iFlag;
	}

	/****************************************************************************************************
	 *   関　　　数　名　GetCentering
	 *   引　　　数　　　なし
	 *   戻　り　値　　　boolean trueの場合自動的に画面中央が0,0となります
	 *   解　　　説　　　センタリング取得
	 ****************************************************************************************************/
	public boolean GetCentering() {
		return mCentering;
	}

	/****************************************************************************************************
	 *   関　　　数　名　SetScale
	 *   引　　　数　　　iValue	拡大率1.0を標準とし、0にするとすべてのピースが0,0に縮小されます。
	 *   戻　り　値　　　なし
	 *   解　　　説　　　拡大率設定
	 ****************************************************************************************************/
	public void SetScale(float iValue) { 
		mScale = iValue;
	}

	/****************************************************************************************************
	 *   関　　　数　名　SetScaleOffY
	 *   引　　　数　　　iY	拡大基準線
	 *   戻　り　値　　　なし
	 *   解　　　説　　　縦方向の拡大率を変更する際、このラインを基準に行います。
	 ****************************************************************************************************/
	public void SetScaleOffY(int iY) { 
		mScaleOffY = iY;
	}

	/****************************************************************************************************
	 *   関　　　数　名　isFinished
	 *   引　　　数　　　なし
	 *   戻　り　値　　　boolean [ true/false ]
	 *   解　　　説　　　アニメーションの終了を検出
	 *                アニメーションが終了していればtrueを返します。
	 ****************************************************************************************************/
	public boolean isFinished() {
		// A looping list never reports finished; otherwise it is finished once the last frame
		// index is reached.
		return !mLoop && mCurrentFrame >= (mTotalFrame - 1);
	}

	/****************************************************************************************************
	 * 関　　　数　名　SetCurrentFrame
	 * 引　　　数　　　iNum	フレーム番号
	 * 戻　り　値　　　なし
	 * 解　　　説　　　現在フレーム設定
	 ****************************************************************************************************/
	public void SetCurrentFrame(int iNum) {
		mCurrentFrame = iNum;
		// Only the upper bound is clamped; negative values are stored as given.
		if (mCurrentFrame >= mTotalFrame) {
			mCurrentFrame = mTotalFrame - 1;
		}
	}

	/****************************************************************************************************
	 * 関　　　数　名　GetCurrentFrame
	 * 引　　　数　　　なし
	 * 戻　り　値　　　int フレーム番号
	 * 解　　　説　　　現在フレーム取得
	 ****************************************************************************************************/
	public int GetCurrentFrame() {
		return mCurrentFrame;
	}

	/**************************************************************************************************** 
	 * 関　　　数　名　ScalingX
	 * 引　　　数　　　iX X座標
	 * 戻　り　値　　　X座標
	 * 解　　　説　　　スケーリング処理用
	 ****************************************************************************************************/
	private int ScalingX(int iX) { 
		// Scales about x = 0 and truncates toward zero: 30 at 0.5 gives 15, -15 gives -7.
		return (int)((float)iX * mScale);
	}

	/****************************************************************************************************
	 * 関　　　数　名　ScalingY
	 * 引　　　数　　　iY Y座標
	 * 戻　り　値　　　Y座標
	 * 解　　　説　　　スケーリング処理用
	 ****************************************************************************************************/
	private int ScalingY(int iY) {
		float fy;
		// Scales about the line mScaleOffY: with offset 40 and scale 0.5, y 100 becomes 70 and y
		// 20 becomes 30.
		if (iY < mScaleOffY) {
			fy = (float)(mScaleOffY - iY);
			fy *= mScale;
			fy = (float)mScaleOffY - fy;
		} else {
			fy = (float)(iY - mScaleOffY);
			fy *= mScale;
			fy += (float)mScaleOffY;
		}
		return (int)fy;
	}
	/**************************************************************************************************** 
	 * 関　　　数　名　SetPause
	 * 引　　　数　　　boolean iFlag
	 * 戻　り　値　　　なし
	 * 解　　　説　　　ポーズ設定/解除
	 ****************************************************************************************************/
	public void SetPause(boolean iFlag) {
		mPause = iFlag;
	}
	 
	/****************************************************************************************************
	 *   関　　　数　名　drawAnim
	 *   引　　　数　　　iObj  オブジェクトリスト
	 *                iX		ﾃﾞｨｽﾌﾟﾚｲX座標
	 *                iY		ﾃﾞｨｽﾌﾟﾚｲY座標
	 *                iZ		Z座標
	 *                iCol	カラー[ 0xAARRGGBB 形式 ]
	 *                iFlag
	 *   戻　り　値　　　なし
	 *   解　　　説　　　定期呼び出し
	 ****************************************************************************************************/
	public void drawAnim(BpaObject[] iObj, int iX, int iY, int iZ, int iCol) {
		drawAnim(iObj, iX, iY, iZ, iCol, 0);
	}
	
	public void drawAnim(BpaObject[] iObj, int iX, int iY, int iZ, int iCol, int iFlag) {

		// The current frame is drawn before the counter moves, so the first call shows frame 0.
		drawAnimFrame(iObj, iX, iY, iZ, iCol, mCurrentFrame, iFlag);

		// Either pause freezes the counter but the frame is still drawn.
		if(!Global.gPauseFlag && !mPause) {
			if (mLoop) {
				// Wraps to 0, e.g. with 10 frames 9 becomes 0. A total of 0 throws
				// ArithmeticException here.
				mCurrentFrame = (mCurrentFrame + 1) % mTotalFrame;
			} else {
				// Without looping, the counter stops on the last frame.
				mCurrentFrame = (mCurrentFrame + 1 >= mTotalFrame) ? mTotalFrame - 1 : mCurrentFrame + 1;
			}
		} 
	}

	/****************************************************************************************************
	 *   関　　　数　名　drawAnimFrame
	 *   引　　　数　　　iObj  BpaObject オブジェクトリスト
	 *                iX		ﾃﾞｨｽﾌﾟﾚｲX座標
	 *                iY		ﾃﾞｨｽﾌﾟﾚｲY座標
	 *                iZ		Z座標
	 *                iCol	int カラー[ 0xAARRGGBB 形式 ]
	 *                iFrame	int フレーム番号
	 *                iFlag
	 *   戻　り　値　　　なし
	 *   解　　　説　　　特定フレーム呼び出し
	 ****************************************************************************************************/
	public void drawAnimFrame(BpaObject[] iObj, int iX, int iY, int iZ, int iCol, int iFrame) {
		drawAnimFrame(iObj, iX, iY, iZ, iCol, iFrame, 0);
	}

	public void drawAnimFrame(BpaObject[] iObj, int iX, int iY, int iZ, int iCol, int iFrame, int iFlag) {
		int objNo;
		BpaAnimData animData = null;
		BpaObject obj = null;
		BpRect rect = null;
		float fw, fh, fu, fv;
		int l, r;
		int x1, y1, x2, y2;
		int x, y;
		int flip = 0;
		int i;
		// 描画オブジェクト
		Sprite spr = Sprite.getInstance();
		// センタリング処理
		if (mCentering) { 
			// With centering on, iX and iY are offsets from the middle of the screen.
			x = Global.gScreenWidthHalf + iX;
			y = Global.gScreenHeightHalf + iY;
		} else {
			x = iX;
			y = iY;
		}

		// The last registered entry is submitted first.
		for(i=mDataNum-1; i>=0; i--) {
			animData = mAnimData[i];
			// 描画するオブジェクト判定
			objNo = animData.GetObjectNo();
			// Entries naming src draw object dst instead; dst must be a valid index into iObj.
			if(mChange.use && mChange.src == objNo) {
				objNo = mChange.dst;
			}
			obj = iObj[objNo];
			if(!obj.GetDisp()) {
				continue;
			}
			// 座標計算
			rect = null;
			if(animData.GetTime2Rect(iFrame)) {
				rect = animData.GetCalcRect();
			}
			// 描画
			if(rect != null && rect.left != rect.right && rect.top != rect.bottom) {
				TextureInfo tex = obj.GetTextureInfo();
				if(tex != null) {
					//スプライト書き込み
					fu = tex.fu();
					fv = tex.fv();
					fw = tex.fw();
					fh = tex.fh();
					l = rect.left;
					r = rect.right;
					// 左右反転
					if ((iFlag & Sprite.kDrawFlagHFlip) != 0) {
						// Mirrors about x = 0 and swaps so l stays the smaller edge: 10..30
						// becomes -30..-10.
						l = 0 - l;
						r = 0 - r;
						l ^= r;
						r ^= l;
						l ^= r;
					}
					// A scale of exactly 1.0 skips the float round trip.
					if (mScale == 1.0f) {
						x1 = l;
						y1 = rect.top;
						x2 = r;
						y2 = rect.bottom;
					} else {
						x1 = ScalingX(l);
						y1 = ScalingY(rect.top);
						x2 = ScalingX(r);
						y2 = ScalingY(rect.bottom);
					}
					// The screen offset is added after scaling, so scaling does not move the
					// anchor.
					x1 += x;
					y1 += y;
					x2 += x;
					y2 += y;
					flip = 0;
					// Bit 0 of iFlag both mirrors the coordinates above and is passed on as the
					// flip argument.
					if ((iFlag & Sprite.kDrawFlagHFlip) != 0) {
						flip |= Sprite.kDrawFlagHFlip;
					}
					spr.addSprite(x1, y1, x2, y2, iZ, fu, fv, fw, fh, iCol, flip);
				}
			}
		}
	}

	public void changeAnimObject(int src, int dst) {
		// Equal src and dst turn substitution off. Only one substitution is held, and each call
		// replaces the previous one.
		if(src == dst) {
			mChange.use = false;
		} else {
			mChange.use = true;
			mChange.src = src;
			mChange.dst = dst;
		}
	}
}
