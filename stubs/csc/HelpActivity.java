package csc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.quaririo.loapbrg.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chat screen of the customer-service module: the entrance it was opened on, the
 * user's conversation with the help desk (showing it marks the agents' messages read), and a field
 * to send a question.
 */
public class HelpActivity extends Activity {
    static final String EXTRA_ENTRANCE = "entrance";

    private TextView conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csc_activity_help);
        final String entrance = getIntent().getStringExtra(EXTRA_ENTRANCE);
        ((TextView) findViewById(R.id.csc_entrance)).setText(getString(R.string.csc_entrance, entrance));
        conversation = findViewById(R.id.csc_conversation);
        final EditText question = findViewById(R.id.csc_question);
        findViewById(R.id.csc_send).setOnClickListener(v -> {
            final String text = question.getText().toString();
            question.setText("");
            Map<String, String> fields = new HashMap<>();
            fields.put("entrance", entrance);
            fields.put("text", text);
            request("/csc/send.do", fields, json -> conversation.append(getString(R.string.csc_you, text) + "\n"));
        });
        findViewById(R.id.csc_close).setOnClickListener(v -> finish());
        request("/csc/messages.do", null, json -> {
            JSONArray messages = json.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                conversation.append(getString(message.getBoolean("fromAgent") ? R.string.csc_agent : R.string.csc_you,
                        message.getString("text")) + "\n");
            }
        });
    }

    private interface Answer {
        void show(JSONObject json) throws Exception;
    }

    /** Posts off the main thread; a good answer is shown on it, an error as its message. */
    private void request(final String path, final Map<String, String> fields, final Answer answer) {
        new Thread(() -> {
            try {
                final JSONObject json = HelpDesk.post(path, fields);
                runOnUiThread(() -> {
                    try {
                        if (json.optInt("code") == 200) {
                            answer.show(json);
                        } else {
                            conversation.append(json.optString("msg") + "\n");
                        }
                    } catch (Exception e) {
                        conversation.append(e + "\n");
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> conversation.append(e + "\n"));
            }
        }).start();
    }
}
