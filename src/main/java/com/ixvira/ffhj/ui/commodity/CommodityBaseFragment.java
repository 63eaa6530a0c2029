/*
 * Base for the commodity detail fragments: reads the CommodityDetail from the arguments in
 * onCreate, then, once the host exists, caches it as a CommodityActivity along with the
 * application context and calls the subclass init hook.
 */
package com.ixvira.ffhj.ui.commodity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.model.CommodityDetail;

public abstract  class CommodityBaseFragment extends Fragment{
    protected CommodityDetail detailInfo;
    public static final String ARG_COMMODITY_INFO = "commodity_info";
    protected HjApplication mContext;
    protected CommodityActivity mainActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if(args!=null){
            detailInfo = (CommodityDetail)args.get(ARG_COMMODITY_INFO);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws unless the host is a CommodityActivity.
        mainActivity = (CommodityActivity) this.getActivity();
        mContext = (HjApplication)mainActivity.getApplicationContext();
        init();
    }

    /**
     * Called from onActivityCreated, so mainActivity and mContext are set; detailInfo stays null
     * when no arguments were given.
     */
    public abstract  void init();
}
