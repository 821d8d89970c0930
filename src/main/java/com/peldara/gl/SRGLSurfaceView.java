/*
 * A GLSurfaceView subclass that adds only a constructor passing the context to its superclass.
 */
package com.peldara.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * ゲーム描画用GLSurfaceView。連続描画のまま、タッチは消費せずActivityへ渡す。
 */
public class SRGLSurfaceView extends GLSurfaceView {
	public SRGLSurfaceView( Context iContext ){
		super( iContext );
	}
}
