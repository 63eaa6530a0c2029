/*
 * Lets the user create a delivery address, edit one passed in through the intent, or delete it.
 * init reads the optional Address and list position from the extras. It also builds two Volley
 * listeners, one for saves and one for deletes. Each listener parses the reply as an FFResponse;
 * on "success", goBackToList hands the address and position back through setResult and finishes.
 * The inner CitiesDialog loads a province/city/district tree from the city.json asset into three
 * chained wheels, and its confirm button writes the choice into the shared adress. The
 * isConnecting flag and the preload dialog are shared by the click handler and both listeners.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.StreamUtils;
import com.ixvira.core.utils.StringUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.AddressContant;
import com.ixvira.ffhj.model.Address;
import com.ixvira.ffhj.service.AddressService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AddressAddActivity
 * @Description: 添加收货地址
 * 
 */

public class AddressAddActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.et_add_adress_name)
	private EditText nameEditText;
	
	@ViewInject(R.id.et_add_adress_phone)
	private EditText phoneEditText;
	
	@ViewInject(R.id.et_add_adress_postcode)
	private EditText postEditText;
	
	@ViewInject(R.id.cb_default)
	private CheckBox defaultCheck;
	
	@ViewInject(R.id.et_add_adress_stre)
	private EditText strEditText;
	
	@ViewInject(R.id.tv_add_adress_area)
	private TextView areaText;
	
	@ViewInject(R.id.title_text)
	private TextView titleText;

	/**
	 * Created on the first area tap and then reused, so city.json is parsed at most once per
	 * activity instance.
	 */
	private CitiesDialog cityDialog;

	/**
	 * Set when a save request is sent and cleared by closePreload in both listeners, so a second
	 * save tap is refused while a request is in flight.
	 */
	private boolean isConnecting = false;
	private PreloadDialog preload;
	private BaseVollyListener editListener;
	private BaseVollyListener delListener;
	/**
	 * The address being built or edited; checkAndSetAdress writes its text fields and the dialog
	 * writes its region fields. An id above 0 selects update over create.
	 */
	private Address adress;
	private AddressAddActivity mActivity;
	/**
	 * Index of the address in the caller's list, or -1 when none was given; it is only sent back
	 * when it is 0 or more.
	 */
	private int position = -1;
	
	private static final String pageName = "address_edit";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_address_add);
		// Injection must happen before init, because init writes into the injected views.
		ViewUtils.inject(this);
		mActivity = this;
		
		preload = new PreloadDialog(this,false);
        preload.setCancelable(false);
		init();
	}

	private void init() {
		// Three cases: no extras gives a new address with the title unchanged; an address extra
		// gives edit mode; extras without an address give a new address titled as an add.
		Bundle b = getIntent().getExtras();
		if(b!=null){
			adress = (Address) b.get("key_act_address");
			if(adress!=null){
				position = b.getInt("key_act_add_pos", -1);
				nameEditText.setText(adress.consignee);
				phoneEditText.setText(adress.mobile);
				postEditText.setText(adress.zipcode);
				areaText.setText(adress.province+adress.city+adress.district);
				if(adress.isDefault==1){
					defaultCheck.setChecked(true);
				}
				strEditText.setText(adress.address);
				titleText.setText("编辑地址");
			}else{
				adress = new Address();
				adress.userId = mContext.userId;
				titleText.setText("添加地址");
			}
		}else{
			adress = new Address();
			adress.userId = mContext.userId;
		}
		// Ids below 1 are treated as unsaved, so there is nothing to delete and the button is
		// hidden.
		if(adress.id < 1){
			findViewById(R.id.bt_del_address).setVisibility(View.GONE);
		}
		// One listener serves both create and update. It picks the handler by adress.id when the
		// reply arrives, which still matches the request because adress is only replaced after a
		// successful create.
		editListener = new BaseVollyListener(mContext){
			
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				closePreload();
			}

			@Override
			public void onResponse(String ret) {
				// An empty body counts as failure. closePreload runs on every path, so the spinner
				// and isConnecting are always reset.
				if(TextUtils.isEmpty(ret)){
					ToastUtils.showShortToast(mContext, "保存地址失败");
				}else {
					if(adress.id > 0){
						handleUpdateResponse(ret);
					}else{
						handleCreateResponse(ret);
					}
				}
				closePreload();
			}
			
		};
		
		delListener = new BaseVollyListener(mContext){
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				closePreload();
			}
			
			@Override
			public void onResponse(String ret) {
				if(TextUtils.isEmpty(ret)){
					ToastUtils.showShortToast(mContext, "删除地址失败");
				}else{
					handleDelResponse(ret);
				}
				closePreload();
					
			}
		};
	}
	
	private void closePreload(){
		preload.cancel();
        isConnecting = false;
	}
	/**
	 * The update payload is read as a plain Object; only status and error are used, and a reply
	 * that fails to parse counts as failure.
	 */
	protected void handleUpdateResponse(String ret) {
		TypeReference<FFResponse<Object>> typeOfT = new TypeReference<FFResponse<Object>>() {
		};
		FFResponse<Object> fret = JSONUtils.toObject(ret, typeOfT);
		if (fret == null) {
			ToastUtils.showShortToast(mContext, "保存地址失败");
		} else if ("success".equals(fret.status)) {
			ToastUtils.showShortToast(mContext, "编辑地址保存成功");
			goBackToList(AddressContant.RESULT_ACT_TYPE_EDIT);
			
		} else {
			ToastUtils.showShortToast(mContext, "保存地址失败, " + fret.error);
		}
		
	}


	private void handleCreateResponse(String ret) {
		TypeReference<FFResponse<Address>> typeOfT = new TypeReference<FFResponse<Address>>() {
		};
		FFResponse<Address> fret = JSONUtils.toObject(ret, typeOfT);
		if (fret == null) {
			ToastUtils.showShortToast(mContext, "保存地址失败");
		} else if ("success".equals(fret.status)) {
			// Replaces the local address with the one the server returned, so the caller receives
			// the record with its assigned id.
			adress = fret.data;
			ToastUtils.showShortToast(mContext, "新建地址保存成功");
			goBackToList(AddressContant.RESULT_ACT_TYPE_ADD);
			
		} else {
			ToastUtils.showShortToast(mContext, "保存地址失败, " + fret.error);
		}
		
	}

	protected void handleDelResponse(String ret) {
		TypeReference<FFResponse<Object>> typeOfT = new TypeReference<FFResponse<Object>>() {
		};
		FFResponse<Object> fret = JSONUtils.toObject(ret, typeOfT);
		if (fret == null) {
			ToastUtils.showShortToast(mContext, "删除地址失败");
		} else if ("success".equals(fret.status)) {
			ToastUtils.showShortToast(mContext, "删除成功");
			goBackToList(AddressContant.RESULT_ACT_TYPE_DEL);
		} else {
			ToastUtils.showShortToast(mContext, "删除地址失败, " + fret.error);
		}
		
	}
	/**
	 * The result code carries the operation type (add, edit or delete) rather than RESULT_OK, so
	 * the caller can tell which change to apply to its list.
	 */
	private void goBackToList(int resultActType){
		 Intent i = new Intent();
		 i.putExtra("key_act_address", adress);
		 if(position >= 0)
			 i.putExtra("key_act_add_pos", position);
		 setResult(resultActType,i);
		 finish();
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.address_back_icon:
			setResult(RESULT_CANCELED);
			closeActivity();
			break;
		case R.id.ll_add_address_sel_area:
			if (null == cityDialog) {
				cityDialog = new CitiesDialog(this);
			}
			cityDialog.show();
			break;
		case R.id.bt_confirm_address:
			// A tap during a request only shows a "network slow" toast instead of sending again.
			if (!isConnecting) {
				// Validation also copies the fields into adress. If it fails, nothing is sent and
				// isConnecting stays false.
				if (checkAndSetAdress()) {
					preload.show();
	                isConnecting = true;
	                if(adress.id > 0){
	                	AddressService.update(adress, mContext.sid,editListener);
	                }else {
	                	AddressService.create(adress, editListener);
					}
				}
			} else {
				ToastUtils.showLongToast(this, "网络慢，请稍等");
			}
			break;
		case R.id.bt_del_address:
			// delListener closes the preload on success, on failure and on network error.
			preload.show();
			AddressService.remove(adress.id, mContext.userId, delListener);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is handled like the back icon: RESULT_CANCELED, then finish. Returning true
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			closeActivity();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Puts "市" between city and district, unlike the label built in init. An empty province shows
	 * the "请选择" placeholder, which checkAndSetAdress then rejects.
	 */
	private void changeCityShow() {
		if (!TextUtils.isEmpty(adress.province)) {
			areaText.setText(adress.province + adress.city + "市"
					+ adress.district);
		} else {
			areaText.setText("请选择");
		}
	}

	/**
	 * Checks name, phone, street, area label and zip code in that order. The first failure shows a
	 * toast and returns false with adress untouched. Province, city and district are not set here;
	 * they come from the dialog's confirm.
	 */
	private boolean checkAndSetAdress() {
		boolean ret = false;
		String name = nameEditText.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(mContext, "请填写收货人姓名", Toast.LENGTH_SHORT);
			return ret;
		}
		String phone = phoneEditText.getText().toString();
		if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(mContext, "请填写正确的电话号码", Toast.LENGTH_SHORT);
			return ret;
		}
		String str = strEditText.getText().toString();
		if (TextUtils.isEmpty(str)) {
			ToastUtils.show(mContext, "请填写详细的收货地址", Toast.LENGTH_SHORT);
			return ret;
		}
		String area = areaText.getText().toString();
		// Only the placeholder text is rejected, so in edit mode the label filled from the
		// existing address passes.
		if ("请选择".equals(area)) {
			ToastUtils.show(mContext, "请填写区域信息", Toast.LENGTH_SHORT);
			return ret;
		}
		String post = postEditText.getText().toString();
		if (!StringUtils.isZipcode(post)) {
			ToastUtils.show(mContext, "请填写正确的邮政编码", Toast.LENGTH_SHORT);
			return ret;
		}
		adress.consignee = name;
		adress.mobile = phone;
		adress.address = str;
		adress.zipcode = post;
		
		// The checkbox maps to 1 or 0.
		if(defaultCheck.isChecked())
			adress.isDefault = 1;
		else{
			adress.isDefault = 0;
		}
		return true;
	}

	/**
	 * 地区选择
	 * 
	 */
	class CitiesDialog extends Dialog implements OnWheelChangedListener {

		@ViewInject(R.id.id_province)
		private WheelView mProvince;
		
		@ViewInject(R.id.id_city)
		private WheelView mCity;
		
		@ViewInject(R.id.id_area)
		private WheelView mArea;

		/**
		 * Province names are kept in file order. Cities are keyed by province name and areas by
		 * city name, so a later city with the same name replaces an earlier city's area list.
		 */
		private String[] mProvinceDatas;
		private HashMap<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
		private HashMap<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();

		/**
		 * Holds the parsed asset only until initDatas has copied it into the arrays and maps.
		 */
		private JSONArray mJsonObj;

		private String mCurrentProviceName;
		private String mCurrentCityName;
		private String mCurrentAreaName = "";

		/**
		 * Order matters: load the JSON, inject the wheels, build the tables, fill the province
		 * wheel, then cascade through updateCities, which also updates the areas.
		 */
		public CitiesDialog(Activity context) {
			super(context, R.style.city_dialog);
			setContentView(R.layout.dialog_citys);
			Window window = getWindow();
			window.setGravity(Gravity.CENTER);

			WindowManager.LayoutParams lp = window.getAttributes();
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

			// Example: a display 1080 pixels wide gives 1080 * 0.95 = 1026.0, cast to 1026.
			lp.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
			window.setAttributes(lp);
			initJsonData();
			// Injects against the dialog's decor view so the wheels exist before setWheelView uses
			// them.
			ViewUtils.inject(this,window.getDecorView()); 
			initDatas();
			setWheelView(mProvince,mProvinceDatas);
			mProvince.addChangingListener(this);
			mCity.addChangingListener(this);
			mArea.addChangingListener(this);
			
			mProvince.setVisibleItems(5);
			mCity.setVisibleItems(5);
			mArea.setVisibleItems(5);
			updateCities();
			updateAreas();
		}

		@OnClick(R.id.bt_dialog_confirm)
		public void onConfirmClick(View view) {
			// Copies whatever the three wheels currently show, including an empty area name, into
			// the shared address.
			adress.province = mCurrentProviceName;
			adress.city = mCurrentCityName;
			adress.district = mCurrentAreaName;
			changeCityShow();
			this.dismiss();

		}

		/**
		 * 根据当前的市，更新区WheelView的信息
		 */
		private void updateAreas() {
			// The city index is looked up in the current province's array. A city with no area
			// list gets a single blank row, so mCurrentAreaName becomes "".
			int pCurrent = mCity.getCurrentItem();
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
			String[] areas = mAreaDatasMap.get(mCurrentCityName);

			if (areas == null) {
				areas = new String[] { "" };
			}
			setWheelView(mArea,areas);
			mArea.setCurrentItem(0);
			mCurrentAreaName = areas[0];
		}

		/**
		 * 根据当前的省，更新市WheelView的信息
		 */
		private void updateCities() {
			// A province missing from the map gets a single blank city. The city wheel is reset to
			// row 0 before updateAreas, so the area lookup uses the first city.
			int pCurrent = mProvince.getCurrentItem();
			mCurrentProviceName = mProvinceDatas[pCurrent];
			String[] cities = mCitisDatasMap.get(mCurrentProviceName);
			if (cities == null) {
				cities = new String[] { "" };
			}
			
			setWheelView(mCity,cities);
			mCity.setCurrentItem(0);
			updateAreas();

		}
		
		/**
		 * 解析整个Json对象，完成后释放Json对象的内存
		 */
		private void initDatas() {
			try {
				// Expects an array of objects with a name under "p" and cities under "c". Each
				// city has a name under "n" and optional areas under "a", each area named under
				// "s".
				mProvinceDatas = new String[mJsonObj.length()];
				for (int i = 0; i < mProvinceDatas.length; i++) {
					// 遍历所有省的数据
					JSONObject jsonP = mJsonObj.getJSONObject(i);
					String province = jsonP.getString("p");
					mProvinceDatas[i] = province;
					
					JSONArray jsonCs = null;
					try {
						/**
						 * Throws JSONException if the mapping doesn't exist or
						 * is not a JSONArray.
						 */
						jsonCs = jsonP.getJSONArray("c");
					} catch (Exception e1) {
						// Skipping here leaves the province without a map entry, and updateCities
						// then shows one blank city.
						continue;
					}
					String[] mCitiesDatas = new String[jsonCs.length()];
					for (int j = 0; j < mCitiesDatas.length; j++) {
						// 遍历省下面的所有市的数据
						JSONObject jsonCity = jsonCs.getJSONObject(j);
						String city = jsonCity.getString("n");
						mCitiesDatas[j] = city;
						JSONArray jsonAreas = null;
						try {
							/**
							 * Throws JSONException if the mapping doesn't exist
							 * or is not a JSONArray.
							 */
							jsonAreas = jsonCity.getJSONArray("a");
						} catch (Exception e) {
							continue;
						}
						String[] mAreasDatas = new String[jsonAreas.length()];
						for (int k = 0; k < mAreasDatas.length; k++) {
							String area = jsonAreas.getJSONObject(k).getString(
									"s");
							mAreasDatas[k] = area;
						}
						mAreaDatasMap.put(city, mAreasDatas);
					}

					mCitisDatasMap.put(province, mCitiesDatas);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mJsonObj = null;
		}

		private void initJsonData() {
			InputStream is = null;
			InputStreamReader isr = null;
			BufferedReader in = null;
			try {
				StringBuffer sb = new StringBuffer();
				is = getAssets().open("city.json");
				isr = new InputStreamReader(is, "UTF-8");
				in = new BufferedReader(isr);
				char[] buffer = new char[1024];
				int length = 0;
				while ((length = in.read(buffer)) != -1) {
					sb.append(buffer, 0, length);
				}
				is.close();
				mJsonObj = new JSONArray(sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in the finally block whether or not the read succeeded.
				StreamUtils.close(is);
				StreamUtils.close(isr);
				StreamUtils.close(in);
			}

		}

		/**
		 * A province change cascades to cities and areas, and a city change to areas. An area
		 * change only reads the new name. Then the moved wheel's adapter is told which row to
		 * highlight.
		 */
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// 更新省、市、区
			if (wheel == mProvince) {
				updateCities();
			} else if (wheel == mCity) {
				updateAreas();
			} else if (wheel == mArea) {
				mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
			}
			changeAdapter(wheel,newValue);
		}

		@Override
		public void show() {
			super.show();
		}

	}

	/**
	 * Assumes the wheel's adapter is a MyWheelAdapter, as setWheelView installs. Setting the index
	 * and notifying makes getItem restyle the rows.
	 */
	private void changeAdapter(WheelView wheelView, int newValue) {
		MyWheelAdapter adapter = (MyWheelAdapter) wheelView.getViewAdapter();
		adapter.setCurrenItem(newValue);
	}
	/**
	 * A fresh adapter starts with row 0 highlighted, matching the setCurrentItem(0) calls that
	 * follow a reload.
	 */
	private void setWheelView(WheelView wheelView, String[] items) {
		wheelView.setViewAdapter(new MyWheelAdapter<String>(mContext,items));
		wheelView.setShadowColor(0xaaaaaa, 0xaaaaaa, 0xaaaaaa);
		wheelView.setWheelBackground(R.color.white);
		wheelView.setWheelForeground(R.mipmap.im_dialog_fore);
	}
	/**
	 * Extends ArrayWheelAdapter to draw the highlighted row larger and darker than the rest.
	 */
	public class MyWheelAdapter<T> extends ArrayWheelAdapter{
		int currenItem;
		public MyWheelAdapter(Context context, Object[] items) {
			super(context, items);
		}
		public void setCurrenItem(int currentItem) {
			this.currenItem = currentItem;
			notifyDataChangedEvent();
		}
		@Override
		public View getItem(int index, View view, ViewGroup parent) {
			View con = null;
			// An index outside the items returns null instead of a view.
			if (index>=0 && index<getItemsCount()) {
				View item = view;
				// Reuses the recycled view when the wheel supplies one, and inflates a new row
				// otherwise.
				if (item==null) {
					item = inflater.inflate(R.layout.citidialog_item, parent, false);
				}
				TextView textView = (TextView) item.findViewById(R.id.citydialog_text);
				if (textView!=null) {
					CharSequence text = getItemText(index);
					if (text==null) {
						text = "";
					}
					textView.setText(text);
					// The highlighted row is black at size 20 and every other row is gray at size
					// 15.
					if (index!=currenItem) {
						textView.setTextColor(getResources().getColor(R.color.gray));
						textView.setTextSize(15);
					}else{
						textView.setTextColor(getResources().getColor(R.color.black));
						textView.setTextSize(20);
					}
				}
				con = item;
			}
			return con;
		}
	}
}
