package org.obvorio.framework.android.game;

/**
 * 游戏屏幕适应模式
 * 
 *
 */
public enum FitMode {
	/**
	 * 按原始大小显示全部画面
	 */	
	Defalut,
	/**
	 * 少许剪切，按屏幕大小显示最大画面
	 */
	Max,
	/**
	 * 屏幕被画面充满显示
	 */
	Fill,
	/**
	 * 尽量拉伸到最大显示空间
	 */
	FitFill,
	/**
	 * 按屏幕大小显示画面
	 */
	Ratio,
	/**
	 * 按比例显示最大画面
	 */
	MaxRatio
}
