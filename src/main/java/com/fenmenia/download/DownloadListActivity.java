/*
 * Lists the entries of one folder at a time and lets the user walk into subfolders.
 * SingletonManager.mTreeSteps counts how many folders deep the user has gone, so back climbs
 * toward the starting folder before it closes the screen. A tap opens a folder, or hands a file to
 * whatever app handles ACTION_VIEW for its MIME type. A long press deletes a file after
 * confirmation in type "1", or makes a folder the download folder in type "2". onCreate resets the
 * counter before the first showFiles, so each new list counts from its own start.
 */
package com.fenmenia.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmenia.download.common.AlramDlgUtil;
import com.fenmenia.download.common.Constants;
import com.fenmenia.download.utils.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a folder's files. Type "1" (or none) starts at the download folder and opens or deletes
 * files; type "2" starts at the storage root and a long press on a folder makes it the download
 * folder.
 */
public class DownloadListActivity extends AppCompatActivity implements FilesAdapter.OnFileItemListener {

    RecyclerView mRecyclerView;
    TextView mPathView;
    FilesAdapter mFilesAdapter;
    String mType;
    String mCurrentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        SingletonManager.getInstance().initDownloadActivity(this);
        // The counter lives in the singleton, so a value left over from an earlier list would let
        // back climb above this list's starting folder.
        SingletonManager.getInstance().mTreeSteps = 0;

        mType = getIntent().getStringExtra("type");
        // Any value other than "2" behaves like "1"; only the "2" checks in onCreate and
        // onLongClick differ.
        if (mType == null) mType = "1";

        mPathView = findViewById(R.id.tv_path);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFilesAdapter = new FilesAdapter(this);
        mFilesAdapter.setListener(this);
        mRecyclerView.setAdapter(mFilesAdapter);

        if (mType.equals("2")) {
            showFiles(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {
            showFiles(SingletonManager.getInstance().downdir);
        }
    }

    /**
     * Records the path first so that delete and back can reload or climb from it. listFiles gives
     * null for a path that is not a readable folder, and that becomes an empty list rather than an
     * exception.
     */
    void showFiles(String path) {
        mCurrentPath = path;
        mPathView.setText(path);
        File[] files = new File(path).listFiles();
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
        mFilesAdapter.setFiles(list);
        mFilesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(File file) {
        if (file.isDirectory()) {
            // Counted before showing the folder, so onBackPressed knows one more level can be
            // undone.
            SingletonManager.getInstance().mTreeSteps++;
            showFiles(file.getAbsolutePath());
            return;
        }
        String ext = Helper.fileExt(file.getName());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        startActivity(intent);
    }

    @Override
    public void onLongClick(final File file) {
        // In type "2" only folders act. The folder is saved under "downloadlocate" and copied into
        // downdir before finish, so the caller sees the new location at once; a long press on a
        // file does nothing.
        if (mType.equals("2")) {
            if (file.isDirectory()) {
                PrefUtil.setStrValue(getApplicationContext(), "downloadlocate", file.getAbsolutePath());
                SingletonManager.getInstance().downdir = file.getAbsolutePath();
                finish();
            }
            return;
        }
        AlramDlgUtil.showAlertConfirm(this, Constants.getString(R.string.sootube_alert), file.getName() + "\n" + Constants.getString(R.string.string_delete_file), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result of delete is ignored, and the list is reloaded from mCurrentPath
                // either way, so the row only disappears if the file really went.
                file.delete();
                showFiles(mCurrentPath);
                Helper.showSnackbar(Constants.getString(R.string.string_file_deleted), mRecyclerView);
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        // For example, from the starting folder, open "sub": mTreeSteps becomes 1. Back: it drops
        // to 0 and the parent is shown. Back again: the activity closes.
        if (SingletonManager.getInstance().mTreeSteps > 0) {
            SingletonManager.getInstance().mTreeSteps--;
            showFiles(new File(mCurrentPath).getParent());
            return;
        }
        super.onBackPressed();
    }
}
