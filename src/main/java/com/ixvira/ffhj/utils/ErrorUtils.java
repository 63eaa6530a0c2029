/*
 * Maps an error code to its display name through a flat array of code/name pairs.
 */
package com.ixvira.ffhj.utils;

public class ErrorUtils {

	/**
	 * 获取错误类型的真实名称
	 * 
	 * @param ErrorS
	 *            错误码和名称
	 * @param error
	 *            错误码
	 * @return 错误名称
	 */
	public static String getErrorName(String[] ErrorS, String error){
		// Kept when no code matches, including when error is null and trim throws, which leaves
		// target empty.
		String errorName = "未知错误";
		String target = "";
		try {
			target = error.trim();
			
		} catch (Exception e) {
			
		}
		// Steps by two over entries laid out as code then name; e.g. {"E1","Timeout"} with " E1 "
		// yields "Timeout".
		for (int i = 0; i < ErrorS.length; i += 2) {
			if(ErrorS[i].equals(target)){			
				errorName  = ErrorS[i+1];
				break;
			}
		}
		return errorName;
	}
}
