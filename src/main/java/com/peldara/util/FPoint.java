package com.peldara.util;

/*
 * 浮動少数点座標用クラス
 */
public class FPoint {
	// 浮動少数座標
	public float x;
	public float y;
	
	// コンストラクタ
	public FPoint(){
		x = 0;
		y = 0;
	}
	// コンストラクタ
	public FPoint( float iX, float iY ){
		x = iX;
		y = iY;
	}
	// 設定
	public void set( float iX, float iY ){
		x = iX;
		y = iY;
	}
	// 座標 設定
	public void set( FPoint iPoint ){
		// Copies the values, so later changes to iPoint do not follow.
		x = iPoint.x;
		y = iPoint.y;
	}
	// 座標クリア
	public void zero(){
		x = 0;
		y = 0;
	}
	// 座標 加算
	public void add( FPoint iPoint ){
		x += iPoint.x;
		y += iPoint.y;
	}
	// 座標 加算
	public void add( float iX, float iY ){
		x += iX;
		y += iY;
	}
	// 座標 減算
	public void sub( FPoint iPoint ){
		x -= iPoint.x;
		y -= iPoint.y;
	}
	// 座標 減算
	public void sub( float iX, float iY ){
		x -= iX;
		y -= iY;
	}
	// 判定：比較
	public boolean equal( FPoint iPoint ){
		// Exact float comparison: values reached by different arithmetic may differ, and NaN never
		// compares equal.
		return ( x == iPoint.x ) && ( y == iPoint.y );
	}
	// 判定：比較
	public boolean equal( float iX, float iY ){
		return ( x == iX ) && ( y == iY );
	}
}
