/*
 * Collects a real name and an ID number and checks them locally. It then asks
 * AccountDeletionManager to verify the identity and, once verified, requests account deletion
 * through WAUserProxy. On success it adds DeletionApplySuccessFragment with the apply and delete
 * dates from the result. One loading indicator is shown before verification and stays up through
 * the deletion request. Every error or cancel path of either request dismisses it and shows a
 * toast.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;

public class RealNameFragment extends BaseFragment {

    private EditText nameInput;
    private EditText idNumberInput;

    /**
     * 构造函数
     */
    public RealNameFragment() {
    }

    public static RealNameFragment newInstance() {
        return new RealNameFragment();
    }

    /**
     * Checks run in this order: name, empty ID, ID format. The first failure shows its hint toast
     * and returns before any request is made.
     */
    private void submitIdentify() {
        // 判断真实姓名是否正确
        String name = nameInput.getText().toString().trim();
        // Only the length of the input is logged here, not the entered text.
        LogUtil.d(SdkConstants.sdkTag, "名字长度：" + name.length());
        // A bullet character is swapped for the middle dot before validation, so the name is both
        // checked and sent with the middle dot.
        if (name.contains("•")) {
            name = name.replace("•", "·");
            LogUtil.d(SdkConstants.sdkTag, "名字分隔符已替换");
        }
        if (!RealNameUtil.isValidName(name)) {
            showShortToast(R.string.wa_sdk_id_card_name_hint);
            return;
        }
        // 判断身份证信息
        String idNumber = idNumberInput.getText().toString().trim();
        LogUtil.d(SdkConstants.sdkTag, "身份证长度：" + idNumber.length());
        // An empty ID gets its own hint, separate from the invalid-format message below.
        if (StringUtil.isEmpty(idNumber)) {
            showShortToast(R.string.wa_sdk_id_card_number_hint);
            return;
        }
        if (!RealNameUtil.isValidIdCard(idNumber)) {
            showShortToast(R.string.wa_sdk_id_card_number_invalid);
            return;
        }
        showLoading(null, false, false, null);
        // 调用接口验证
        AccountDeletionManager.getInstance().verifyIdentity(name, idNumber, new WACallback<WAResult>() {
            @Override
            public void onError(int ecode, String emsg, WAResult object, Throwable throwable) {
                dismissLoading();
                // 所有错误码均显示统一的错误提示
                showRequestError(ecode, emsg);
            }

            @Override
            public void onCancel() {
                dismissLoading();
                showShortToast(R.string.wa_sdk_cancel);
            }

            // Loading is left showing here; the callbacks in deleteAccount dismiss it.
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                // 实名验证通过，直接进行申请
                deleteAccount();
            }
        });
    }

    private void deleteAccount() {
        WAUserProxy.requestDeleteAccount(new WACallback<WADeleteResult>() {
            @Override
            public void onSuccess(int code, String message, WADeleteResult result) {
                dismissLoading();
                // The apply and delete dates come straight from the deletion result.
                addFragment(DeletionApplySuccessFragment.newInstance(
                        result.getApplyDate(), result.getDeleteDate()
                ));
            }

            @Override
            public void onCancel() {
                dismissLoading();
                showShortToast(R.string.wa_sdk_cancel);
            }

            @Override
            public void onError(int code, String message, WADeleteResult result, Throwable e) {
                dismissLoading();
                showRequestError(code, message);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wa_sdk_fragment_identify_check, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        nameInput = root.findViewById(R.id.wa_sdk_edt_name);
        idNumberInput = root.findViewById(R.id.wa_sdk_edt_idnum);
        TextView tvClose = root.findViewById(R.id.wa_sdk_tv_cancel);
        TextView tvSubmit = root.findViewById(R.id.wa_sdk_tv_next);
        // The cancel button calls exitApp rather than only closing this fragment.
        tvClose.setOnClickListener(v -> exitApp());
        tvSubmit.setOnClickListener(v -> submitIdentify());
    }

    /**
     * 显示网络请求错误内容
     *
     * @param code Error code.
     * @param msg  Error message.
     */
    protected void showRequestError(int code, String msg) {
        // Code -402 shows the network error string. Any other code shows a long toast with the
        // code and message; for example, code 500 with message timeout gives 请求失败(500):timeout.
        switch (code) {
            // 网络不可用
            case -402:
                showLongToast(R.string.wa_sdk_network_error);
                break;
            default:
                showLongToast("请求失败(" + code + "):"+ msg);
        }
    }
}
