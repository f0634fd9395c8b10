package com.wa.sdk.wa.user.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * The game review dialog. Its result code tells WASdkUser what the player chose: 2 review, 1
 * feedback (customer service opens on the game-review entrance of the online config), 0 no thanks;
 * the back key also gives 0.
 */
public class GameReviewDialogActivity extends Activity {

    /**
     * The result codes; 0 equals RESULT_CANCELED, which the back key also gives.
     */
    static final int RESULT_REJECT = 0;
    static final int RESULT_AI_HELP = 1;
    static final int RESULT_REVIEW = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_game_review);
        findViewById(R.id.wa_sdk_btn_review).setOnClickListener(v -> close(RESULT_REVIEW));
        findViewById(R.id.wa_sdk_btn_aihelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
                // An empty entrance id is sent when the online parameters are not loaded.
                WACscProxy.openAiHelpV2(null == parameter ? "" : parameter.getKefuGameReviewEntranceId());
                // Customer service is opened before the dialog closes.
                close(RESULT_AI_HELP);
            }
        });
        findViewById(R.id.wa_sdk_btn_reject).setOnClickListener(v -> close(RESULT_REJECT));
    }

    private void close(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
