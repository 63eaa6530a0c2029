/*
 * Keeps favorited item ids in memory in two static sets, one for server ids of a logged-in user
 * and one for locally stored ids, and answers favorite checks against both. fillFavor loads one
 * set depending on login, and clearDBFavors can move local ids into the server set.
 */
package com.ixvira.ffhj.utils;

import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.service.CollectionService;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class FavorUtils {
	/**
	 * The first set holds server ids and the second local ids; isFavor checks their union.
	 */
	public static final HashSet<Long> commodityFavorIds = new HashSet<Long>(),dbFavorIds = new HashSet<Long>();

	public static void add(Collection<Long> ids,boolean isLogin){
		if(isLogin) commodityFavorIds.addAll(ids);
		else dbFavorIds.addAll(ids);		
	}
	
	public static boolean isFavor(long id){
		return commodityFavorIds.contains(id) || dbFavorIds.contains(id);  
	}
	
	/**
	 * With isPutInServer true, local ids are merged into the server set before the local set is
	 * emptied.
	 */
	public static void clearDBFavors(boolean isPutInServer){
		if(isPutInServer) commodityFavorIds.addAll(dbFavorIds);
		dbFavorIds.clear();
	}
	
	public static void clearServerFavors(){
		commodityFavorIds.clear();
	}
	
	/**
	 * Always removes the id from the local set, but from the server set only when logged in.
	 */
	public static void delete(long itemId,boolean isLogin){
		if(isLogin) commodityFavorIds.remove(itemId);
		dbFavorIds.remove(itemId);
	}
	
	public static void add(long itemId,boolean isLogin){
		if(isLogin) commodityFavorIds.add(itemId);
		else dbFavorIds.add(itemId);
	}
	
	public static void fillFavor(HjApplication mContext){
		// A positive userId counts as logged in; otherwise the ids from
		// CollectionService.getAllCollId go straight into the local set.
		if(mContext.userId > 0) {
			// Runs asynchronously: the server set is filled only when a response with status
			// "success" arrives, so isFavor can return false until then.
			CollectionService.getAllIds(mContext.userId,new BaseVollyListener(mContext){
				@Override
				public void onResponse(String s) {
					FFResponse<List<Long>> response = JSONUtils.toObject(s,
							new TypeReference<FFResponse<List<Long>>>() {
							});
					if (response != null && "success".equals(response.status)){
						FavorUtils.add(response.data, true);
					}
				}
			});
		}
		else add(CollectionService.getAllCollId(),false);
	}
}
