/*
 * Holds four float color components and packs them for sprites by scaling each by 255 and
 * truncating, so 0.5 becomes 127; values outside 0 to 1 are not clamped here.
 */
package com.peldara.util;

/*
 * 浮動少数点カラークラス(各要素0.0～1.0)
 */
public class FColor {
	// カラー要素
	public float r;
	public float g;
	public float b;
	public float a;

	// コンストラクタ
	public FColor(){
		set( 0, 0, 0, 0 );
	}
	// コンストラクタ
	public FColor( float iR, float iG, float iB, float iA ){
		set( iR, iG, iB, iA );
	}
	// 設定
	public void set( float iR, float iG, float iB, float iA ){
		r = iR;
		g = iG;
		b = iB;
		a = iA;
	}
	// スプライト用の32bitカラー取得(Utl.COLOR_RGBAと同じ並び)
	public int get(){
		return Utl.COLOR_RGBA( (int)(r * 255), (int)(g * 255), (int)(b * 255), (int)(a * 255) );
	}
}
