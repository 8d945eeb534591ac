/*
 * Holds app-wide state in one lazily created instance: the download folder, the list of download
 * records, and a tree of the files found on disk. setVideodownList lists a folder on a worker
 * thread. For every entry it sets the size, thumbnail and matched download code, adds the entry to
 * the tree, and queues sub folders in mFolder. mFolderScanHandler then starts scans for those
 * queued folders, so the tree grows one level per round. TreeNode's constructor mirrors every node
 * into m_Nodelist, and init must run before any scan because it creates the lists and sets
 * downdir.
 */
package com.fenmenia.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.fenmenia.download.utils.CDownloadinfo;
import com.fenmenia.download.utils.CVideoList;
import com.fenmenia.download.utils.PrefUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingletonManager {

    public String m_strDBFolderPath = "";

    public String gumsooyong = "0";
    public String TOPAD = "0";
    public int mUpdategate = 0;

    public String YOUTUBEMESSAGE;
    public String update;
    public String onesotre;
    public String LOGIC;
    /**
     * When null, getSootubeTimeFormat(File) returns an empty string instead of a time.
     */
    public String time;
    public String front;

    /**
     * Replaced with a fresh root each time setVideodownList is called with an empty rootDir.
     */
    TreeNode<CVideoList> root = null;

    List<CDownloadinfo> m_Listdowninfo;
    /**
     * A flat list of the data of every tree node in creation order, filled by the TreeNode
     * constructor rather than by this class.
     */
    List<CVideoList> m_Nodelist;
    /**
     * Folders found during a scan that wait for mFolderScanHandler to list them, each holding the
     * tree node their entries go under.
     */
    List<CFolder> mFolder;

    public int nOnlyvideocount = 0;

    Context mContex;

    public int mTotalPacketSize;
    public int mTreeSteps;

    static SingletonManager instance;

    /**
     * Counts every listed entry across all scans; nothing here resets it, so entry indexes keep
     * rising between rescans.
     */
    int nFileIndex = 0;
    /**
     * Counts non-folder entries seen while listing the top folder; it is folded into
     * nOnlyvideocount at the end of a scan.
     */
    int localvideocount = 0;

    public  String downdir = null;
    String  deviceToken;

    MainActivity main;

    DownloadListActivity mDownloadActivity;

    /**
     * Creates the single instance on first use. That first call must come from a thread with a
     * Looper, because mFolderScanHandler binds to the thread that constructs the singleton.
     */
    public static SingletonManager getInstance() {
        if (instance == null)
            instance = new SingletonManager();
        return instance;
    }

    public void initDownloadActivity(DownloadListActivity downloadDetail) {
        this.mDownloadActivity = downloadDetail;
    }

    public void init(Context ctx, MainActivity mMainActivity) {
        main = mMainActivity;
        mContex = ctx;
        // These lists are synchronized because scan threads and mFolderScanHandler read and change
        // them at the same time. Calling init again replaces them with empty lists.
        m_Listdowninfo = Collections.synchronizedList(new ArrayList<CDownloadinfo>());
        mFolder = Collections.synchronizedList(new ArrayList<CFolder>());
        m_Nodelist= Collections.synchronizedList(new ArrayList<CVideoList>());

        // A stored "downloadlocate" preference sets the folder. A missing or empty value falls
        // back to the public Downloads folder plus "/sootube".
        String locate = PrefUtil.getStrValue(ctx, "downloadlocate", null);

        if (locate == null) { //최초 다운로드 한번도 받지않을경우
            this.downdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/sootube";
        } else {
            if (locate.equals("")) { //위치를 한번도 지정하지 않은경우
                this.downdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/sootube";
            } else { // 위치를 한번 지정해 줬을경우
                this.downdir = locate;
            }
        }
    }

    public String getDeviceToken(){
        return deviceToken;
    }

    public DownloadListActivity getDownloadActivity() {
        return mDownloadActivity;
    }


    public List<CVideoList> getNodeList() {
        return m_Nodelist;
    }

    public MainActivity getMain() {
        return main;
    }

    public List<CDownloadinfo> getDownloadInfo() {
        return m_Listdowninfo;
    }

    public TreeNode<CVideoList> getVideoListRoot() {
        return root;
    }

    public void videoadd(CVideoList vd) {
        // Points downdir at the title's own sub folder, so a later root scan lists that folder
        // instead of the whole download area.
        this.downdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/sootube/" + vd.title;

        File file = new File(downdir);
        file.listFiles(
                new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().toLowerCase(Locale.US).endsWith(".mp4");
                    }
                });
    }

    public String getSootubeTimeFormat() {

        long now = System.currentTimeMillis();
        Date date = new Date(now);

        // SimpleDateFormat uses the device's default locale and time zone here.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdfNow.format(date);
    }


    public long getSootubeTimeLong(File mFile) {

        // The file argument is not read, so every entry of a scan gets the time of the moment it
        // was listed.
        long now = System.currentTimeMillis();

        return now;

    }


    public String getSootubeTimeFormat(File mFile) {

        // As in the method above, the file is not read; the formatted moment is the current time.
        long now = System.currentTimeMillis();

        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        if(time == null)
            return "";

        return sdfNow.format(new Date(now));
    }


    // Scans the sub folders queued while listing a directory
    Handler mFolderScanHandler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Queued folders are taken off mFolder and a scan is started for them under their tree
            // node. Those scans queue their own sub folders and post to this handler again.
            if (mFolder.size() > 0) {

                for (int i = 0; i < mFolder.size(); i++) {
                    CFolder folder = mFolder.get(i);

                    if (folder != null) {
                        mFolder.remove(i);
                        setVideodownList(folder.strpath, folder.node);
                    }
                }
            }
        }
    };

    private static final Comparator<CVideoList> sortByTime = new Comparator<CVideoList>() {
        // Two files sort newest mTime first. A missing path gives 0, and any pair with a folder
        // gives 1.
        public int compare(CVideoList item1, CVideoList item2) {

            // Handle possible nulls; taken as 0
            if (item1.path == null || item2.path == null) return 0;

            if(!item1.mDirectory && !item2.mDirectory){
                return Long.compare(item2.mTime, item1.mTime);
            }

            return 1;
        }
    };

    int _tCount = 0;

    /**
     * Lists one folder on a new thread. An empty rootDir rescans downdir from a fresh root;
     * otherwise the entries go under parentNode. Results land in root, m_Nodelist and mFolder.
     */
    public void setVideodownList(final String rootDir, final TreeNode<CVideoList> parentNode) {

        Thread scanThread = new Thread(new Runnable() {
            public void run() {
                // Returning here leaves the tree and lists untouched when init has not set the
                // main screen.
                if (main == null) return;
                String childdir;
                // Each scan keeps its own folder, so scans running together don't mix their paths.
                final String downloadsDir;

                if (rootDir.equals("")) { //복사만 하고 다 지우고 다시 넣기
                    childdir = "";
                    // The new root's constructor also clears m_Nodelist and adds the root's data,
                    // so the flat list restarts with the root as its first item.
                    m_Nodelist.clear();

                    CVideoList roothead = new CVideoList();
                    roothead.mRootnode = true;
                    root = new TreeNode<CVideoList>(roothead, true);
                } else { // 차일드
                    childdir = rootDir;
                }

                if (!rootDir.equals("")) {
                    downloadsDir = rootDir;
                } else {
                    downloadsDir = downdir;
                }
                File file = new File(downloadsDir);
                mTotalPacketSize = (int) file.length();

                // listFiles runs the filter for its side effects on every entry. The boolean it
                // returns only decides which entries listFiles would return.
                file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {

                        CVideoList vd = new CVideoList();
                        String name = file.getName();
                        String filePath = downloadsDir + "/" + name;
                        String nsize = getFileSize(Long.toString(file.length()));
                        boolean isDirectory = file.isDirectory();
                        vd.createTime = getSootubeTimeFormat(file);
                        vd.mTime = getSootubeTimeLong(file);

                        vd.mDirectory = isDirectory;
                        vd.mFile = file;

                        vd.title = name;
                        vd.filesize = nsize;
                        vd.path = filePath;
                        vd.index = nFileIndex;

                        // Uses the first download record whose normalized title is contained in
                        // the normalized file name. For example, "My Song!" becomes "MySong",
                        // which is found in "MySong1mp4" from "My Song (1).mp4".
                        for (int i = 0; i < m_Listdowninfo.size(); i++) {
                            String check = StringReplace(m_Listdowninfo.get(i).mTitle);

                            name = StringReplace(name);
                            if (name.contains(check)) { //서버에 다운로드도 같은 제목인지 한번더 확인후

                                vd.matchcode = m_Listdowninfo.get(i).indexCode;

                                break;
                            }
                        }

                        String  mname = file.getName();
                        if (mname != null ) {

                            // These checks use contains, not endsWith, so a name with "mp4"
                            // anywhere in it also gets a thumbnail attempt.
                            if (mname.contains("mp4")) {
                                Bitmap bmp = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                                if(bmp != null){
                                    if(vd.bitmapDrawable == null){
                                        vd.bitmapDrawable = new BitmapDrawable(mContex.getResources(), bmp);
                                    }
                                }

                            }else if (mname.contains("mkv")) {

                                Bitmap bmp = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                                if(bmp != null){
                                    if(vd.bitmapDrawable == null){
                                        vd.bitmapDrawable = new BitmapDrawable(mContex.getResources(), bmp);
                                    }
                                }

                                // Drops the last four characters (".mkv") before adding the new
                                // extension. Names of four characters or fewer keep their full
                                // name, and vd still holds the old title and path.
                                String mname_temp = mname;
                                if(mname.length() > 4){
                                    mname_temp = mname.substring(0, mname.length() - 4);
                                }

                                // The thumbnail is read before the rename because the rename
                                // changes the path on disk. vd keeps the old name.
                                file.renameTo(new File( downloadsDir + "/" +  mname_temp + ".mp4"));

                            }else if (mname.contains("m4a")) {

                                // Audio files get the same four-character trim and are renamed to
                                // ".mp3".
                                String mname_temp = mname;
                                if(mname.length() > 4){
                                    mname_temp = mname.substring(0, mname.length() - 4);
                                }

                                file.renameTo(new File(downloadsDir + "/" + mname_temp + ".mp3"));
                            }
                        }
                        nFileIndex++;
                        Log.d("soo", filePath);

                        TreeNode<CVideoList>node = null;
                        // Only top-level scans count files toward localvideocount; entries of sub
                        // folders go under the node passed in.
                        if (childdir.equals("")) {
                            if (isDirectory == false) {
                                localvideocount++;
                            }
                            node = root.addChild(vd);
                        } else {
                            node = parentNode.addChild(vd);
                        }

                        // Folders are queued for mFolderScanHandler instead of being listed recursively
                        // here.
                        if (isDirectory == true) {
                            CFolder mFolderinfo = new CFolder();
                            mFolderinfo.node = node;
                            mFolderinfo.strpath = filePath;
                            mFolder.add(mFolderinfo);
                        }

                        if (main != null ) {
                            main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));

                            // Ask the media scanner to index the file.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            main.sendBroadcast(intent);
                        }

                        return file.getName().toLowerCase(Locale.US).endsWith(".mp4");

                    }
                });

                // The count is replaced unless the new one is 0 while an earlier one is not. For
                // example, 5 then 3 gives 3, but 5 then 0 keeps 5.
                if (localvideocount != 0 || (localvideocount == 0 && nOnlyvideocount == 0)) {
                    nOnlyvideocount = localvideocount;
                }
                localvideocount = 0;
                // Wakes the handler to start scans for the folders queued during this listing.
                mFolderScanHandler.sendEmptyMessage(0);
                // Notify the main screen; the counter cycles from 0 to 10.
                main.mHandler.sendEmptyMessage(_tCount);
                _tCount++;
                if(_tCount > 10)
                    _tCount = 0;
            }
        });
        scanThread.start();
    }



    /**
     * Scales by 1000 and keeps the integer part: "1500" gives "1.0KB", "999" gives "999.0Byte",
     * and "0" or a negative gives "0.0Byte". Non-numbers, and sizes of 1,000,000,000,000 or more
     * (there is no unit past GB), return "0.0 Byte".
     */
    public static String getFileSize(String nSize) {

        // The loop below stops once num reaches 0. result keeps the value from before the last
        // division, and unitIndex counts the divisions minus one.
        String[] unit = {"Byte", "KB", "MB", "GB"};
        String fSize = "0.0 Byte";
        try {
            long num = Long.parseLong(nSize);
            double result = 0.0;
            int i = 0;
            int unitIndex = 0;
            // num / 1000.0 is positive for any positive num, so the loop runs once more after the
            // value drops below 1000. For example, 2500000 gives result 2 and "2.0MB".
            while (num / 1000.0 > 0) {
                unitIndex = i;
                i++;
                result = num;
                num = (long) (num / 1000.0);
            }
            fSize = result + unit[unitIndex];
        } catch (Exception e) {
        }
        return fSize;
    }


    public static String getBase64encode(String str){
        // getBytes uses the platform default charset, and Base64.DEFAULT adds line breaks to long
        // output.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    public static String getBase64decode(String str){
        // Decoding also uses the platform default charset to build the string.
        return new String( Base64.decode(str, Base64.DEFAULT  ));
    }


    public static String StringReplace(String str){
        // Keeps Hangul syllables, ASCII letters, digits and whitespace, then removes spaces. For
        // example, "My Video!" becomes "MyVideo". Tabs and other whitespace survive the second
        // step.
        String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
        String str2 = str.replaceAll(match, "");
        str2 = str2.replaceAll(" ", "");

        return str2;
    }

}
