/*
 * Lists the files in the log/crash folder under the external cache directory, shows a tapped
 * file's text in a CrashDetailDialog, and deletes every file in that folder when the delete-all
 * button is pressed. initViews wires the listeners, creates or empties the adapter and then calls
 * loadCrashFiles, which fills the adapter. Both loading and deleting do nothing unless external
 * storage is mounted and the folder exists as a directory. The adapter field is the shared state
 * that keeps the list in step with the folder.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wa.sdk.common.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrashLogFragment extends BaseFragment {

    private ListView listView;
    /**
     * Kept across view recreation; initViews reuses it, so it must be emptied there before
     * reloading or old entries would appear twice.
     */
    private LogFileAdapter adapter;

    /**
     * The adapter is emptied only after FileUtil.clearDir runs, and only on the same
     * mounted-and-exists path, so an absent folder leaves the list untouched.
     */
    private void deleteAllCrashLogs() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File crashLogDir = new File(FileUtil.getExternalCacheDir(getActivity()), "/log/crash");
            if (crashLogDir.exists() && crashLogDir.isDirectory()) {
                FileUtil.clearDir(crashLogDir);
                if (adapter != null) {
                    adapter.clearFiles();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.wa_sdk_btn_crash_delete_all) {
            deleteAllCrashLogs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_crash, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        listView = rootView.findViewById(R.id.wa_sdk_lv_crash);
        // The fragment itself is the click listener, and onClick picks the action by view id.
        rootView.findViewById(R.id.wa_sdk_btn_crash_delete_all).setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The whole file is read into memory in 8192-byte chunks before the dialog is
                    // built, so a large log is held in full.
                    File logFile = adapter.getItem(position);

                    FileInputStream fis = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        fis = new FileInputStream(logFile);
                        bos = new ByteArrayOutputStream();
                        int len = -1;
                        byte[] buf = new byte[8192];
                        while ((len = fis.read(buf)) != -1) {
                            bos.write(buf, 0, len);
                        }
                        // The bytes are decoded with the platform's default charset.
                        String content = new String(bos.toByteArray());

                        CrashDetailDialog dialog = new CrashDetailDialog(getActivity());
                        dialog.setContent(content);
                        dialog.show();
                    } catch (IOException e) {
                        // An unreadable log file is ignored
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Creating the adapter before loadCrashFiles matters, because loadCrashFiles skips adding
        // files when the adapter is null.
        if (adapter == null) {
            adapter = new LogFileAdapter(getActivity());
        } else {
            adapter.clearFiles();
        }
        listView.setAdapter(adapter);

        loadCrashFiles();
    }

    private void loadCrashFiles() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File crashLogDir = new File(FileUtil.getExternalCacheDir(getActivity()), "/log/crash");
            if (crashLogDir.exists() && crashLogDir.isDirectory()) {
                // Every entry in the folder, subfolders included, goes into the list in whatever
                // order listFiles returns.
                File[] crashLogs = crashLogDir.listFiles();
                List<File> logList = new ArrayList<>();
                for (File file : crashLogs) {
                    logList.add(file);
                }
                if (adapter != null) {
                    adapter.addFiles(logList);
                }
            }
        }
    }
}
