/*
 * Builds requests for the "hj_topic" endpoints. Each method forms a path under FUNC and packs its
 * arguments with buildMap, pairing keys with values in the same order. It then passes the path,
 * parameters and listener to a BaseService GET, HTTPS GET or HTTPS POST helper. Some methods
 * return the path string to the caller, while others return nothing.
 */
package com.ixvira.ffhj.find.service;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;

public class FindService extends BaseService{
	private static final String FUNC = "hj_topic";
	public static String getTopicList(int selectType,int page,BaseVollyListener listener){
		String pathS = FUNC + "/list";
		// "type" is paired with selectType and "page" with page, in that order.
		doStringGet(null,pathS,buildMap(new String[]{"type","page"},selectType,page),listener);
		return pathS;
	}
	public static String shuffling(BaseVollyListener listener){
		String pathS = FUNC + "/shuffling";
		// The shuffling endpoint takes no parameters, so no map is passed.
		doStringGet(null, pathS, null, listener);
		return pathS;
	}
	/**
	 * Returns nothing, so unlike the list calls the caller gets no path back.
	 */
	public static void getLikeAndCommentCount(long topicId,long userId,BaseVollyListener baseVollyListener){
		String pathS = FUNC + "/info";
		doStringGet(null, pathS,buildMap(new String[]{"topicId","userId"},topicId,userId), baseVollyListener);
	}
	public static void likeTopic(long topicId,long userId,BaseVollyListener listener){
		String pathS = FUNC+"/like";
		doStringHTTPSPOST(null, pathS, buildMap(new String[]{"topicId","userId"},topicId,userId), listener);
	}
	/**
	 * 获取喜欢的列表
	 * @param userId
	 * @param listener
	 */
	public static String getLikeTopicList(long userId, BaseVollyListener listener){
		// userId is put into the path as a query string rather than through buildMap, and the
		// request goes over HTTPS GET.
		String pathS = FUNC+"/list_topics?userId="+userId;
		doStringHTTPSGET(null, pathS, null, listener);
		return pathS;
	}
	public static String unlikeTopic(long topicId,long userId,BaseVollyListener listener){
		String pathS = FUNC+"/unlike";
		doStringHTTPSPOST(null, pathS, buildMap(new String[]{"topicId","userId"}, topicId, userId), listener);
		return pathS;
	}
	public static void comment(long topicId,String comment,long userId,BaseVollyListener listener){
		String pathS = FUNC+"/comment";
		// The three keys pair in order with topicId, userId and the comment text.
		doStringHTTPSPOST(null, pathS, buildMap(new String[]{"topicId","userId","comment"}, topicId, userId,comment), listener);
	}
	public static String getComments(long topicId,int page,int pageSize,BaseVollyListener listener){
		// This uses the same path as comment(). The GET here fetches one page of comments, while
		// comment() sends a POST to add one.
		String pathS = FUNC+"/comment";
		doStringGet(null, pathS, buildMap(new String[]{"topicId","page","pageSize"},topicId,page,pageSize) , listener);
		return pathS;
	}
}
