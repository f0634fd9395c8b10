/*
 * Presents a notice with a character ID and a UID, each copyable to the clipboard, plus a loading
 * state that replaces the content. The constructor inflates the layout, sizes the window, then
 * looks up the views and sets this dialog as their click listener, so every other method can
 * assume the view fields are set. Callers fill in text with setNoticeContent and switch between
 * showLoading and showContent. They can also register a DismissCallback, which fires on dismiss.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class UserNoticeDialog extends Dialog implements View.OnClickListener {

    private View contentLayout = null;
    private ImageButton closeButton = null;
    private TextView contentText = null;
    private TextView characterIdText = null;
    private Button copyCharacterIdButton = null;
    private TextView uidText = null;
    private Button copyUidButton = null;
    private View loadingLayout = null;

    private DismissCallback dismissCallback = null;

    public UserNoticeDialog(Context context) {
        super(context, R.style.WASdkWaUiDialogTheme);
        setupWindow();
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        copyCharacterIdButton.setOnClickListener(this);
        copyUidButton.setOnClickListener(this);
    }

    private void findViews() {
        contentLayout = findViewById(R.id.ll_content);
        closeButton = (ImageButton) findViewById(R.id.ibtn_close);
        contentText = (TextView) findViewById(R.id.tv_content);
        characterIdText = (TextView) findViewById(R.id.tv_character_id);
        copyCharacterIdButton = (Button) findViewById(R.id.btn_copy_character_id);
        uidText = (TextView) findViewById(R.id.tv_uid);
        copyUidButton = (Button) findViewById(R.id.btn_copy_uid);
        loadingLayout = findViewById(R.id.ll_loading);
    }

    private void setupWindow() {

        // Must come first, since findViewById in findViews finds views only after this layout is
        // set.
        setContentView(R.layout.wa_sdk_layout_user_notice_dialog);

        Resources resources = getContext().getResources();
        float screenWidth = resources.getDisplayMetrics().widthPixels;
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (isPortrait) {
            // Example: a screen 1080 px wide in portrait gives a 972 px dialog; a 2340 px
            // landscape width gives 1404 px. The height follows the content.
            params.width = (int) (screenWidth * 0.9f);
        } else {
            params.width = (int) (screenWidth * 0.6f);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);

        findViews();
        setListeners();
    }

    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        // The callback runs after the dialog is dismissed, both for close-button taps and for
        // direct dismiss calls.
        super.dismiss();
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_copy_character_id) {
            copyToClipboard(characterIdText.getText().toString());
        } else if (v.getId() == R.id.btn_copy_uid) {
            copyToClipboard(uidText.getText().toString());
        }
    }

    public void setNoticeContent(String content, String characterId, String uid) {
        // Null or empty content hides the text view. Both IDs are set either way, so a copy takes
        // whatever was last passed.
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }
        characterIdText.setText(characterId);
        uidText.setText(uid);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    private void copyToClipboard(String content) {
        // Copies the text as currently displayed, under the clip label "text".
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("text", content);
        manager.setPrimaryClip(data);
        // The toast text is looked up by resource name at runtime, in the app's own package,
        // instead of through R.
        Toast.makeText(getContext(), getStringIdentifier("wa_sdk_copied", "string"), Toast.LENGTH_SHORT).show();
    }

    private int getStringIdentifier(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
