/*
 * Stores small app flags and timestamps in the shared preferences obtained from PhoneUtils, with
 * one key constant per value. Setters write through an editor and call commit, which writes
 * synchronously, so a following getter sees the new value. Getters return fixed defaults when a
 * key was never written, and checkCateOutTime and isFirstInstall turn those defaults into
 * decisions.
 */
package com.ixvira.ffhj.utils;

import android.content.SharedPreferences;

import com.ixvira.core.utils.PhoneUtils;
import com.ixvira.ffhj.HjApplication;

public class CacheUtils {
	/**
	 * Each constant is the preference key for one stored value; renaming one leaves data already
	 * saved under the old key unread.
	 */
	public static final String CACHE_CATE_SAVE_TIME = "CATE_SAVE_TIME";
	public static final String CACHE_SEARCH_HISTORY = "SEARCH_HISTORY";
	public static final String CACHE_INSTALL_SAVE_TIME = "INSTALL_TIME";
	public static final String CACHE_COLL_SAVE_TIME = "COLL_TIME";
	public static final String CACHE_USER_SEX = "USER_SEX";
	public static final String CACHE_USER_LIKECATE = "USER_LIKE_CATE";
	public static final String CACHE_SHARE_SUCC = "SHARE_SUCC";
	private static SharedPreferences perfrences;

	/**
	 * 获取分类缓存时间
	 * 
	 * @param context
	 * @return 默认-1
	 */
	public static long getCateSaveTime(HjApplication context) {
		return PhoneUtils.getPreferences(context).getLong(CACHE_CATE_SAVE_TIME, -1);
	}

	/**
	 * Records the current time, from which checkCateOutTime later measures the category cache age.
	 */
	public static void setCateSaveTime(HjApplication context) {
		Long currentTimeMillis = System.currentTimeMillis();
		SharedPreferences.Editor editor = PhoneUtils.getEditor(context);
		editor.putLong(CACHE_CATE_SAVE_TIME, currentTimeMillis);
		editor.commit();
	}

	/**
	 * Returns true when no time was saved (the -1 default) or more than dayNum days have passed;
	 * e.g. dayNum 3 gives 259,200,000 ms, so a save 3 days and 1 ms ago is out while exactly 3
	 * days is not.
	 */
	public static boolean checkCateOutTime(int dayNum, HjApplication mContext) {
		boolean isOut = false;
		Long saveTimeMillis = getCateSaveTime(mContext);
		if (saveTimeMillis > -1) {
			Long currentTimeMillis = System.currentTimeMillis();
			// Casting to long before multiplying avoids int overflow, which would begin at dayNum
			// 25 (25 × 86,400,000 exceeds Integer.MAX_VALUE).
			Long defTime = (long) dayNum * 24 * 60 * 60 * 1000;
			if ((currentTimeMillis - saveTimeMillis) > defTime) {
				isOut = true;
			}
		} else {
			isOut = true;
		}
		return isOut;
	}
	
	/**
	 * The first call also saves the install time, so only that call returns true and later calls
	 * return false.
	 */
	public static boolean isFirstInstall(HjApplication context){
		boolean isFirstInstall = false;
		Long installTime = PhoneUtils.getPreferences(context).getLong(CACHE_INSTALL_SAVE_TIME, -1);
		if(installTime < 0) {
			isFirstInstall = true;
			saveInstallTime(context);
		}		
		return isFirstInstall;
	}
	public static void saveInstallTime(HjApplication context){
		Long currentTimeMillis = System.currentTimeMillis();
		SharedPreferences.Editor editor = PhoneUtils.getEditor(context);
		editor.putLong(CACHE_INSTALL_SAVE_TIME, currentTimeMillis);
		editor.commit();
	}
	
	/**
	 * Returns the boolean flag stored under the COLL_TIME key, false until saveCollTime runs.
	 */
	public static boolean getCollTime(HjApplication context){
		boolean hasColl = PhoneUtils.getPreferences(context).getBoolean(CACHE_COLL_SAVE_TIME, false);
		return hasColl; 
	}
	public static void saveCollTime(HjApplication context){
		SharedPreferences.Editor editor = PhoneUtils.getEditor(context);
		editor.putBoolean(CACHE_COLL_SAVE_TIME, true);
		editor.commit();
	}
	
	public static void saveUserSex(HjApplication context,int sexID){
		SharedPreferences.Editor editor = PhoneUtils.getEditor(context);
		editor.putInt(CACHE_USER_SEX, sexID);
		editor.commit();
	}
	/**
	 * Returns 0 when no value was saved.
	 */
	public static int getUserSex(HjApplication context) {
		return PhoneUtils.getPreferences(context).getInt(CACHE_USER_SEX, 0);
	}
	public static void saveUserLikecate(HjApplication context,long cateID){
		SharedPreferences.Editor editor = PhoneUtils.getEditor(context);
		editor.putLong(CACHE_USER_LIKECATE, cateID);
		editor.commit();
	}
	/**
	 * Returns -1 when no category was saved.
	 */
	public static long getUserLikecate(HjApplication context) {
		return PhoneUtils.getPreferences(context).getLong(
				CACHE_USER_LIKECATE, -1);
	}
	
	/**
	 * False until saveShareStatus stores true.
	 */
	public static boolean getShareStatus(HjApplication context){
		boolean shareSucc = PhoneUtils.getPreferences(context).getBoolean(CACHE_SHARE_SUCC, false);
		return shareSucc;
	}
	
	public static void saveShareStatus(HjApplication context,boolean isShare){
		SharedPreferences.Editor editor = PhoneUtils.getEditor(context);
		editor.putBoolean(CACHE_SHARE_SUCC, isShare);
		editor.commit();
	}
	
}
