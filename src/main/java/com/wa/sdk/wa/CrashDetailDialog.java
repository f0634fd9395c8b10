/*
 * Shows one crash file's text in a dialog with the SDK's detail theme; the text is stored by
 * setContent and placed into the layout's text view when the dialog is created, and the close
 * button dismisses it.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text of one crash file, scrollable, with a close button.
 */
public class CrashDetailDialog extends Dialog {

    private CharSequence content = "";

    public CrashDetailDialog(Context context) {
        super(context, R.style.WADetailDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_layout_detail_dialog);
        ((TextView) findViewById(R.id.wa_sdk_tv_detail_text)).setText(content);
        findViewById(R.id.wa_sdk_detail_close).setOnClickListener(v -> dismiss());
    }

    /**
     * The text is read only in onCreate, which runs on the first show, so it must be set before
     * show; a later call leaves the shown text unchanged.
     */
    public void setContent(CharSequence content) {
        this.content = content;
    }
}
