/*
 * Holds one object's pieces, each with a start and end rectangle and an inclusive show-to-hide
 * frame window, filled by SetPieceData after construction. GetTime2Rect picks the piece for a
 * frame and writes the interpolated rectangle into one shared BpRect that GetCalcRect returns. A
 * caller should read it right after a true result, because the next call overwrites it.
 */
package com.peldara.util;

/****************************************************************************************************
 *   クラ　ス　名 ： BpaAnimData
 *   継　承　元　 ： なし
 *   解　　　説　 ： アニメーションリストの1エントリ(1物体分のピース列)
 *****************************************************************************************************/
public class BpaAnimData {

	private int mObjNo;					// 物体番号
	private int mPieceNum;				// ピース数
	private BpRect[] mStartRect;		// 開始矩形
	private BpRect[] mEndRect;			// 終了矩形
	private int[] mShowTime;			// 表示フレーム
	private int[] mHideTime;			// 非表示フレーム
	private BpRect mCalcRect = new BpRect();	// 計算結果

	public BpaAnimData(int iObjNo, int iPieceNum) {
		mObjNo = iObjNo;
		mPieceNum = iPieceNum;
		mStartRect = new BpRect[iPieceNum];
		mEndRect = new BpRect[iPieceNum];
		mShowTime = new int[iPieceNum];
		mHideTime = new int[iPieceNum];
	}

	// ピースの設定
	public void SetPieceData(int iNo, BpRect iStartRect, BpRect iEndRect, int iShow, int iHide) {
		// Stores the given rectangles by reference; iNo must be below the piece count given to the
		// constructor.
		mStartRect[iNo] = iStartRect;
		mEndRect[iNo] = iEndRect;
		mShowTime[iNo] = iShow;
		mHideTime[iNo] = iHide;
	}

	public int GetObjectNo() {
		return mObjNo;
	}

	public int GetPieceNum() {
		return mPieceNum;
	}

	public BpRect GetStartRect(int iNo) {
		return mStartRect[iNo];
	}

	public BpRect GetEndRect(int iNo) {
		return mEndRect[iNo];
	}

	public int GetShowTime(int iNo) {
		return mShowTime[iNo];
	}

	public int GetHideTime(int iNo) {
		return mHideTime[iNo];
	}

	/****************************************************************************************************
	 *   関　　　数　名　GetTime2Rect
	 *   引　　　数　　　iFrame	フレーム番号
	 *   戻　り　値　　　boolean 表示するピースがあればtrue
	 *   解　　　説　　　iFrameを含むピースの矩形を開始～終了の間で線形補間し、GetCalcRectに残す
	 ****************************************************************************************************/
	public boolean GetTime2Rect(int iFrame) {
		for(int i = 0; i < mPieceNum; i++) {
			int show = mShowTime[i];
			int hide = mHideTime[i];
			// Pieces are tried in index order and the first whose window holds the frame wins, so
			// overlapping windows favor the lower index.
			if(show <= iFrame && iFrame <= hide) {
				BpRect s = mStartRect[i];
				BpRect e = mEndRect[i];
				// A one-frame window would divide by zero, so it takes the start rectangle as it
				// is.
				if(show == hide) {
					mCalcRect.set(s);
				} else {
					int t = iFrame - show;
					int len = hide - show;
					// Integer interpolation truncating toward zero: show 10, hide 20, frame 15,
					// start left 0 and end left 100 give 0 + 100 * 5 / 10 = 50.
					mCalcRect.set(s.left + (e.left - s.left) * t / len,
							s.top + (e.top - s.top) * t / len,
							s.right + (e.right - s.right) * t / len,
							s.bottom + (e.bottom - s.bottom) * t / len);
				}
				return true;
			}
		}
		// On false, the calculated rectangle keeps whatever the last successful call left in it.
		return false;
	}

	public BpRect GetCalcRect() {
		return mCalcRect;
	}
}
