/*
 * Shows a list of files in a RecyclerView, one row per File, with its name, size, date and an icon
 * or thumbnail. setFiles stores and reorders the list, while getItemCount and onBindViewHolder
 * read from it. Each bound row gets click and long-click handlers: a click on a file ending in mp4
 * opens a full-screen player, and any other click goes to an OnFileItemListener. Thumbnails and
 * dates come from the node list held by SingletonManager, matched by title against the file name.
 * setFiles and setListener need to be called before rows are bound or clicked.
 */
package com.fenmenia.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmenia.download.utils.CVideoList;
import com.snatik.storage.Storage;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used here only to turn a file's length into a readable size string for the size column.
     */
    private Storage mStorage;
    private List<File> mFiles;
    private OnFileItemListener mListener;
    Context mContext;

    /**
     * Orders files by the long that SingletonManager derives for each file, largest first; for
     * values 5 and 9, Long.compare(9, 5) is positive, so the file with 9 comes first.
     */
    private static final Comparator<File> sortFolder = new Comparator<File>() {
        public int compare(File file1, File file2) {
            long lastMod1 = SingletonManager.getInstance().getSootubeTimeLong(file1);
            long lastMod2 = SingletonManager.getInstance().getSootubeTimeLong(file2);
            return Long.compare(lastMod2,lastMod1);
        }
    };

    /**
     * Puts directories before files: for a file then a directory, Boolean.compare(true, false) is
     * 1, so the directory moves ahead; two entries of the same kind compare equal and keep their
     * order.
     */
    private static final Comparator<File> sortCurrent = new Comparator<File>() {
        public int compare(File file1, File file2) {
            return Boolean.compare(file2.isDirectory(), file1.isDirectory());
        }
    };

    public FilesAdapter(Context context) {
        mStorage = new Storage(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_line_view, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        final File file = mFiles.get(position);
        final FileViewHolder holder = (FileViewHolder) viewHolder;
        holder.id_file.setVisibility(View.VISIBLE);
        holder.id_adViewtop.setVisibility(View.GONE);
        // The position is stored as a decimal string.
        holder.itemView.setTag(String.format("%d",position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = file.getName();
                // Takes the text after the last dot, so "clip.mp4" gives "mp4"; a name with no dot
                // gives the whole name, because lastIndexOf returns -1 and the substring starts at
                // 0.
                String extension = name.substring(name.lastIndexOf(".") + 1, name.length());
                if (extension.equals("mp4")) {
                    // A directory whose name ends in mp4 is still handed to the listener instead
                    // of the player.
                    if(file.isDirectory()){
                        mListener.onClick(file);
                    }
                    else{
                        {
                            // The player receives the file path in the "path" extra, and its
                            // result goes back to the download activity under request code 1000.
                            Intent intent = new Intent(SingletonManager.getInstance().getDownloadActivity(), FullScreenActivity.class);
                            intent.putExtra("path", file.getPath());
                            SingletonManager.getInstance().getDownloadActivity().startActivityForResult(intent, 1000);
                        }
                    }
                } else {
                    mListener.onClick(file);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onLongClick(file);
                return true;
            }
        });

        holder.mName.setText(file.getName());

        final String name = file.getName();

        if(name == null) {
            return;
        }

        // When called on the UI thread, runOnUiThread runs the block at once; otherwise it posts
        // the block to the main activity's UI thread.
        SingletonManager.getInstance().getMain().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A node whose title equals the file name supplies the thumbnail and date. Without
                // one, the default icon is shown and the date is left empty.
                CVideoList node = getNode(name);
                if(node!=null) {
                    if (!node.mDirectory) {
                        BitmapDrawable thumbnail = node.bitmapDrawable;
                        if (thumbnail == null) {
                            Drawable draw = SingletonManager.getInstance().getMain().getResources().getDrawable(file.isDirectory() ? R.drawable.ic_folder_primary_24dp : R.drawable.ic_file_primary_24dp);
                            holder.mIcon.setBackground(draw);
                        } else {
                            // Clears any foreground image left from an earlier bind of this
                            // recycled row, so that the thumbnail set as background can be seen.
                            holder.mIcon.setImageResource(0);
                            holder.mIcon.setBackground(thumbnail);
                        }
                        holder.mDate.setText(node.createTime);
                    } else {
                        holder.mIcon.setImageResource(android.R.color.transparent);
                        Drawable draw = SingletonManager.getInstance().getMain().getResources().getDrawable(R.drawable.ic_folder_primary_24dp);
                        holder.mIcon.setBackground(draw);
                        holder.mDate.setText(node.createTime);
                    }
                } else {
                    Drawable draw = SingletonManager.getInstance().getMain().getResources().getDrawable(file.isDirectory() ? R.drawable.ic_folder_primary_24dp : R.drawable.ic_file_primary_24dp);
                    holder.mIcon.setBackground(draw);
                    holder.mDate.setText("");
                }

                // Directories show no size, and the size view is made visible again for files
                // because rows are reused.
                if (file.isDirectory()) {
                    holder.mSize.setVisibility(View.GONE);
                } else {
                    holder.mSize.setVisibility(View.VISIBLE);
                    holder.mSize.setText(mStorage.getReadableSize(file));
                }
            }
        });
    }

    /**
     * Searches the shared node list in order from index 1, so the entry at index 0 is never
     * matched and lists with fewer than two entries always return null. With duplicate titles, the
     * first match wins.
     */
    CVideoList getNode(String title) {
        List<CVideoList> nodeList = SingletonManager.getInstance().getNodeList();
        int nodeSize = nodeList.size();
        if(nodeSize>1) {
            for(int n =1;n<nodeList.size();n++) {
                CVideoList temp = nodeList.get(n);
                if(temp.title.equals(title)) {
                    return nodeList.get(n);
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setFiles has been given a non-null list.
        return mFiles != null ? mFiles.size() : 0;
    }

    /**
     * Keeps the caller's list and sorts it in place, so the caller sees the new order.
     * Collections.sort is stable, so the second pass groups directories first while keeping the
     * time order from the first pass inside each group.
     */
    public void setFiles(List<File> files) {
        mFiles = files;

        if (mFiles != null) {
            Collections.sort(mFiles, sortFolder);
            Collections.sort(mFiles, sortCurrent);
        }
    }

    public void setListener(OnFileItemListener listener) {
        mListener = listener;
    }

    /**
     * Receives taps on every entry except non-directory mp4 files, and receives every long press.
     */
    public interface OnFileItemListener {
        void onClick(File file);

        void onLongClick(File file);
    }

    /**
     * Caches the row's views once; the ad container is hidden here and again on every bind.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mSize;
        TextView mDate;
        ImageView mIcon;
        LinearLayout id_file;
        LinearLayout id_adViewtop;

        FileViewHolder(View itemView) {
            super(itemView);

            id_adViewtop = itemView.findViewById(R.id.id_adViewtop);
            id_file = itemView.findViewById(R.id.id_file);
            id_adViewtop.setVisibility(View.GONE);

            mName = itemView.findViewById(R.id.name);
            mSize  = itemView.findViewById(R.id.size);
            mIcon = itemView.findViewById(R.id.icon);
            mDate = itemView.findViewById(R.id.date);
        }
    }
}
