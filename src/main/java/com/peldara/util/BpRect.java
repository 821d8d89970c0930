package com.peldara.util;

import android.graphics.Point;

/**
 * Mutable rectangle whose four public edges are set independently, so nothing keeps left <= right
 * or top <= bottom. Width and Height still return a positive size for a flipped rectangle, but
 * containsPoint and intersectsRect assume left <= right and top <= bottom.
 */
public class BpRect{
	public int left;
	public int top;
	public int right;
	public int bottom;

	/****************************************************************************************************
	 *   関　　　数　名　ｺﾝｽﾄﾗｸﾀ
	 *   引　　　数　　　なし
	 *   戻　り　値　　　なし
	 *   解　　　説　　　初期化
	 ****************************************************************************************************/
	public BpRect(){
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}

	/**
	 * Copies the four edges; a null iRect throws NullPointerException.
	 */
	public BpRect(BpRect iRect){
		left = iRect.left;
		top = iRect.top;
		right = iRect.right;
		bottom = iRect.bottom;
	}

	/****************************************************************************************************
	 *   関　　　数　名　Width
	 *   引　　　数　　　なし
	 *   戻　り　値　　　int width 幅
	 *   解　　　説　　　幅
	 ****************************************************************************************************/
	public int Width(){
		int ret = right - left;
		// Absolute difference, so left 10 and right 4 give a width of 6, the same as left 4 and
		// right 10.
		if(ret < 0){ ret *= -1; }
		return ret;
	}

	/****************************************************************************************************
	 *   関　　　数　名　Height
	 *   引　　　数　　　なし
	 *   戻　り　値　　　int height 高さ
	 *   解　　　説　　　高さ
	 ****************************************************************************************************/
	public int Height(){
		int ret = bottom - top;
		if(ret < 0){ ret *= -1; }
		return ret;
	}

	/****************************************************************************************************
	 *   関　　　数　名　set
	 *   引　　　数　　　iLeft, iTop 左上座標
	 *   引　　　数　　　iRight, iBottom 右下座標
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標セット
	 ****************************************************************************************************/
	public void set(int iLeft, int iTop, int iRight, int iBottom){
		left = iLeft;
		top = iTop;
		right = iRight;
		bottom = iBottom;
	}

	/****************************************************************************************************
	 *   関　　　数　名　setXYWH
	 *   引　　　数　　　iX <int>	    x座標
	 *              iY	<int>	    y座標
	 *            	iWidth <int>	幅
	 *             	iHeight <int>   高さ
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標セット
	 ****************************************************************************************************/
	public void setXYWH(int iX, int iY, int iWidth, int iHeight){
		left = iX;
		top = iY;
		// The size becomes the far edge: iX 10 with iWidth 20 gives right 30, and Width() returns
		// 20. A negative width puts right left of left.
		right = iX + iWidth;
		bottom = iY + iHeight;
	}

	/****************************************************************************************************
	 * 関　　　数　名　set
	 * 引　　　数　　　iRect <Rect> 四角オブジェクト
	 * 戻　り　値　　　なし
	 * 解　　　説　　　座標セット
	 ****************************************************************************************************/
	public void set (BpRect iRect){
		set(iRect.left, iRect.top, iRect.right, iRect.bottom);
	}

	/****************************************************************************************************
	 *   関　　　数　名　add
	 *   引　　　数　　　iLeft, iTop 左上座標
	 *   引　　　数　　　iRight, iBottom 右下座標
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標加算
	 ****************************************************************************************************/
	public void add(int iLeft, int iTop, int iRight, int iBottom){
		// Each edge moves by its own amount, so add(5, 0, 5, 0) shifts the rectangle right by 5
		// and keeps its width.
		left += iLeft;
		top += iTop;
		right += iRight;
		bottom += iBottom;
	}

	/****************************************************************************************************
	 *   関　　　数　名　add
	 *   引　　　数　　　iRect 四角
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標加算
	 ****************************************************************************************************/
	public void add(BpRect iRect){
		add(iRect.left, iRect.top, iRect.right, iRect.bottom);
	}

