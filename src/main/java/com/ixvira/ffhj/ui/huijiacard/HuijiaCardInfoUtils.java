/*
 * Fetches the current user's card as soon as an instance is constructed and passes the outcome to
 * one of two abstract callbacks that a subclass supplies. A successful reply whose card has a
 * non-null cardNum goes to goHasCard; any other successful reply goes to goNoCard. A network
 * error, an "error" status or an unparsable reply only shows a toast and dismisses the dialog, and
 * neither callback runs. The dialog passed in is only ever dismissed here, so the caller must show
 * it beforehand if it wants one.
 */
package com.ixvira.ffhj.ui.huijiacard;

import com.android.volley.VolleyError;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.model.HuiJIaCard;
import com.ixvira.ffhj.service.HuijiaCardService;
import com.ixvira.ffhj.ui.PreloadDialog;

import org.codehaus.jackson.type.TypeReference;

abstract public class HuijiaCardInfoUtils {

    /**
     * Construction itself sends the request using the application's userId.
     */
    public HuijiaCardInfoUtils(HjApplication mContext, PreloadDialog dialog) {
        BaseVollyListener hjCardListener = getListener(mContext, dialog);
        HuijiaCardService.getCard(mContext.userId, hjCardListener);
    }

    private BaseVollyListener getListener(final HjApplication mContext, final PreloadDialog dialog) {
        BaseVollyListener hjCardListener = new BaseVollyListener(mContext) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                ToastUtils.showShortToast(mContext, "获得惠家卡信息出错, " + err);
                closeDialog(dialog);
            }

            @Override
            public void onResponse(String s) {
                FFResponse<HuiJIaCard> response = JSONUtils
                    .toObject(s, new TypeReference<FFResponse<HuiJIaCard>>() {
                    });
                if (response != null) {
                    if ("error".equals(response.status)) {
                        closeDialog(dialog);
                        ToastUtils.showShortToast(mContext, "获得惠家卡信息出错：, " + response.error + "，暂时不能购买");
                    } else {
                        HuiJIaCard hjCardData = response.data;
                        // A card object with a null cardNum counts as having no card.
                        if (hjCardData != null && hjCardData.cardNum != null) {
                            closeDialog(dialog);
                            goHasCard(hjCardData);
                        } else {
                            closeDialog(dialog);
                            goNoCard();
                        }
                    }
                } else {
                    closeDialog(dialog);
                    ToastUtils.showShortToast(mContext, "惠家卡状态查询出错，暂时不能购买");
                }
            }
        };
        return hjCardListener;
    }

    /**
     * Safe to call with a null dialog or one already hidden; it only dismisses a dialog that is
     * showing.
     */
    private void closeDialog(PreloadDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Called after a successful reply that carries a card number; the dialog is already dismissed.
     */
    abstract public void goHasCard(HuiJIaCard cardData);

    /**
     * Called when the reply succeeds but holds no card or no card number.
     */
    abstract public void goNoCard();

}
