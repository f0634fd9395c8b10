/*
 * Backs a list of log files, one plain text row per file showing its name and byte size; files are
 * only appended or cleared all at once, and every change refreshes the list.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists log files by name and size.
 */
public class LogFileAdapter extends BaseAdapter {

    private final Context context;
    private final List<File> files = new ArrayList<>();

    public LogFileAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without removing duplicates, so adding the same file twice shows it twice.
     */
    public void addFiles(List<File> list) {
        files.addAll(list);
        notifyDataSetChanged();
    }

    public void clearFiles() {
        files.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, otherwise inflates the platform's
        // single-line item layout, whose root is a TextView.
        TextView textView = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        File file = getItem(position);
        // For example, a 2048-byte file named crash_1.log shows as "crash_1.log (2048 B)";
        // File.length returns 0 for a file that no longer exists.
        textView.setText(file.getName() + " (" + file.length() + " B)");
        return textView;
    }
}
