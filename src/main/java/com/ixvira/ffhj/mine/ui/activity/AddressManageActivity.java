/*
 * Shows the user's addresses, loaded once from AddressService, and keeps the list current from
 * AddressAddActivity results instead of reloading. The is_check extra picks the mode: in choose
 * mode a row tap picks the address and closes, otherwise a row tap opens it for editing. Add, edit
 * and delete all come back through onActivityResult, which patches the list, keeps one default and
 * keeps the picked address in step. finish() returns the pick in choose mode, so each way out
 * reports it.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.AddressContant;
import com.ixvira.ffhj.model.Address;
import com.ixvira.ffhj.service.AddressService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 收货地址管理；"is_check"为false时(确认订单)点选一个地址带回"key_act_addr_checked"
 */
public class AddressManageActivity extends BaseActivity {
    /**
     * Key for both the incoming picked address and the one sent back.
     */
    private static final String KEY_ADDR_CHECKED = "key_act_addr_checked";

    @ViewInject(R.id.address_list)
    private ListView listView;

    private List<Address> addresses = new ArrayList<Address>();
    private AddressAdapter adapter = new AddressAdapter();
    private PreloadDialog preload;
    private boolean isChoose;
    /**
     * Picked address; starts as the one passed in and may be null.
     */
    private Address checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_address_manage);
        ViewUtils.inject(this);
        // Inverted: with no is_check extra the default true gives isChoose false, the manage mode.
        isChoose = !getIntent().getBooleanExtra("is_check", true);
        checked = (Address) getIntent().getSerializableExtra(KEY_ADDR_CHECKED);
        listView.setEmptyView(findViewById(R.id.address_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isChoose) {
                    // finish() packs this pick into the result.
                    checked = addresses.get(position);
                    finish();
                } else {
                    edit(position);
                }
            }
        });
        preload = new PreloadDialog(this, true);
        preload.show();
        AddressService.get(mContext.userId, new BaseVollyListener(this) {
            @Override
            public void onResponse(String s) {
                FFResponse<List<Address>> response = JSONUtils.toObject(s, new TypeReference<FFResponse<List<Address>>>() {
                });
                // Only status "success" with non-null data fills the list; any other reply shows a
                // toast. The dialog closes on both branches.
                if (response != null && "success".equals(response.status) && response.data != null) {
                    addresses.addAll(response.data);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(AddressManageActivity.this, "获取地址失败");
                }
                preload.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                // Also closed on network errors so it does not stay up.
                preload.dismiss();
            }
        });
    }

    @OnClick({R.id.go_back, R.id.address_add})
    public void onClick(View v) {
        if (v.getId() == R.id.go_back) {
            finish();
        } else {
            // Add and edit share one request code; the result code tells onActivityResult what
            // happened.
            startActivityForResult(new Intent(this, AddressAddActivity.class), AddressContant.REQ_CODE_ADD);
        }
    }

    private void edit(int position) {
        Intent intent = new Intent(this, AddressAddActivity.class);
        intent.putExtra(AddressContant.KEY_ACT_ADDRESS, addresses.get(position));
        // The position comes back with the result and indexes the set or remove.
        intent.putExtra(AddressContant.KEY_ACT_ADD_POS, position);
        startActivityForResult(intent, AddressContant.REQ_CODE_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, and results with no data such as a cancel, change nothing.
        if (requestCode != AddressContant.REQ_CODE_ADD || data == null) {
            return;
        }
        Address addr = (Address) data.getSerializableExtra(AddressContant.KEY_ACT_ADDRESS);
        int pos = data.getIntExtra(AddressContant.KEY_ACT_ADD_POS, -1);
        switch (resultCode) {
            case AddressContant.RESULT_ACT_TYPE_ADD:
                addresses.add(addr);
                break;
            case AddressContant.RESULT_ACT_TYPE_EDIT:
                addresses.set(pos, addr);
                break;
            case AddressContant.RESULT_ACT_TYPE_DEL:
                addresses.remove(pos);
                break;
            default:
                // Unknown result codes leave the list and the pick untouched.
                return;
        }
        // Keeps a single default: when the saved address is default, every other entry is cleared,
        // compared by reference. Example: A is default and B is edited to default, so B replaces
        // its slot and A drops to 0.
        if (resultCode != AddressContant.RESULT_ACT_TYPE_DEL && addr.isDefault == 1) {
            for (Address a : addresses) {
                if (a != addr) {
                    a.isDefault = 0;
                }
            }
        }
        // Matched by id, since the returned address is a new object; a deleted pick becomes null
        // and a changed one is replaced.
        if (checked != null && checked.id == addr.id) {
            checked = resultCode == AddressContant.RESULT_ACT_TYPE_DEL ? null : addr;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        if (isChoose) {
            // Set before super.finish() so the caller receives it after a row tap or the back
            // button.
            setResult(RESULT_OK, new Intent().putExtra(KEY_ADDR_CHECKED, checked));
        }
        super.finish();
    }

    private class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Address getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                // Inflated only when no recycled row is given.
                view = mLayoutInflater.inflate(R.layout.mine_address_manage_item, parent, false);
            }
            Address address = getItem(position);
            ((TextView) view.findViewById(R.id.address_item_consignee)).setText(address.consignee);
            ((TextView) view.findViewById(R.id.address_item_mobile)).setText(address.mobile);
            ((TextView) view.findViewById(R.id.address_item_detail)).setText(HjUtils.getAddress(address));
            view.findViewById(R.id.address_item_default).setVisibility(address.isDefault == 1 ? View.VISIBLE : View.GONE);
            // The edit icon opens the editor in both modes, so in choose mode a row tap picks
            // while the icon edits.
            view.findViewById(R.id.address_item_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit(position);
                }
            });
            return view;
        }
    }
}
