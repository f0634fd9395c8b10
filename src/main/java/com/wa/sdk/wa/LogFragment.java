/*
 * Shows a live log list of one of two kinds, chosen by the "type" argument. Type 1 refreshes on
 * `showError`, and type 2 refreshes on `showInfo` and also shows the only-CP-event toggle. The
 * observer is registered with `WALogcat` in `onCreate` and removed in `onDestroy`, so it outlives
 * individual views, and the adapter is kept across view recreation. The toggles write their flags
 * to the `WALogcat` singleton, and the clear button empties the store matching the type.
 * Long-pressing a row copies its text to the clipboard.
 */
package com.wa.sdk.wa;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.wa.sdk.wa.common.logcat.WALogcat;

public class LogFragment extends BaseFragment {
    private ListView logListView;
    private Button clearButton;
    private ToggleButton autoScrollToggle;
    private ToggleButton onlyCpEventToggle;
    private LogListAdapter logAdapter;

    /**
     * Defaults to 1 unless the arguments give a "type" value.
     */
    private int logType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            logType = args.getInt("type", 1);
        }
        // The observer is registered here and removed in `onDestroy`, so it lives for the whole
        // fragment, not just its view.
        WALogcat.getInstance().addLogObserver(logListener);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_log, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WALogcat.getInstance().removeLogObserver(logListener);
    }

    private void bindViews(View view) {
        logListView = view.findViewById(R.id.wa_sdk_lv_log);
        // The adapter is created once and reused when the view is rebuilt, so the list contents
        // survive.
        if (logAdapter == null) {
            logAdapter = new LogListAdapter(getActivity(), logType);
        }
        logListView.setAdapter(logAdapter);
        logListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView parent, final View view, final int position, final long id) {
                // Only `TextView` rows are copied, but every long press is consumed.
                if (view instanceof TextView) {
                    CharSequence text = ((TextView) view).getText();
                    Context context = view.getContext();
                    ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    manager.setPrimaryClip(ClipData.newPlainText("text", text));
                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        autoScrollToggle = view.findViewById(R.id.wa_sdk_tbtn_log_auto_scroll);
        onlyCpEventToggle = view.findViewById(R.id.wa_sdk_tbtn_log_only_cp_event);
        clearButton = view.findViewById(R.id.wa_sdk_btn_log_clear);

        // Each type restores its own auto-scroll flag; only type 2 shows the only-CP-event toggle,
        // and other values leave the toggles unconfigured.
        switch (logType) {
            case 1:
                onlyCpEventToggle.setVisibility(View.GONE);
                autoScrollToggle.setChecked(WALogcat.getInstance().isLogAutoScroll());
                if (WALogcat.getInstance().isLogAutoScroll()) {
                    // Selecting the position equal to the item count jumps to the end of the list.
                    logListView.setSelection(logAdapter.getCount());
                }
                logListView.setDividerHeight(1);
                break;
            case 2:
                onlyCpEventToggle.setVisibility(View.VISIBLE);
                onlyCpEventToggle.setChecked(WALogcat.getInstance().isOnlyCpEvent());
                autoScrollToggle.setChecked(WALogcat.getInstance().isEventAutoScroll());
                if (WALogcat.getInstance().isEventAutoScroll()) {
                    logListView.setSelection(logAdapter.getCount());
                }
                logListView.setDividerHeight(1);
                break;
            default:
                break;
        }

        autoScrollToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Auto-scroll is stored separately for each type, so switching on one type does
                // not affect the other.
                switch (logType) {
                    case 1:
                        WALogcat.getInstance().setLogAutoScroll(isChecked);
                        break;
                    case 2:
                        WALogcat.getInstance().setEventAutoScroll(isChecked);
                        break;
                    default:
                        break;
                }
                if (isChecked) {
                    logListView.setSelection(logAdapter.getCount());
                }
            }
        });

        // After the flag changes, the list is redrawn so the adapter can apply it.
        onlyCpEventToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            WALogcat.getInstance().setOnlyCpEvent(isChecked);
            logAdapter.notifyDataSetChanged();
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the store for this fragment's type is cleared.
                switch (logType) {
                    case 1:
                        WALogcat.getInstance().clearLogs();
                        break;
                    case 2:
                        WALogcat.getInstance().clearEventLogs();
                        break;
                    default:
                        break;
                }
                // The refresh is posted to the UI thread after the store is cleared.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (logAdapter != null) {
                            logAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each type reacts to only one callback: type 2 to `showInfo`, type 1 to `showError`. The
     * update runs on the UI thread and scrolls to the end when that type's auto-scroll flag is
     * set.
     */
    private TipView logListener = new TipView() {
        @Override
        public void showInfo(CharSequence text) {
            if (2 == logType && logAdapter != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logAdapter.notifyDataSetChanged();
                        if (WALogcat.getInstance().isEventAutoScroll()) {
                            logListView.setSelection(logAdapter.getCount());
                        }
                    }
                });
            }
        }

        @Override
        public void showError(CharSequence text) {
            if (1 == logType && logAdapter != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logAdapter.notifyDataSetChanged();
                        if (WALogcat.getInstance().isLogAutoScroll()) {
                            logListView.setSelection(logAdapter.getCount());
                        }
                    }
                });
            }
        }
    };
}
