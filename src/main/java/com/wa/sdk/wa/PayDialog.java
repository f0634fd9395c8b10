/*
 * Shows the channels of one product as a grid, and a tap on a channel closes the dialog and routes
 * the pay by the channel's pay method. Native channels go to the pay component created for the
 * channel's name, while GHGP, payment center and sandbox first schedule the delayed order report.
 * A static field holds the open dialog so that opening a new one or choosing a channel closes the
 * previous one, and cancelling with back or outside touch reports onCancel to the caller's
 * callback.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.wa.pay.PayManager;

import java.util.List;

/**
 * Lets the player choose one of the product's pay channels and starts the pay of that channel.
 * At most one is open; a new one closes the one before.
 */
public class PayDialog extends Dialog {

    /**
     * The open dialog; cleared by closeCurrent, so a dialog dismissed another way stays here until
     * the next showPayDialog or pay.
     */
    private static PayDialog current;

    private final Activity activity;
    private final String productId;
    private final String extInfo;
    private final WACallback callback;

    private PayDialog(Activity activity, ProductInfo product, String extInfo, WACallback callback) {
        super(activity, R.style.WASdkPayDialogTheme);
        this.activity = activity;
        this.productId = product.getProductId();
        this.extInfo = extInfo;
        this.callback = callback;
        // The layout is set in the constructor rather than in onCreate, so the grid and its
        // adapter exist before show is called.
        setContentView(R.layout.wa_sdk_layout_pay_form);
        GridView gridView = findViewById(R.id.wa_sdk_gv_pay_form);
        gridView.setAdapter(new ChannelAdapter(product.getChannels()));
        // Only cancel reports to the callback; closeCurrent uses dismiss, which does not fire this
        // listener, so choosing a channel reports no cancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (PayDialog.this.callback != null) {
                    PayDialog.this.callback.onCancel();
                }
            }
        });
    }

    public static void showPayDialog(Activity activity, String productId, String extInfo, WACallback callback) {
        // Closes any earlier dialog first, so at most one pay dialog shows at a time.
        closeCurrent();
        current = new PayDialog(activity, PayManager.getInstance().getProduct(productId), extInfo, callback);
        current.show();
    }

    /**
     * Closes the open dialog, if any, without a callback.
     */
    public static void closeCurrent() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }

    /**
     * Native stores bill themselves; the GHGP cashier, the payment center and the sandbox leave
     * orders that the server confirms later, so they turn on the delayed order report.
     */
    private void pay(WASdkPayChannel channel) {
        // The dialog closes before the pay starts, so the chosen channel's own UI appears over the
        // game rather than over this grid.
        closeCurrent();
        // The extra info is copied onto the channel because the GHGP, payment center and sandbox
        // paths receive only the channel, not extInfo.
        channel.setExtInfo(extInfo);
        switch (channel.getPayMethod()) {
            case WAConstants.PAY_METHOD_NATIVE:
                WAIPay pay = (WAIPay) WAComponentFactory.createComponent(channel.getChannelName(), "PAY");
                // No pay component registered for this channel name: the caller gets error -102
                // naming the platform, and no report is scheduled.
                if (pay == null) {
                    if (callback != null) {
                        callback.onError(-102, "Pay api not supported for " + channel.getChannelName() + " platform", null, null);
                    }
                    return;
                }
                // The native store gets the product id rather than the channel, and reports to the
                // callback by itself.
                pay.pay(activity, productId, extInfo, callback);
                break;
            case WAConstants.PAY_METHOD_GHGP:
                ReportManager.getInstance().scheduleReport();
                ((WAIPay) WAComponentFactory.createComponent("GHGP", "PAY")).payUI(activity, channel, callback);
                break;
            case WAConstants.PAY_METHOD_WS_PAYMENT_CENTER:
                // The player pays on the payment center's page, outside the app: no callback comes.
                ReportManager.getInstance().scheduleReport();
                new PaymentCenterHelper().showPaymentCenterDialog(activity, channel);
                break;
            case WAConstants.PAY_METHOD_SANDBOX:
                ReportManager.getInstance().scheduleReport();
                SandboxPayHelper.startSandboxPay(activity, channel, extInfo, callback);
                break;
            // A pay method with no case here reports error 400 and starts nothing.
            default:
                if (callback != null) {
                    callback.onError(400, "Unknown pay method", null, null);
                }
                break;
        }
    }

    private class ChannelAdapter extends BaseAdapter {
        private final List<WASdkPayChannel> channels;

        ChannelAdapter(List<WASdkPayChannel> channels) {
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public WASdkPayChannel getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.wa_sdk_item_pay_form, parent, false);
            }
            final WASdkPayChannel channel = getItem(position);
            TextView nameView = convertView.findViewById(R.id.wa_sdk_tv_item_pay_form_name);
            // Payment center channels show a fixed string; every other channel shows the display
            // name the SDK properties map to its channel name.
            if (WAConstants.PAY_METHOD_WS_PAYMENT_CENTER == channel.getPayMethod()) {
                nameView.setText(R.string.wa_sdk_payment_center);
            } else {
                nameView.setText(WASdkProperties.getInstance().getChannelDisplayName(channel.getChannelName()));
            }
            // The listener is set again on each bind so that a recycled row pays for the channel
            // now at its position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay(channel);
                }
            });
            return convertView;
        }
    }
}
