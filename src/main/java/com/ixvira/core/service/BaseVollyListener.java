package com.ixvira.core.service;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvira.core.R;
import com.ixvira.core.utils.ToastUtils;

import java.util.Map;

/**
 * The base listener that shows an error toast and resets the loading status
 * when a request error occurs.
 * 
 */
public abstract class BaseVollyListener implements Response.Listener<String>,
		Response.ErrorListener {

	/**
	 * Only ever set to false here, so subclasses must set it to true on success.
	 */
	protected boolean loadSuccess;
	protected Context context;
	protected ILoadingStatus loadingStatus;
	/**
	 * Filled only by MyStringRequest. Other request types leave it unchanged.
	 */
	public Map<String, String> responseHeaders;

	public BaseVollyListener() {
	}

	public BaseVollyListener(Context context) {
		this(context, null);
	}

	public BaseVollyListener(Context context, ILoadingStatus loadingStatus) {
		this.context = context;
		this.loadingStatus = loadingStatus;
	}

	public boolean isLoadSuccess() {
		return loadSuccess;
	}

	/**
	 * Set whether load success.
	 * 
	 * @param loadSuccess
	 *            whether the load succeeded
	 */
	public void setLoadSuccess(boolean loadSuccess) {
		this.loadSuccess = loadSuccess;
	}

	/**
	 * The toast needs a context. The loading flag is cleared whether or not a context is set.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		loadSuccess = false;
		if (context != null)
			ToastUtils.showShortToast(context, R.string.request_error);
		if (loadingStatus != null)
			loadingStatus.setLoading(false);
	}

	public interface ILoadingStatus {
		public void setLoading(boolean loading);

		public boolean isLoading();
	}
}
