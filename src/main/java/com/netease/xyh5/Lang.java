/*
 * Returns one of seven fixed UI messages in one of six languages. Each row of langTB holds the
 * same messages in key_* order. getWord picks the row from the device locale and falls back to
 * defaultType, which Client sets from the package name.
 */
package com.netease.xyh5;

import java.util.Locale;

public class Lang {
	private static final String[] ZH_CN_Words = new String[] { "确定", "取消",
			"请求权限：游戏请求您的存储权限，仅用于游戏数据存储。", "重试", "再按一次返回退出游戏。",
			"网络似乎发生异常，是否重试?", "退出" };

	private static final String[] ZH_TW_Words = new String[] { "確定", "取消",
			"請求權限：遊戲請求您的存儲權限，僅用于遊戲數據存儲。", "重試", "再按一次返回退出遊戲。",
			"網絡似乎發生異常，是否重試?", "退出" };

	private static final String[] EN_Words = new String[] { "Confirm",
			"Cancel",
			"Requesting permission to access your storage. It will only be used to store data.",
			"Try again", "Press again to exit the game",
			"The network seems to be abnormal, do you want to try again?",
			"Quit" };

	private static final String[] VN_Words = new String[] { "Xác nhận", "Hủy",
			"Game yêu cầu quyền lưu trữ của bạn, chỉ dùng để lưu trữ dữ liệu game.", "hãy thử lại", "Nhấn lại để thoát trò chơi.",
			"Mạng có vẻ không bình thường, bạn có muốn thử lại không?", "Thoát" };

	private static final String[] IN_Words = new String[] { "Konfirmasi", "Membatalkan",
			"Game meminta izin penyimpanan Anda yang hanya akan digunakan untuk menyimpan data game.", "silakan coba lagi", "Tekan lagi untuk keluar dari permainan.",
			"Jaringan sepertinya tidak normal, apakah Anda ingin mencoba lagi?", "Keluar" };


	private static final String[] TH_Words = new String[] { "ยืนยัน",
			"ยกเลิก",
			"เกมขอสิทธิ์การจัดเก็บข้อมูลของคุณ เพื่อการจัดเก็บข้อมูลเกมเท่านั้น",
			"กรุณาลองใหม่", "กดอีกครั้งเพื่อออกจากเกม",
			"เครือข่ายดูเหมือนจะผิดปกติ คุณต้องการลองอีกครั้งหรือไม่?", "ออก" };



	/**
	 * Row order is the language index used by getWord and defaultType. Every row must hold seven
	 * entries in key_* order.
	 */
	private static final String[][] langTB = new String[][]{ZH_CN_Words, ZH_TW_Words, EN_Words, VN_Words, IN_Words, TH_Words};

	/**
	 * Column indices shared by every language row. Any value outside 0–6 makes getWord throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int key_confirm = 0;
	public static int key_cancel = 1;
	public static int key_permission_desc = 2;
	public static int key_try_again = 3;
	public static int key_press_again = 4;
	public static int key_network_error_desc = 5;
	public static int key_quit = 6;

	// index into langTB, English by default
	public static int defaultType = 2;

	public static String getWord(int key){
		String curLan = Locale.getDefault().getLanguage();
		// The device language takes priority. defaultType applies only to languages not listed
		// here.
		int index = defaultType;
		// Locale.TAIWAN's language is "zh", so any Chinese locale with country TW fails this test
		// and takes the next branch (index 1). Every other Chinese locale gets index 0.
		if(curLan.equals(Locale.CHINESE.getLanguage()) && !Locale.getDefault().getCountry().equals(Locale.TAIWAN.getCountry())){
			index = 0;
		}else if(curLan.equals(Locale.TAIWAN.getLanguage())){
			index = 1;
		}else if(curLan.equals(Locale.ENGLISH.getLanguage())){
			index = 2;
		}else if (curLan.equals("vi")) {
			index = 3;
		}else if (curLan.equals("in")) {
			index = 4;
		} else if (curLan.equals("th")) {
			index = 5;
		}

		// Any language not listed, such as French, uses defaultType, which must stay within 0–5.
		return langTB[index][key];
	}
}