	/****************************************************************************************************
	 *   関　　　数　名　sub
	 *   引　　　数　　　iLeft, iTop 左上座標
	 *   引　　　数　　　iRight, iBottom 右下座標
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標減算
	 ****************************************************************************************************/
	public void sub(int iLeft, int iTop, int iRight, int iBottom){
		left -= iLeft;
		top -= iTop;
		right -= iRight;
		bottom -= iBottom;
	}

	/****************************************************************************************************
	 *   関　　　数　名　sub
	 *   引　　　数　　　iRect 四角
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標減算
	 ****************************************************************************************************/
	public void sub(BpRect iRect){
		sub(iRect.left, iRect.top, iRect.right, iRect.bottom);
	}

	/****************************************************************************************************
	 *   関　　　数　名　mul
	 *   引　　　数　　　iLeft, iTop 左上座標
	 *   引　　　数　　　iRight, iBottom 右下座標
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標 乗算
	 ****************************************************************************************************/
	public void mul(int iLeft, int iTop, int iRight, int iBottom){
		// Each edge is scaled separately, so the result is scaled about the origin, not about the
		// rectangle's own corner.
		left *= iLeft;
		top *= iTop;
		right *= iRight;
		bottom *= iBottom;
	}

	/****************************************************************************************************
	 *   関　　　数　名　mul
	 *   引　　　数　　　iRect 四角
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標 乗算
	 ****************************************************************************************************/
	public void mul(BpRect iRect){
		mul(iRect.left, iRect.top, iRect.right, iRect.bottom);
	}

	/****************************************************************************************************
	 *   関　　　数　名　div
	 *   引　　　数　　　iLeft, iTop 左上座標
	 *   引　　　数　　　iRight, iBottom 右下座標
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標 除算
	 ****************************************************************************************************/
	public void div(int iLeft, int iTop, int iRight, int iBottom){
		// Integer division truncates toward zero. A zero argument throws ArithmeticException after
		// the earlier edges have already been divided.
		left /= iLeft;
		top /= iTop;
		right /= iRight;
		bottom /= iBottom;
	}

	/****************************************************************************************************
	 *   関　　　数　名　div
	 *   引　　　数　　　iRect 四角
	 *   戻　り　値　　　なし
	 *   解　　　説　　　座標 除算
	 ****************************************************************************************************/
	public void div(BpRect iRect){
		div(iRect.left, iRect.top, iRect.right, iRect.bottom);
	}

	/****************************************************************************************************
	 *   関　　　数　名　equal
	 *   引　　　数　　　iRect 四角
	 *   戻　り　値　　　boolean 一致していればtrue
	 *   解　　　説　　　一致判定
	 ****************************************************************************************************/
	public boolean equal(BpRect iRect){
		// All four edges must match exactly.
		return (left == iRect.left) && (right == iRect.right) && (top == iRect.top) && (bottom == iRect.bottom);
	}


	//---------------------------------------------------------------------------------------
	// 内　包　判　定
	//---------------------------------------------------------------------------------------
	public boolean containsPoint(FPoint pos){
		// The int cast truncates toward zero, so an x of -0.5 becomes 0 and is inside a rectangle
		// whose left edge is 0.
		return containsPoint( (int)pos.x, (int)pos.y);
	}

	public boolean containsPoint(Point pos){
		return containsPoint( pos.x, pos.y);
	}

	public boolean containsPoint(int x, int y){
		// Inclusive on all four edges, so a point on the right or bottom edge counts as inside.
		return (left <= x && x <= right && top <= y && y <= bottom);
	}

	//---------------------------------------------------------------------------------------
	// 交　差　判　定
	//---------------------------------------------------------------------------------------
	public boolean intersectsRect(BpRect rect){
		// Inclusive: rectangles that only share an edge still count as intersecting.
		return ( left <= rect.right && rect.left <= right && top <= rect.bottom && rect.top <= bottom );
	}

	public boolean intersectsRect(int left, int top, int right, int bottom){
		// The parameters shadow the fields, so "this." is what separates this rectangle from the
		// one passed in.
		return ( this.left <= right && left <= this.right && this.top <= bottom && top <= this.bottom );
	}
}
