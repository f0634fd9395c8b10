/*
 * Wraps the success panel in a dialog's layout, toggling its visibility and wiring its go-to-login
 * button to close the whole dialog.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

class BindSuccessPage extends BaseUiHelper {

    private View successLayout;

    public BindSuccessPage(Dialog dialog) {
        super(dialog, null);
        initViews();
    }

    private void initViews() {
        successLayout = dialog.findViewById(R.id.wa_layout_page_success);

        Button btnGoToLogin = dialog.findViewById(R.id.wa_btn_go_to_login);
        // Dismissing is all the button does, so any follow-up must come from the dialog's own
        // dismiss handling.
        btnGoToLogin.setOnClickListener(v -> dialog.dismiss());
    }

    public void setSuccessVisible(boolean visible) {
        successLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onComplete() {

    }
}
