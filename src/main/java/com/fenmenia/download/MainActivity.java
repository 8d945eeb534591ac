package com.fenmenia.download;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.FirebaseApp;
import com.fenmenia.download.common.AlramDlgUtil;
import com.fenmenia.download.common.AppInformation;
import com.fenmenia.download.common.Constants;
import com.fenmenia.download.common.MyJson;
import com.fenmenia.download.restfull.Command;
import com.fenmenia.download.restfull.JSONHttpCom;
import com.fenmenia.download.restfull.TestCom;
import com.fenmenia.download.utils.CDownloadinfo;
import com.fenmenia.download.utils.CVideoList;
import com.fenmenia.download.utils.PrefUtil;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.yausername.youtubedl_android.DownloadProgressCallback;
import com.yausername.youtubedl_android.UpdateLoading;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLException;
import com.yausername.youtubedl_android.YoutubeDLRequest;
import com.yausername.youtubedl_android.YoutubeDLResponse;
import com.yausername.youtubedl_android.mapper.VideoInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the toolbar buttons and as the Command.OnComListener that
 * receives the login reply. Most state lives in fields shared between the main thread, plain
 * Threads, TimerTasks and RxJava workers, with no locking anywhere.
 */
public class MainActivity extends RxAppCompatActivity implements View.OnClickListener, Command.OnComListener  {
    private Timer mTimer;
    /**
     * Holds the "appversion" preference as read in onCreate, before the update thread can
     * overwrite it. updateYoutubeDL compares it with the current versionCode to decide whether to
     * skip the binary update.
     */
    String before_appversion;
    /**
     * Server "version" string from the login reply. showSetupDialog parses it as an int and
     * compares it with the installed versionCode; an empty value counts as 0, so no update button
     * appears until the reply arrives.
     */
    String mVersionCode="";
    @Override
    public AssetManager getAssets(){
        return getResources().getAssets();
    }
    /**
     * Request codes passed to startActivityForResult and requestPermissions. onActivityResult and
     * onRequestPermissionsResult branch on them, alongside the literal codes 10001 (URL entry
     * screen) and 10002 (help screen).
     */
    final int DOWNLIST_ACTIVITY_FINISH= 10;
    final int OPTION_ACTIVITY_FINISH=11;
    final int FILEPERMISSION_REQUEST=  1;
    EditText url_String;
    float oldY=0;
    /**
     * Set to true only after YoutubeDL.init succeeds in initLibraries. While it is false,
     * StartCheckURL retries the init and returns without probing anything.
     */
    boolean mYoutubeDLReady=false;
    boolean isServerOk=false;
    /**
     * Set when the WebView reports a load error. The next reader clears it: onPageFinished returns
     * early, or checkDownloadURL reports the URL as not worth probing. One error therefore
     * suppresses a single check.
     */
    boolean url_error=false;
    /**
     * The queue, folder-chooser and settings dialogs. mAlertHandler codes 6, 7 and 5/8 dismiss
     * them and null the references, and onDestroy dismisses any that remain.
     */
    AlertDialog mDownloadingDialog=null;
    AlertDialog mDownloadlocate=null;
    AlertDialog mSetupDialog=null;
    /**
     * True while the confirmation dialog from startDownloadPrepare is open. StartCheckURL skips
     * its waiting progress dialog during that time so the two do not stack.
     */
    boolean isDownloadWindow=false;
    /**
     * Set to true by a successful probe in StartCheckURL, which then fills the title bar and
     * enables the download button. It is reset when the probe fails and by both buttons of the
     * confirmation dialog.
     */
    boolean isURLOK=false;
    /**
     * One-shot switch read by startDownload. When it is set, the next call reuses the existing
     * list entry with the same URL and re-executes it through handler code 2 instead of inserting
     * a new database row. startDownload clears it again.
     */
    boolean isFailed=false;
    LinearLayout id_admob;
    /**
     * Stops repeated touch events from stacking several MyAutoCompleteTextView screens. It is
     * cleared when result 10001 comes back.
     */
    boolean mIsLoack=false;
    /**
     * Set when the help screen returns (10002). The next URL entry result then treats the chosen
     * URL as a home-page candidate, and the flag is cleared.
     */
    boolean mIsFirst;
    /**
     * Title of the most recent probe, written by the worker thread and read on the UI thread for
     * the title bar, the confirmation dialog and the download call.
     */
    String mTitle;
    ImageView id_down;
    LinearLayout id_titleview;
    TextView tv_downloadtitle;
    Button bt_download;

    MainActivity mainActivity;
    /**
     * Refers to the same list object returned by SingletonManager.getDownloadInfo(). LoadSqliteDB
     * assigns it during onCreate, so it is null before isStoragePermissionGranted runs.
     */
    List<CDownloadinfo> m_Listdowninfo;
    /**
     * Ad objects created lazily. Create_front and ShowAd return early when these are non-null, so
     * each one is built at most once per activity.
     */
    MaxInterstitialAd mInterstitialAd = null;
    MaxAdView adView=null;

    /**
     * Set to true once the APK download finishes and passes the signature check; a second
     * download_WebLink call then only shows a message. It goes back to false on any I/O failure or
     * signature mismatch.
     */
    boolean mYoutubeUpdate=false;
    boolean isLongClicked=false;
    /**
     * Result of CheckAppFirstExecute. On the first launch onCreate skips the loading dialog, and
     * respLogin opens the help screen.
     */
    boolean mIsFirstlauncher=false;
    private boolean updating = false;

    /**
     * Start page chosen in onCreate and changed by the settings dialog. GoUrl and the home button
     * pass it through addhttps before loading it.
     */
    String HomeUrl="";
    /**
     * Mirrors the "push" preference. When it is true, startDownload requests format "140";
     * otherwise it requests "best" with --no-mtime.
     */
    boolean onlyMP3=false;
    /**
     * Mirrors the "highQuality" preference. Any stored value other than "false" turns it on, and
     * the settings checkbox writes it back.
     */
    boolean highQuality=false;
    /**
     * URL of the page on screen. It is refreshed by onPageFinished and one second after each touch
     * on the WebView. LoadSqliteDB also sets it temporarily while resuming stored downloads.
     */
    String m_downURL="https://m.youtube.com/";
    /**
     * URLs that are never probed: checkDownloadURL returns true on an exact match. It is seeded by
     * cantserverConnect and extended by the server's "list" array, and a URL is removed from it
     * once probed successfully.
     */
    ArrayList<String> mURL_List; // sootube 홈페이지 URL 리스트
    /**
     * URLs already offered in this session, so IsYoutubeWatch rejects them. A URL is removed again
     * on cancel, success or failure, so the same page can be offered later.
     */
    ArrayList<String> mYoutubeDownloadingURL;
    /**
     * FIFO of URLs waiting to be probed. addQue appends without duplicates, and the worker in
     * StartCheckURL removes from index 0.
     */
    ArrayList<String> mDownloadURLQue;
    Button mTv_badger;
    Button mTv_badgerque;
    /**
     * URL of the last successful probe. The download button starts this URL.
     */
    String m_VideoURL="";
    LinearLayout mTopmenu;
    TextView msaveurl;
    AlertDialog mAlert=null;
    EditText edit_url;
    final int REQUEST_SERVER_LOGIN= 3;
    View mainLayout;
    private WebView mWebView;
    private WebSettings wvs;
    /**
     * Main-thread handler for edits to the download list. msg.what carries a list position or
     * indexCode and arg1 an operation: 0 restarts by index, 1 adds and runs a new entry, 2 re-runs
     * an existing entry, 3 retries from the queue dialog.
     */
    Handler downloadlist_modify_handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int index=msg.what;
            int msgcode=msg.arg1;
            // Shadows the field with SingletonManager's list, so this works even before
            // LoadSqliteDB has assigned the field.
            List<CDownloadinfo> m_Listdowninfo= SingletonManager.getInstance().getDownloadInfo();
            // Code 0 is posted by startDownload's onDownloadfailed. Every entry whose indexCode
            // equals msg.what gets a fresh request through startDownload.
            if(msgcode==0) {
                for(int i=0;i<m_Listdowninfo.size();i++) {
                    if(m_Listdowninfo.get(i).indexCode==index ) {
                        String url = m_Listdowninfo.get(i).videourl;
                        String title =m_Listdowninfo.get(i).mTitle;
                        int indexCode=m_Listdowninfo.get(i).indexCode;
                        startDownload(url, title,indexCode);
                    }
                }
            }
            else if(msgcode==1) {
                CDownloadinfo downloadque = (CDownloadinfo) msg.obj;
                // indexCode 1111 marks an entry that is not yet in the list. It takes the next
                // position, equal to the current size; with 3 entries it becomes index 3. If an
                // entry already has the same URL, the handler returns before executing anything.
                if (downloadque.indexCode == 1111) {
                    int indexcode = m_Listdowninfo.size();
                    downloadque.indexCode = indexcode;
                    for (int i = 0; i < m_Listdowninfo.size(); i++) {
                        if (m_Listdowninfo.get(i).videourl.equals(downloadque.videourl))
                            return;
                    }
                    m_Listdowninfo.add(indexcode, downloadque);
                }
                // Starts the transfer, then recounts pending items. setQueBadge also posts code 9,
                // which rebuilds the queue dialog when one is open.
                excute_download(downloadque.callback, downloadque.request, downloadque.indexCode);
                setQueBadge();
            }
            else if(msgcode==2) {
                // Code 2 comes from startDownload's retry path; the entry already holds the fresh
                // callback and request, so it only needs executing.
                CDownloadinfo downloadque = (CDownloadinfo) msg.obj;
                excute_download(downloadque.callback, downloadque.request, downloadque.indexCode);
                setQueBadge();

            }
            else if(msgcode==3) {
                // Code 3 comes from the queue dialog's retry button. Nulling the old callback and
                // request makes startDownload build new ones, and code 6 then closes the queue
                // dialog.
                CDownloadinfo downloadque = (CDownloadinfo) msg.obj;
                downloadque.callback=null;
                downloadque.request=null;
                startDownload(downloadque.videourl, downloadque.mTitle,downloadque.indexCode);
                mAlertHandler.sendEmptyMessage(6);
            }
        }
    };

    /**
     * Main-thread handler for dialogs and probe start. Codes: 0/1 close the confirmation dialog, 4
     * starts probing the queue, 5 closes settings, 6 closes the queue dialog, 7 closes the folder
     * chooser, 8 reopens settings, 9 redraws the queue dialog.
     */
    Handler mAlertHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0 ||  msg.what == 1) {
                if (mAlert != null) {
                    mAlert.dismiss();
                    mAlert = null;
                }
            }
            else if(msg.what == 4) {
                     // Posted after a URL is queued. StartCheckURL moves the network work onto its
                     // own thread, so only the setup runs here.
                     StartCheckURL(false);
            }
            else if(msg.what == 5) {
                if (mSetupDialog != null) {
                    mSetupDialog.dismiss();
                    mSetupDialog = null;
                }
            }
            else if(msg.what == 6) {
                if (mDownloadingDialog != null) {
                    mDownloadingDialog.dismiss();
                    mDownloadingDialog = null;
                }
            }
            else if(msg.what == 7) {
                if (mDownloadlocate != null) {
                    mDownloadlocate.dismiss();
                    mDownloadlocate = null;
                }
            }
            else if(msg.what == 8) {
                if (mSetupDialog != null) {
                    mSetupDialog.dismiss();
                    mSetupDialog = null;
                }
                // Code 8 follows a return from the folder screen: closing and reopening settings
                // reloads the download directory shown in it.
                showSetupDialog();
            }
            else if(msg.what==9) {
                // dismiss() leaves the reference set, but the dialog is no longer showing, so
                // showDownloadQueDialog builds a new one with the current rows.
                if (mDownloadingDialog != null) {
                    mDownloadingDialog.dismiss();
                    showDownloadQueDialog();
                }
            }
        }
    };

    /**
     * Any message, whatever its what code, redraws the file-count badge from
     * SingletonManager.nOnlyvideocount. It is public so other components can post to it.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setFileBadger();
        }
    };

    /**
     * Installs a global RxJava error hook. Errors that arrive after a subscription is disposed,
     * such as a download cut off by bindUntilEvent on destroy, would otherwise crash the app. The
     * cause is unwrapped first, network and interrupt errors are dropped, programming errors go to
     * the thread's uncaught handler, and anything else is logged.
     */
    void essentialRxmethod() {
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                e = e.getCause();
            }
            if ((e instanceof IOException) || (e instanceof SocketException)) {
                // network problem or API that throws on cancellation
                return;
            }
            if (e instanceof InterruptedException) {
                // some blocking code was interrupted by a dispose call
                return;
            }
            if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                Thread.currentThread().getUncaughtExceptionHandler()
                        .uncaughtException(Thread.currentThread(), e);
                return;
            }
            if (e instanceof IllegalStateException) {
                Thread.currentThread().getUncaughtExceptionHandler()
                        .uncaughtException(Thread.currentThread(), e);
                return;
            }
            Log.e("RxJava_HOOK", "Undeliverable exception received, not sure what to do" + e.getMessage());
        });
    }

    // true on the very first launch; the stored flag marks that the app has run before
    public boolean CheckAppFirstExecute() {
        // Stored true means the app has already run. The flag is inverted before it is returned,
        // so a missing key counts as a first launch.
        SharedPreferences pref = getSharedPreferences("IsFirst", Context.MODE_PRIVATE);
        boolean isFirst = pref.getBoolean("isFirst", false);
        if (!isFirst) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isFirst", true);
            // commit() writes synchronously, so the flag is stored before the rest of onCreate
            // continues.
            editor.commit();
        }
        return !isFirst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        mainActivity=this;

        // Defaults for the server-controlled flags. respLogin overwrites them when the login reply
        // arrives, and every gating check compares them as strings.
        SingletonManager.getInstance().LOGIC="1";
        SingletonManager.getInstance().onesotre="0";
        SingletonManager.getInstance().gumsooyong="1";
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The policy comes from a builder with no detections enabled, so installing it turns VM
        // policy checks off. The later call on the builder does not change the policy already
        // installed.
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        // Allows disk and network access on the main thread for the rest of the process.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        essentialRxmethod();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Firebase 초기화
        FirebaseApp.initializeApp(this);

        //App 정보 초기화
        AppInformation.getInstance().init(this);
        SingletonManager.getInstance().init(this, this);
        // Read before initLibraries, because its background update may write a new "appversion"
        // value.
        before_appversion= PrefUtil.getStrValue(mainActivity, "appversion","");
        initLibraries();
        setContentView(R.layout.activity_main);
        mIsFirstlauncher=CheckAppFirstExecute();

        Button id_help = findViewById(R.id.id_help);
        id_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowHelpActivity();
            }
        });
        mainLayout=findViewById(R.id.main_layout); // 메인 레이아웃 설정

        mURL_List = new ArrayList<String>(); //sootube 홈페이지 URL 설정
        mYoutubeDownloadingURL = new ArrayList<String>();
        mDownloadURLQue = new ArrayList<String>(); //다운로드 URL 설정
        createDesktopIcon();
        id_admob=findViewById(R.id.id_admob);
        id_admob.setVisibility(View.GONE);

        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {

            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration){
                Log.d("soo", "onSdkInitialized");
            }

        } );


        initViews();
        isStoragePermissionGranted();
        mTopmenu=findViewById(R.id.id_topmenu);

        // The loading dialog appears on every launch except the first. onPageFinished hides it,
        // and the 5-second timer below hides it if the page never finishes.
        if(!mIsFirstlauncher) AlramDlgUtil.showProgress7(this); // 로딩창 출력하면서 앱 로딩

        // Asynchronous; the reply comes back through respComCompleted and respLogin.
        reqlogin();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                AlramDlgUtil.hideProgress();
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 5000);

        // Preferences are stored as strings. A missing value (null) means the default: normal
        // quality, format "best" and a visible top menu.
        String Url = PrefUtil.getStrValue(getApplicationContext(),"url",null);
        String topbar = PrefUtil.getStrValue(getApplicationContext(),"topbar",null);
        String push = PrefUtil.getStrValue(getApplicationContext(),"push",null);
        String squality = PrefUtil.getStrValue(getApplicationContext(),"highQuality",null);
        if(bt_download!=null) bt_download.setVisibility(View.VISIBLE);
        if(squality!=null) {
            if(squality.equals("false")) {
                highQuality=false;
            }
            else {
                highQuality=true;
            }
        }
        else {
            highQuality=false;
        }

        if(push!=null) {
            if(push.equals("true")) onlyMP3=true;
            else onlyMP3=false;
        }
        if(topbar!=null) {
            if(topbar.equals("true")) {
                mTopmenu.setVisibility(View.GONE);
            }
            else {
                mTopmenu.setVisibility(View.VISIBLE);
            }
        }
        else mTopmenu.setVisibility(View.VISIBLE);
        // With onesotre "1" the home page is fixed. Otherwise a non-empty stored "url" wins, and
        // an empty or missing one falls back to a language-specific page, where the "ko" language
        // gets the first page.
        if(SingletonManager.getInstance().onesotre.equals("1")) {
            HomeUrl = "youtube.com";
        }
        else {
            if (Url != null) {
                if (!Url.equals("")) {
                    HomeUrl = Url;
                } else {
                    if (isCountry().equals("ko")) {
                        HomeUrl = "http://app-server.example/studio/sootube.html";
                    } else {
                        HomeUrl = "http://app-server.example/studio/sootube2.html";
                    }
                }
            } else {
                if (isCountry().equals("ko")) {
                    HomeUrl = "http://app-server.example/studio/sootube.html";
                } else {
                    HomeUrl = "http://app-server.example/studio/sootube2.html";
                }
            }
        }
        InitWebview();

        //10초 후 배너 광고를 보여준다.
        TimerTask adTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowAd();
                    }
                });
            }
        };
        Timer _timer = new Timer();


        _timer.schedule(adTask,10000);

        GoUrl();

    }

    /**
     * Runs at every startup, called from isStoragePermissionGranted. It first resumes stored
     * downloads, then seeds mURL_List with fixed start pages so browsing them never triggers a
     * probe. The array repeats some entries, and the contains check adds each URL once.
     */
    void cantserverConnect() {
        LoadSqliteDB();
        String url[] = new String[]{"https://m.youtube.com/","https://m.youtube.com","https://www.naver.com","about:blank","https://www.instagram.com/","https://www.dailymotion.com/kr","https://www.facebook.com/","https://m.facebook.com/","https://tv.naver.com/","https://www.google.com/","google.com","google.co.kr",
                "https://vimeo.com/","http://app-server.example/studio/sootube.html","https://www.youtube.com/","https://m.tv.naver.com/",
                "https://www.dailymotion.com/en","https://www.dailymotion.com/kr","http://www.dailymotion.com/video/x1iepl4_blackfish-full-documentary_animals",
                "http://www.dailymotion.com/video/","https://m.tv.naver.com/"
                , };
        for (int i=0;i<url.length;i++) {
            boolean Isfind = mURL_List.contains(url[i]);
            if (!Isfind) {
                mURL_List.add(url[i]);
            }
        }
    }

    /**
     * Configures the browser and attaches the URL detection. Each finished page load, and each
     * touch followed by a one-second delay, runs checkDownloadURL and IsYoutubeWatch. A URL that
     * passes both is queued, and code 4 starts the probe.
     */
    void InitWebview() {
        mWebView=findViewById(R.id.webview);
        wvs=mWebView.getSettings();
        // Software rendering is forced on API 23 and lower. JavaScript and DOM storage are enabled
        // because the pages loaded here are full sites.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        wvs.setUseWideViewPort(true);
        //웹뷰가 화면을 브라우저에 꽉차게 보여줌(기기해상도에 100% 맞게)
        wvs.setLoadWithOverviewMode(true);

        wvs.setJavaScriptEnabled(true);

        // 웹뷰에 입력폼으로 이미입력되었던 값을 입력되게 해줌,하지만 보안을 위해 deprecated 되었으니 권장하지 않음, 하위버전 지원을 위해 소스에 포함시킴
        wvs.setSaveFormData(true);
        wvs.setSavePassword(true);

        wvs.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.println("description error"+description);
                url_error=true;
                if(mainActivity!=null) {
                    if (!mainActivity.isFinishing() ) {
                        AlramDlgUtil.showAlertConfirm(mainActivity, Constants.getString(R.string.sootube_alert), Constants.getString(R.string.youtube_internet), "ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }}

                        );
                    }
                }
            }

            @Override
            public void onPageFinished ( WebView view, String url){
                super.onPageFinished(view, url);
                if(url_error) { // 에러 발생시
                    url_error=false;
                    return;
                }
                view.setVisibility(View.VISIBLE); //웹뷰창이 자동으로 켜지게 하는 코드

                Log.d("sooooooooo", "plz inininin");
                if(url.equals("about:blank")) {
                    mWebView.loadUrl("https://www.dailymotion.com/video/xyqjuo");
                }
                m_downURL=mWebView.getUrl();

                if (!checkDownloadURL(m_downURL)) {
                    if (IsYoutubeWatch(m_downURL)) {
                        addQue(m_downURL);
                        mAlertHandler.sendEmptyMessage(4);
                        Log.d("sooo1111111111111111111", String.format("url is = %s", mWebView.getUrl()));
                    }
                }

                AlramDlgUtil.hideProgress();

                // With onesotre "0" and gumsooyong "0", HideAd shows the server message or the
                // policy text when the current page contains "youtube".
                if (SingletonManager.getInstance().onesotre != null && SingletonManager.getInstance().onesotre.equals("0")) {
                    if (SingletonManager.getInstance().gumsooyong != null && SingletonManager.getInstance().gumsooyong.equals("0")) {
                        HideAd();
                    }
                }

            }

        });

        findViewById(R.id.bt_home).setOnClickListener(this);

        Button bt_GO=findViewById(R.id.go);
        url_String=findViewById(R.id.url);
        url_String.setOnTouchListener(new View.OnTouchListener() {
            // The address field is never edited in place. A touch opens MyAutoCompleteTextView
            // with the current text, and the chosen URL comes back as request 10001. Returning
            // true consumes the touch so the soft keyboard stays closed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mIsLoack==false) {
                    mIsLoack=true;
                    Intent intent = new Intent(MainActivity.this, MyAutoCompleteTextView.class);
                    String s=url_String.getText().toString();
                    intent.putExtra("url", s);
                    intent.putExtra("setup","0");
                    startActivityForResult(intent, 10001);
                }

                return true;
            }
        });

        bt_GO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text goes through addhttps, which adds a scheme or maps certain hosts
                // to fixed pages before loading.
                String url = url_String.getText().toString();
                String theurl = addhttps(url);
                mWebView.loadUrl(theurl);
                //모바일용 주소창 글자 입력시 키보드가 사라지게 하기 위한 코드
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(url_String.getWindowToken(), 0);
            }
        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mWebView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            m_downURL=mWebView.getUrl();
                            if (!checkDownloadURL(m_downURL)) {
                                if (IsYoutubeWatch(m_downURL)) {
                                    addQue(m_downURL);
                                    mAlertHandler.sendEmptyMessage(4);
                                    Log.d("sooo1111111111111111111", String.format("url is = %s", mWebView.getUrl()));
                                }
                            }
                        }
                    }, 1000);
                }
                return false;
            }
        });

    }

    void setTextURL(String url) {
        // Addresses on the app's own server are never shown in the address bar; the previous text
        // stays.
        if(url.contains("app-server.example")) return;
        if(url_String!=null) {
            url_String.setText(url);
        }
    }
    String addhttps(String s) {
        if(s.contains("dailymotion")) {
            return "https://www.dailymotion.com/video/xyqjuo";
        }
        else if(s.contains("www.tv.naver.com")) {
            if(!s.startsWith("http")){
                return "http://tv.naver.com";
            }
            return s;
        }
        else if(s.contains("app-server.example")) {
            if(!s.startsWith("http")){
                return "http://" + s;
            }
            return s;
        }
        else {
            boolean secure = s.startsWith("https://");
            // replaceAll strips every occurrence, including ones inside the path or query, not
            // just the leading scheme.
            s = s.replaceAll("http://","");
            s = s.replaceAll("https://","");
            if(!s.startsWith("http")){
                return (secure ? "https://" : "http://") + s;
            }
            return s;
        }
    }

    /**
     * Skips a URL already waiting in the queue. Callers pass m_downURL, which is the value
     * appended.
     */
    void addQue(String url) {
        for(int i=0; i<mDownloadURLQue.size();i++) {
            String urlQ = mDownloadURLQue.get(i);
            if(urlQ.equals(url)) {
                return;
            }
        }
        mDownloadURLQue.add(m_downURL);
    }


    boolean IsYoutubeWatch2(String url) {
        // True when the URL contains "watch" anywhere, whether in the path or the query.
        return url.indexOf("watch") != -1;
    }

    /**
     * A check that also records: it returns false for a URL offered before, otherwise it adds
     * m_downURL to mYoutubeDownloadingURL and returns true. Calling it twice with the same current
     * URL gives true, then false.
     */
    boolean  IsYoutubeWatch(String url) {
        boolean find = false;
        for(int i=0;i<mYoutubeDownloadingURL.size();i++) {
            String url2 = mYoutubeDownloadingURL.get(i);
            find = url2.equals(url);
            if(find==true) return false;
        }
        mYoutubeDownloadingURL.add(m_downURL);
        return true;

    }

    /**
     * Probes queued URLs one at a time on a new thread. For each URL it asks YoutubeDL for
     * VideoInfo, derives a title and enables the download button for it. The UI changes are posted
     * back with runOnUiThread. The boolean argument is not read.
     */
    void StartCheckURL(boolean mYoutubeIsDown) {  //해당 URL 주소를 체크하는 함수


        // If the binary failed to initialise, the init is retried and this call gives up. The
        // queued URLs stay queued until code 4 arrives again.
        if(mYoutubeDLReady==false) {
            initLibraries();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, Constants.getString(R.string.failed_init_binary), Toast.LENGTH_LONG).show();

                }
            });

            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id_titleview != null) {
                    id_titleview.setVisibility(View.VISIBLE);
                    if (tv_downloadtitle != null)
                        tv_downloadtitle.setText(Constants.getString(R.string.download_youtube_wait));
                }

                if (bt_download != null) bt_download.setEnabled(false);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The queue list is shared with the UI thread, which may append to it while this
                // loop removes from the front.
                while(!mDownloadURLQue.isEmpty()) {
                    final String down_url = mDownloadURLQue.get(0);
                    mDownloadURLQue.remove(0);

                    // A null entry ends the worker, leaving any later entries queued.
                    if (down_url == null)
                        return;
                    try {
                        VideoInfo info = null;

                        try {
                            List<CDownloadinfo> m_Listdowninfo = SingletonManager.getInstance().getDownloadInfo();
                            for (int j = 0; j < m_Listdowninfo.size(); j++) {
                                // A URL that already has a download entry ends the whole worker,
                                // not just this URL, and the remaining URLs wait for the next
                                // probe.
                                if (m_Listdowninfo.get(j).videourl.equals(down_url)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            AlramDlgUtil.hideProgress2();
                                        }
                                    });
                                    return;
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The waiting dialog hides itself after 10 seconds. It is
                                    // skipped while the confirmation dialog is open.
                                    if (isDownloadWindow == false) {
                                        AlramDlgUtil.showProgress8(AppInformation.getInstance().getApplicationContext());

                                        Handler mHandler = new Handler();
                                        Runnable mRun = new Runnable() {
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlramDlgUtil.hideProgress2();
                                                    }
                                                });
                                            }
                                        };
                                        mHandler.postDelayed(mRun, 10000);
                                    }
                                }
                            });
                            // With onesotre "0" and gumsooyong "0", URLs containing "youtube" are
                            // never probed. The server's YOUTUBEMESSAGE, or the built-in policy
                            // text if the server sent none, is shown and the worker ends.
                            if (SingletonManager.getInstance().onesotre != null && SingletonManager.getInstance().onesotre.equals("0")) {
                                if (SingletonManager.getInstance().gumsooyong != null && SingletonManager.getInstance().gumsooyong.equals("0")) {



                                    if (down_url.contains("youtube")) {




                                        if (mainActivity != null) {
                                            if (!mainActivity.isFinishing()) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlramDlgUtil.hideProgress2();

                                                        if (SingletonManager.getInstance().YOUTUBEMESSAGE != null) {
                                                            String message = SingletonManager.getInstance().YOUTUBEMESSAGE;

                                                            if(SingletonManager.getInstance().gumsooyong.equals("0")) {
                                                                AlramDlgUtil.showAlertOK(mainActivity, Constants.getString(R.string.download_youtube), message);
                                                            }
                                                            else {
                                                                AlramDlgUtil.showAlertOK(mainActivity, Constants.getString(R.string.download_youtube), message);
                                                            }
                                                        }
                                                        else {
                                                            String message = Constants.getString(R.string.string_google_policy);

                                                        AlramDlgUtil.showAlertOK(mainActivity, Constants.getString(R.string.download_youtube), message);
                                                    }
                                             }});
                                            }
                                        }

                                        return;
                                    }

                                }
                            }


                            // A blocking youtube-dl call made on this worker thread. A
                            // YoutubeDLException skips to the handler below with isURLOK false.
                            info = YoutubeDL.getInstance().getInfo(down_url);


                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Title fallback: a title of "_" or shorter than 3 characters is replaced
                        // by the description, cut to 30 characters. A 100-character description
                        // keeps its first 30; a null description gives "no title".
                        if (info == null)
                            mTitle = "no title";
                        else {
                            mTitle = info.getTitle();
                            if (mTitle.equals("_") || mTitle.length() < 3) {

                                mTitle = info.getDescription();
                                if (mTitle != null) {
                                    if (mTitle.length() > 30)
                                        mTitle = mTitle.substring(0, 30);
                                } else {
                                    mTitle = "no title";
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTextURL(down_url);
                            }
                        });

                        // Strips punctuation and symbols, so the title is reduced to Hangul
                        // syllables, ASCII letters and digits, and whitespace.
                        mTitle = StringUniqueReplace(mTitle);
                        isURLOK = true;

                        // A probed URL leaves the start-page list, so checkDownloadURL no longer
                        // suppresses it.
                        for (int j = 0; j < mURL_List.size(); j++) {
                            String url = mURL_List.get(j);
                            if (url.equals(down_url)) {
                                mURL_List.remove(j);
                            }
                        }


                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Matches entries on m_downURL, the page on screen, which may
                                // differ from down_url if the user has navigated since the probe
                                // began.
                                if (m_Listdowninfo != null )
                                    for (int i = 0; i < m_Listdowninfo.size(); i++) {

                                        if (m_Listdowninfo.get(i).videourl.equals(m_downURL)) {
                                            m_Listdowninfo.get(i).mTitle = mTitle;
                                        }
                                    }
                            }

                        });

                    } catch (final YoutubeDLException e) {
                        // A failed probe leaves the button disabled and the title bar hidden. The
                        // success block below is skipped because isURLOK is false.
                        AlramDlgUtil.hideProgress2();

                        e.printStackTrace();
                        isURLOK = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(MainActivity.this, Constants.getString(R.string.failed_check_url), Toast.LENGTH_LONG).show();
                                if (bt_download != null) bt_download.setEnabled(false);
                                if (id_titleview != null) id_titleview.setVisibility(View.INVISIBLE);
                            }
                        });

                    }

                    if(isURLOK==true) {


                        // The button's click handler later downloads this URL under the title just
                        // derived.
                        m_VideoURL=down_url;
                        AlramDlgUtil.hideProgress2();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                id_titleview.setVisibility(View.VISIBLE);
                                String title = String.format("TITLE : "+mTitle+" "+ Constants.getString(R.string.download_clickdownload));

                                if (tv_downloadtitle != null)
                                    tv_downloadtitle.setText(title);
                                if (bt_download != null)
                                    bt_download.setEnabled(true);

                            }});

                    }
                }
            }}).start();

        if(url_String!=null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(url_String.getWindowToken(), 0);
        }

    }

    /**
     * Shows a notice only when the current page URL contains "youtube" and the activity is alive.
     * The server's YOUTUBEMESSAGE is used when onesotre is "0". Without a message, the built-in
     * policy text appears only when gumsooyong is also "0".
     */
    void HideAd() {
            String m_url = mWebView.getUrl();
            if (m_url != null) {
                if (m_url.contains("youtube")) { //유투브가 포함되어 있으면

                    SingletonManager.getInstance().TOPAD.equals("0");

                    if(mainActivity!=null) {
                        if (!mainActivity.isFinishing())  {
                            if (SingletonManager.getInstance().YOUTUBEMESSAGE != null) {
                                String message = SingletonManager.getInstance().YOUTUBEMESSAGE;
                                if (SingletonManager.getInstance().onesotre != null && SingletonManager.getInstance().onesotre.equals("0")) {
                                    if(SingletonManager.getInstance().gumsooyong.equals("0")) {
                                        AlramDlgUtil.showAlertOK(mainActivity, Constants.getString(R.string.download_youtube), message);
                                    }
                                    else  {
                                        AlramDlgUtil.showAlertOK(mainActivity, Constants.getString(R.string.download_youtube), message);
                                    }

                                }
                            } else {
                                if (SingletonManager.getInstance().onesotre != null && SingletonManager.getInstance().onesotre.equals("0")) {
                                    if(SingletonManager.getInstance().gumsooyong.equals("0")) {
                                        String message = Constants.getString(R.string.string_google_policy);

                                        AlramDlgUtil.showAlertOK(mainActivity, Constants.getString(R.string.download_youtube), message);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        /**
         * Builds and loads the interstitial at most once. The listener only logs. showfrontADVIEW
         * shows the ad when it is ready and asks for the next one.
         */
        void Create_front()
        {
            if (mInterstitialAd != null) {
                return;
            } //이미 생성 되었을때는 하지 않는다.

            mInterstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", this );
            mInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.d("soo", "mInterstitialAd onAdLoaded");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {

                    Log.d("soo", "mInterstitialAd onAdLoadFailed");
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                }
            });



            mInterstitialAd.loadAd();


        }

        /**
         * Builds the banner at most once: full width and R.dimen.banner_height tall, with
         * auto-refresh. It is added to id_admob, shown and loaded, and then the interstitial is
         * prepared as well.
         */
        void ShowAd() {


            if(adView!=null) return;



            adView =new MaxAdView("YOUR_BANNER_AD_UNIT_ID", this);
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.d("soo", "onAdLoaded");
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {

                    Log.d("soo", "onAdLoadFailed");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                }
            });

            int widthPixels = LinearLayout.LayoutParams.MATCH_PARENT;
            int heightPixels = getResources().getDimensionPixelSize( R.dimen.banner_height );

            // Stretch to the width of the screen for banners to be fully functional

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPixels, heightPixels);

            adView.setLayoutParams(layoutParams);

            adView.startAutoRefresh();
            id_admob.addView(adView);


        id_admob.setVisibility(View.VISIBLE);
        adView.loadAd();

        Create_front();
        }



        /**
         * Loads the normalised home page and writes the raw HomeUrl into the address bar;
         * setTextURL ignores the app's own server pages.
         */
        void GoUrl ()
        {

            if(mWebView!=null)
                if(!HomeUrl.equals(""))    {
                    String homeurl = addhttps(HomeUrl);
                    mWebView.loadUrl(homeurl);
                    setTextURL(HomeUrl);
                }

        }
        /**
         * Shows the confirmation dialog for down_url on the UI thread. It returns early if the URL
         * is already in the download list, if the activity is finishing, if another confirmation
         * is open, or if the matching entry has isNo set. Accept starts a new download; cancel
         * frees the URL so it can be offered again.
         */
        void startDownloadPrepare(String down_url, String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_Listdowninfo != null)  {
                        for (int i = 0; i < m_Listdowninfo.size(); i++) { //list에 있을때는 리턴한다.
                            String url = m_Listdowninfo.get(i).videourl;
                            if(url==null) return;

                                // The fragment is stripped only when IsYoutubeWatch returns true
                                // for the stored URL, for example "a.com/v#t" becomes "a.com/v".
                                // That call also adds m_downURL to the offered list.
                                if (IsYoutubeWatch(url)) {
                                url = url.split("#")[0];
                            }
                            if(url==null) return;

                            if (url.equals(down_url)) return;

                        }
                    }

                    if ( mainActivity.isFinishing() || mAlert != null) return;

                    if (m_Listdowninfo != null)  {
                        for (int i = 0; i < m_Listdowninfo.size(); i++) {
                            String url = m_Listdowninfo.get(i).videourl;
                            if (url.equals(down_url) && m_Listdowninfo.get(i).isNo) return;
                        }
                    }

                    if (mainActivity != null) {
                        if (!mainActivity.isFinishing()) {

                            isDownloadWindow = true;

                            AlramDlgUtil.hideProgress2();

                            mAlert = AlramDlgUtil.showAlertConfirm(mainActivity, Constants.getString(R.string.download_youtube), mTitle + "\n" +  Constants.getString(R.string.download_youtube_notice), Constants.getString(R.string.download_youtube_down), Constants.getString(R.string.download_youtube_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Code 0 closes and nulls the dialog. indexCode 1111
                                            // makes the new entry go to the end of the list.
                                            mAlertHandler.sendEmptyMessage(0);
                                            isFailed=false;
                                            startDownload(down_url,title,1111);
                                            isURLOK=false;
                                            isDownloadWindow = false;
                                        }
                                    },

                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            isURLOK=false;
                                            // Forgets the page so the same URL can be offered
                                            // again after a cancel. The match is made against
                                            // m_downURL, the page on screen.
                                            for(int i=0;i<mYoutubeDownloadingURL.size();i++) {
                                                String url2 = mYoutubeDownloadingURL.get(i);
                                                if(url2.equals(m_downURL)) {
                                                    mYoutubeDownloadingURL.remove(i);
                                                    break;
                                                }
                                            }

                                            mAlertHandler.sendEmptyMessage(1);
                                            isDownloadWindow = false;
                                        }});
                        }
                    }

                }
            });

        }

        /**
         * Goes back in the WebView and clears isNo on the entry for the page being left. m_downURL
         * still holds the old URL here, because it is refreshed only by page loads and touches.
         */
        void goBackButton()
        {

            mWebView.goBack();

            for (int i = 0; i < m_Listdowninfo.size(); i++) {
                String url=m_Listdowninfo.get(i).videourl;
                if(url.equals(m_downURL)) {

                    m_Listdowninfo.get(i).isNo=false;
                    return;
                }
            }


        }

        @Override
        public boolean onKeyDown ( int keyCode, KeyEvent event)
        {
            // The back key moves through WebView history while there is any. After that it falls
            // through to the default, which closes the activity.
            if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
            {
                goBackButton();
                return true;
            } // 백 버튼으로 웹뷰에서 뒤로가기
            return super.onKeyDown(keyCode, event);
        }

        @Override
        protected void onResume() {
            super.onResume();

            if(url_String!=null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(url_String.getWindowToken(), 0);
            }
            // Resumes the WebView twice, once directly and once by reflection. Any exception from
            // either call is only logged.
            try {
                if (mWebView != null) {
                    mWebView.onResume();
                    Class.forName("android.webkit.WebView")
                            .getMethod("onResume", (Class[]) null)
                            .invoke(mWebView, (Object[]) null);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
        }

        @Override
        protected void onPause() {
            super.onPause();
            try {
                if (mWebView != null) mWebView.onPause();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            if(mAlert!=null) {
                mAlert.dismiss();
            }
            if(mDownloadingDialog!=null) {
                mDownloadingDialog.dismiss();
            }
            if(mDownloadlocate!=null) {
                mDownloadlocate.dismiss();
            }
            if(mSetupDialog!=null)  {
                mSetupDialog.dismiss();
            }

            if(AlramDlgUtil.progressDialog!=null)
                AlramDlgUtil.progressDialog.dismiss();
            if(AlramDlgUtil.progressDialog2!=null)
                AlramDlgUtil.progressDialog2.dismiss();
            if(AlramDlgUtil.progressDialog3!=null)
                AlramDlgUtil.progressDialog3.dismiss();
            if(AlramDlgUtil. asyncDialog!=null)
                AlramDlgUtil.asyncDialog.dismiss();
        }

        /**
         * Initialises the youtube-dl binary. On success it marks the library ready and starts the
         * non-forced update check. On failure the flag stays false, so StartCheckURL retries the
         * init.
         */
        private void initLibraries() {
            try {
                YoutubeDL.getInstance().init(this.getApplication());

                mYoutubeDLReady=true;
                updateYoutubeDL(false);


            } catch (YoutubeDLException e) {
                Logger.e(e, "failed to initialize youtubedl-android");
            }
        }

        /**
         * Binds the toolbar and download views with this activity as their click listener. The
         * download button starts disabled until a probe succeeds. The badges are brought in front
         * of their frame siblings, and the queue badge starts hidden.
         */
        private void initViews() {
            mTv_badger=findViewById(R.id.tv_badger);
            mTv_badgerque=findViewById(R.id.tv_badgerque);
            Button bt_downlist=findViewById(R.id.bt_downlist);
            Button bt_back=findViewById(R.id.bt_back);
            id_down=findViewById(R.id.id_down);
            bt_download = findViewById(R.id.bt_download);
            tv_downloadtitle=findViewById(R.id.tv_downloadtitle);
            id_titleview=findViewById(R.id.id_titleview);
            id_titleview.setVisibility(View.INVISIBLE);
            Button bt_downlistque=findViewById(R.id.bt_downlistque);
            bt_downlistque.setOnClickListener(this);
            id_down.setOnClickListener(this);
            bt_download.setOnClickListener(this);
            bt_download.setEnabled(false);
            bt_downlist.setOnClickListener(this);
            bt_back.setOnClickListener(this);

            FrameLayout mFamelayout=findViewById(R.id.id_famelayout);
            mFamelayout.bringChildToFront(mTv_badger);
            FrameLayout mFamelayoutque=findViewById(R.id.id_famelayoutque);
            mFamelayoutque.bringChildToFront(mTv_badgerque);
            mTv_badgerque.setVisibility(View.GONE);

        }

    /**
     * Full reset from the settings dialog: it rebuilds the database tables, clears WebView history
     * and cache, empties the shared download list, closes settings and deletes the cache
     * directory's files. It ends with a forced binary update, because true bypasses the version
     * skip.
     */
    public void DBCLEAR () {
        DBManager.getInstance().drop_values();
        DBManager.getInstance().create_tables();
        DBManager.getInstance().load_values();

        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.clearView();
        }

        if(mTv_badgerque!=null) {
            mTv_badgerque.setText(String.format("0"));
            mTv_badgerque.setVisibility(View.GONE);
        }
        m_Listdowninfo.clear();


        if (mAlertHandler != null) {
            mAlertHandler.sendEmptyMessage(5);
        }

        clearApplicationCache();

        updateYoutubeDL(true);
    }

        @Override
        public void onClick (View v){
            // Button dispatch. The download button starts the last probed URL with indexCode 1111,
            // so it is appended as a new entry. The queue button opens the pending-download
            // dialog.
            switch (v.getId()) {
                case R.id.bt_downlist:
                    Intent mdownloadlist = new Intent(MainActivity.this, DownloadListActivity.class);
                    mdownloadlist.putExtra("type","1");
                    startActivityForResult(mdownloadlist, DOWNLIST_ACTIVITY_FINISH);
                    break;

                case R.id.bt_downlistque:
                    showDownloadQueDialog();

                    break;

                case R.id.bt_home:
                    if(mWebView!=null)
                        if(!HomeUrl.equals(""))    {
                            String homeurl = addhttps(HomeUrl);
                            mWebView.loadUrl(homeurl);
                        }

                    break;
                case R.id.bt_download:
                    if(bt_download!=null) bt_download.setEnabled(false);
                    if (id_titleview != null) id_titleview.setVisibility(View.INVISIBLE);
                    startDownload(m_VideoURL, mTitle,1111);

                    break;

                case R.id.id_down:

                    showSetupDialog();
                    break;
                case R.id.bt_back:
                    goBackButton();
                    break;

            }
        }
        /**
         * The thread exists only to post the progress dialog back to the UI thread.
         */
        void createLoadingThread() {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlramDlgUtil.showProgress3(MainActivity.this);}});

                }

            }).start();
        }

        /**
         * Fallback update from a fixed release archive. It records the same fixed "update" marker
         * whether or not the update call threw.
         */
        void defaultupdate2(UpdateLoading callback) {
            try {
                YoutubeDL.getInstance().updateYoutubeDL(this.getApplication(), "https://github.com/yausername/youtubedl-lazy/releases/download/2020.06.06/youtube_dl.zip",callback,SingletonManager.getInstance().onesotre);

            } catch (YoutubeDLException e) {
                e.printStackTrace();
            }
            PrefUtil.setStrValue(mainActivity, "update", "66");
        }

        /**
         * Update with an empty source URL. Like defaultupdate2, it writes the fixed "update"
         * marker afterwards even on failure.
         */
        void defaultupdate(UpdateLoading callback) {
            try {
                YoutubeDL.getInstance().updateYoutubeDL(this.getApplication(), "",callback,SingletonManager.getInstance().onesotre);

            } catch (YoutubeDLException e) {
                e.printStackTrace();
            }
            PrefUtil.setStrValue(mainActivity, "update", "66");
        }
        /**
         * Checks the server version file and, unless nothing has changed, updates the youtube-dl
         * binary on a new thread. mUpdategate follows progress through the callback and is forced
         * to 100 after 50 seconds, on completion or on failure.
         */
        private void updateYoutubeDL(boolean isFirst) {

                TimerTask gate = new TimerTask() {
                    @Override
                    public void run() {
                        SingletonManager.getInstance().mUpdategate=100;
                    }
                };

            Timer timer = new Timer();
            timer.schedule(gate, 50000);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    UpdateLoading callback =new UpdateLoading() {

                        @Override
                        public void onStart() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlramDlgUtil.showProgress3(MainActivity.this);}});
                                }

                            }).start();
                        }
                        @Override
                        public void onUpdate(int percentage) {
                            SingletonManager.getInstance().mUpdategate=percentage;
                        }

                        @Override
                        public void onUpdateEnd() {
                            SingletonManager.getInstance().mUpdategate=100;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(MainActivity.this,"binary update success",Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onUpdatefailed() {
                            SingletonManager.getInstance().mUpdategate=100;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(MainActivity.this,"binary update failed",Toast.LENGTH_LONG).show();
                                }
                            })            ;        }
                    };


                    String version="";
                    String last_url="";

                    try {
                        JSONObject returnJsonBody = null;
                        String update = PrefUtil.getStrValue(mainActivity, "update", null);
                        String url2 = "http://app-server.example/studio/version.php";
                        // Tries the plain-http endpoint first; only if its body is not valid JSON
                        // does it retry over https.
                        String respons2 = JSONHttpCom.sendget(url2).replaceAll("\n", "");
                        try {
                            returnJsonBody = new JSONObject(respons2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            url2 = "https://app-server.example/studio/version.php";
                            respons2 = JSONHttpCom.sendget(url2).replaceAll("\n", "");
                            try {
                                returnJsonBody = new JSONObject(respons2);
                            } catch (JSONException ef) {
                                ef.printStackTrace();
                            }
                        }


                        // No usable reply means the default update runs anyway.
                        if (returnJsonBody == null) {
                            defaultupdate(callback);
                            return;
                        }

                        version = MyJson.getJsonString(returnJsonBody, "version");
                        last_url = MyJson.getJsonString(returnJsonBody, "url");
                        if (version != null) {
                            // Strips newlines and spaces so the string compares cleanly with the
                            // stored marker; for example "2021 .1\n" becomes "2021.1".
                            version = version.replaceAll("\n", "");
                            version = version.replaceAll(" ", "");
                        }
                        String version2 = getAppVersion();


                        // The update is skipped only when a marker exists, it equals the server
                        // version, the installed versionCode matches the one saved after the last
                        // update, and the update is not forced. With no stored marker the update
                        // always runs.
                        if (update != null) {
                            if (version == null) {
                                defaultupdate(callback);
                                return;
                            }
                            // 이전 버전과 같고 강제 갱신이 아니면 건너뛴다
                            if (update.equals(version) && version2.equals(before_appversion) && !isFirst) {
                                return;
                            }
                        }

                        YoutubeDL.getInstance().updateYoutubeDL(MainActivity.this.getApplication(), "",callback,SingletonManager.getInstance().onesotre);
                        // Saves both values only after the update call returns without throwing,
                        // so a failed attempt is retried on the next launch.
                        PrefUtil.setStrValue(mainActivity, "appversion", version2);
                        PrefUtil.setStrValue(mainActivity, "update", version);

                    } catch (final YoutubeDLException e) {
                        // On failure, the server's "url" is used if it sent one; otherwise the
                        // fixed release archive is used.
                        try {
                            if (last_url.equals("")) {
                                defaultupdate2(callback);
                            } else {

                                YoutubeDL.getInstance().updateYoutubeDL(MainActivity.this.getApplication(), last_url,callback,SingletonManager.getInstance().onesotre);


                                PrefUtil.setStrValue(mainActivity, "update", version);

                            }
                        } catch (YoutubeDLException e1) {
                            e1.printStackTrace();
                        }


                        e.printStackTrace();
                    }
                }
            }).start();

        }

         /**
          * Builds a youtube-dl request for down_url and a progress callback tied to it. The
          * request is then either attached to the existing failed entry (when isFailed is set) or
          * stored as a new database row. A blank URL only shows an error alert.
          */
         private void startDownload(String down_url, String title, int indexCode) {
             if (StringUtils.isBlank(down_url)) {
                 if(mainActivity!=null) {
                     if (!mainActivity.isFinishing()) {
                         AlramDlgUtil.showAlertOK(this, Constants.getString(R.string.sootube_error), Constants.getString(R.string.sootube_errorurl));
                     }
                 }
                return;
            }

            final YoutubeDLRequest request = new YoutubeDLRequest(down_url);
            // The youtube-dl output template names the file after the video title and extension
            // inside the current download directory.
            request.addOption("-o", getDownloadLocation().getAbsolutePath() + "/%(title)s.%(ext)s");
            if (onlyMP3) {
                request.addOption("-f", "140");
            } else {
                request.addOption("--no-mtime");
                request.addOption("-f", "best");
            }

            DownloadProgressCallback callback = new DownloadProgressCallback() {
                @Override
                public void onProgressUpdate(float progress, long etaSeconds,DownloadProgressCallback mcallback) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 다운로드하기시작 txt를 지운다.
                            List<CDownloadinfo> m_Listdowninfo = SingletonManager.getInstance().getDownloadInfo();
                            // The first entry with this URL loses its "not started" state as soon
                            // as any progress arrives.
                            for (int i = 0; i < m_Listdowninfo.size(); i++) {
                                if (m_Listdowninfo.get(i).videourl.equals(down_url)) {
                                    m_Listdowninfo.get(i).isNotStart=false;
                                    break;
                                }
                            }

                            //해당 adapter progress bar를 업데이트 한다
                            for (int i = 0; i < m_Listdowninfo.size(); i++) {

                                if (m_Listdowninfo.get(i).callback == mcallback) {
                                    m_Listdowninfo.get(i).isStart = true;
                                    m_Listdowninfo.get(i).isFailed=false;

                                    m_Listdowninfo.get(i).progress = progress;
                                    m_Listdowninfo.get(i).etaInSeconds = etaSeconds;
                                    if (m_Listdowninfo.get(i).progressBar != null)
                                        m_Listdowninfo.get(i).progressBar.setProgress((int) progress);

                                    if (m_Listdowninfo.get(i).tvDownloadStatus != null)
                                        m_Listdowninfo.get(i).tvDownloadStatus.setText(String.valueOf(progress) + "% (TIME " + String.valueOf(etaSeconds) + "s)");

                                    // At 100% the row switches to the converting text, since
                                    // youtube-dl may still be post-processing the file.
                                    if (progress >= 100) {
                                        if (m_Listdowninfo.get(i).tv_downtitle != null)
                                            m_Listdowninfo.get(i).tv_downtitle.setText( Constants.getString( R.string.string_convert_file));
                                    }
                                    break;
                                }
                            }

                        }
                    });

                }

                @Override
                public void onDownloadfailed(int indexcode) {
                    List<CDownloadinfo> m_Listdowninfo2 = SingletonManager.getInstance().getDownloadInfo();
                    // indexCode 1111 marks an entry added at the end, so it is resolved to the
                    // last position; with 4 entries that is index 3. An incomplete entry is then
                    // restarted through handler code 0.
                    if(indexcode==1111) indexcode=m_Listdowninfo2.size()-1;
                    if(m_Listdowninfo2.size()>indexcode) {
                        if (m_Listdowninfo2.get(indexcode).isComplete == false)
                            downloadlist_modify(0,indexcode, null);
                    }

                }
            };

            // With the field still null, nothing is started or stored.
            if (m_Listdowninfo != null) {
                if(isFailed==true) {
                    isFailed=false;

                    // The retry path updates only the first entry whose URL matches, and returns
                    // without inserting a new row.
                    List<CDownloadinfo> m_Listdowninfo=SingletonManager.getInstance().getDownloadInfo();
                    for(int i=0;i<m_Listdowninfo.size();i++) {
                        String url = m_Listdowninfo.get(i).videourl;
                        if (url.equals(down_url)) {
                            m_Listdowninfo.get(i).callback=callback;
                            m_Listdowninfo.get(i).request=request;
                            m_Listdowninfo.get(i).isStart=true;
                            m_Listdowninfo.get(i).isComplete=false;
                            downloadlist_modify(2,indexCode, m_Listdowninfo.get(i));
                            break;
                        }

                    }
                    return;
                }
                // Stores the new download with its title Base64-encoded by SingletonManager,
                // together with the callback and request that will later run it.
                DBManager.getInstance().insert_values(callback, request, down_url, SingletonManager.getBase64encode(title), indexCode, 0,0,1);
            }
        }

    /**
     * Runs on the main thread after a successful execute. It shows an interstitial, resets the
     * finished entry's counters, frees its URL, updates its database row and refreshes both
     * badges. The file badge shows nOnlyvideocount minus pending downloads: 5 videos with 2 still
     * pending gives "3".
     */
    void downloadsuccess(DownloadProgressCallback callback) throws URISyntaxException {
        showfrontADVIEW();
        String url2="";
        int not_complete=0;
        for(int i = 0; i<m_Listdowninfo.size();i++) {
            if(m_Listdowninfo.get(i).callback==callback){
                url2 = m_Listdowninfo.get(i).videourl;
                m_Listdowninfo.get(i).isComplete = true;
                m_Listdowninfo.get(i).isStart = false;
                m_Listdowninfo.get(i).isFailed = false;
                m_Listdowninfo.get(i).isNotStart = false;
                m_Listdowninfo.get(i).progress = 0;
                m_Listdowninfo.get(i).before_progress = 0;
                m_Listdowninfo.get(i).etaInSeconds = 0;
                m_Listdowninfo.get(i).stoptime = 0;
                m_Listdowninfo.get(i).completeurl = url2;
                for(int j=0;j<mYoutubeDownloadingURL.size();j++) {
                    String url = mYoutubeDownloadingURL.get(j);
                    if(url.equals(url2)) {
                        mYoutubeDownloadingURL.remove(j);
                        break;
                    }
                }
            }
            // The count runs after the entry is marked complete, so the download that just
            // finished is not counted as pending.
            if(m_Listdowninfo.get(i).isComplete==false)        not_complete++;
        }

        DBManager.getInstance().update_values(url2,1,0);

        if(not_complete==0 ) {
            if(mTv_badgerque!=null) {
                mTv_badgerque.setVisibility(View.GONE);
            }
        }
        else {
            if(mTv_badgerque!=null) {
                mTv_badgerque.setText(String.format("%d", not_complete));
            }
        }

        BringupFilelist();
        if(SingletonManager.getInstance().nOnlyvideocount-not_complete>0) {
            if(mTv_badger!=null)  {
            mTv_badger.setVisibility(View.VISIBLE);
            mTv_badger.setText(String.valueOf(SingletonManager.getInstance().nOnlyvideocount-not_complete));
             }
        }
        else {
            if (mTv_badger != null) {
                mTv_badger.setVisibility(View.GONE);
            }
        }
        Toast.makeText(mainActivity, Constants.getString(R.string.sootube_downloadsuccessful), Toast.LENGTH_LONG).show();
    }
    /**
     * With onesotre "0" and gumsooyong "0" no interstitial is shown. Otherwise the ad is shown if
     * ready and the next one is loaded straight away; if it is not ready, only a load is
     * requested; if it was never created, it is created now.
     */
    public void showfrontADVIEW() {

        if(SingletonManager.getInstance().onesotre!=null) {
            if (SingletonManager.getInstance().onesotre.equals("0")) {
                if (SingletonManager.getInstance().gumsooyong != null && SingletonManager.getInstance().gumsooyong.equals("0")) {
                    return;
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mInterstitialAd!=null) {
                    if (mInterstitialAd.isReady()) {
                        mInterstitialAd.showAd();
                        mInterstitialAd.loadAd();
                    }
                    else {
                        mInterstitialAd.loadAd();
                    }
                }
                else {
                    Create_front();
                }
            }});


    }


    /**
     * Any denied permission leads to an alert whose OK button closes the activity. The two
     * permissions are checked separately, so a full denial can stack two alerts. An empty result
     * array leaves isAllGranted true, and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult ( int requestCode, String[] permissions, int[] grantResults)
    {
        boolean isAllGranted = true;

        switch (requestCode) {
            case FILEPERMISSION_REQUEST:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }

                if (!isAllGranted) {
                    if(mainActivity!=null) {
                        if (!mainActivity.isFinishing())  {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                AlramDlgUtil.showAlertConfirm(mainActivity, Constants.getString(R.string.sootube_alert), Constants.getString(R.string.string_permission_failed), "ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }}

                                );
                            }

                            else {
                                AlramDlgUtil.showAlertConfirm(mainActivity, Constants.getString(R.string.sootube_alert), Constants.getString(R.string.string_permission_refuse), "ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                finish();
                                            }}

                                );
                            }

                            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                AlramDlgUtil.showAlertConfirm(mainActivity, Constants.getString(R.string.sootube_alert), Constants.getString(R.string.string_permission_failed), "ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }}

                                );
                            }

                            else {
                                AlramDlgUtil.showAlertConfirm(mainActivity, Constants.getString(R.string.sootube_alert), Constants.getString(R.string.string_permission_refuse), "ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                finish();
                                            }}

                                );
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Shows the stored file count on the badge, or hides the badge when the count is zero or
     * below.
     */
    public void setFileBadger() {
        int count=SingletonManager.getInstance().nOnlyvideocount;

        if(mTv_badger!=null) {

            if (count > 0) {
                mTv_badger.setVisibility(View.VISIBLE);
                mTv_badger.setText(String.valueOf(count));
            }
            else mTv_badger.setVisibility(View.GONE);
        }

    }



    /**
     * Besides permissions, this loads the database, resumes stored downloads and seeds the
     * start-page list, and onCreate relies on that setup. On API 23 and up, storage permission is
     * requested when Settings.System.canWrite returns false.
     */
    public boolean isStoragePermissionGranted() {
        String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        DBManager.getInstance().Init(this);
        DBManager.getInstance().load_values();
        cantserverConnect();
        BringupFilelist();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.System.canWrite(this)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, FILEPERMISSION_REQUEST );

                return false;
            }
            return true;
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Asks SingletonManager to rebuild its downloaded-video list with empty arguments.
     * downloadsuccess reads nOnlyvideocount right after this call.
     */
    public void BringupFilelist() {
        SingletonManager.getInstance().setVideodownList("",null);
    }

    /**
     * Wraps a list operation in a Message so callers on any thread reach
     * downloadlist_modify_handler, which handles it on the main thread. msg.what is the list index
     * or indexCode, and arg1 the operation code.
     */
    public void downloadlist_modify(int arg1,int i, CDownloadinfo downloadque ) { //i 는 실제 리스트 번호와 일치
        Message msg = new Message();
        msg.what = i;
        msg.arg1 = arg1;
        if (downloadque != null) {
            msg.obj = downloadque;
        }
        downloadlist_modify_handler.sendMessage(msg);
    }

    /**
     * Counts entries that are not complete. A non-zero count updates the badge and posts code 9,
     * which redraws the queue dialog if one is open.
     */
    void setQueBadge() {
        List<CDownloadinfo> m_Listdowninfo=SingletonManager.getInstance().getDownloadInfo();
        mTv_badgerque.setVisibility(View.VISIBLE);
        int que_count=0;

        for(int i=0;i<m_Listdowninfo.size();i++) {
            if(m_Listdowninfo.get(i).isComplete==false) {
                que_count++;
            }
        }

        if(que_count==0)
            mTv_badgerque.setVisibility(View.GONE);
        else {
            mTv_badgerque.setText(String.format("%d",que_count));
            mAlertHandler.sendEmptyMessage(9);
        }
    }

    void excute_download(DownloadProgressCallback callback, YoutubeDLRequest request, int msgcode) {
        // The blocking execute runs on a new thread and the result arrives on the main thread.
        // bindUntilEvent disposes the subscription when the activity is destroyed, and late errors
        // then go to the hook set in essentialRxmethod.
        Observable.fromCallable(() -> YoutubeDL.getInstance().execute(request, callback,msgcode))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))

                .onErrorReturn( it -> {
                    Logger.d("soo", "failed to download");
                    return null;
                })
                .subscribe(
                        (YoutubeDLResponse it) -> downloadsuccess(callback),
                        e -> {
                            String url2="";
                            int not_complete=0;
                            for(int i = 0; i<m_Listdowninfo.size();i++) {
                                if(m_Listdowninfo.get(i).isComplete==false)        not_complete++;
                                if(m_Listdowninfo.get(i).callback==callback){
                                    m_Listdowninfo.get(i).isStart = false;
                                    url2 = m_Listdowninfo.get(i).videourl;
                                    m_Listdowninfo.get(i).isFailed = true;
                                    for(int j=0;j<mYoutubeDownloadingURL.size();j++) {
                                        String url = mYoutubeDownloadingURL.get(j);
                                        if(url.equals(url2)) {
                                            mYoutubeDownloadingURL.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }

                            Toast.makeText(mainActivity,"download failed",Toast.LENGTH_LONG).show();
                            Logger.e(e, "failed to download");

                            DBManager.getInstance().update_values(url2,0,1);

                            if(not_complete==0 ) {
                                mTv_badgerque.setVisibility(View.GONE);
                            }
                            else {
                                mTv_badgerque.setText(String.format("%d", not_complete));
                            }
                            if (mDownloadingDialog != null) mDownloadingDialog.dismiss();
                            showDownloadQueDialog();

                        }
                );
    }

    /**
     * mkdir creates only the last directory level, so the parent of downdir must already exist.
     */
    public File getDownloadLocation() {
        String download = SingletonManager.getInstance().downdir;
        File youtubeDLDir=new File(download);
        if (!youtubeDLDir.exists()) youtubeDLDir.mkdir();
        return youtubeDLDir;
    }
    /**
     * Returns the locale's language code, such as "ko", not a country. A null value defaults to
     * "ko".
     */
    public String isCountry() {
        String country = getResources().getConfiguration().locale.getLanguage();
        if(country==null) country="ko";
        return country;
    }

    /**
     * versionCode as a string, or "0" when the lookup fails. Callers parse it back with
     * Integer.valueOf.
     */
    private String getAppVersion() {
        String version = "0";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            version = String.valueOf(pInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
    public String getAppVersionName() {
        String version = "1.0.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
    /**
     * Sends the login POST with language, service name, versionCode, SDK level and, when
     * available, device id and push token. The tag REQUEST_SERVER_LOGIN routes the reply to
     * respLogin.
     */
    public void reqlogin() {

        AppInformation aInfo = AppInformation.getInstance();
        String peopleUrl = "fenmenia/login2.php";

        JSONHttpCom com = new JSONHttpCom(mainActivity, Constants.getAPIUrl(peopleUrl));
        com.setOnCommandResult(this);


        String hl = isCountry();
        com.addPostBody("hl",hl);
        com.addPostBody("service","sootube");
        String version=getAppVersion();

        com.addPostBody("version",version );
        String osver=String.format("%d",Build.VERSION.SDK_INT);
        com.addPostBody("osver",osver );

        String deviceID = aInfo.getDeviceId();
        if (deviceID != null)   com.addPostBody("device_id",  deviceID);
        String deviceToken = SingletonManager.getInstance().getDeviceToken();

        if (deviceToken != null) {

            com.addPostBody("device_tokken",deviceToken);
        }

        com.addPostBody("device_type",  "android");

        com.tag = REQUEST_SERVER_LOGIN;
        com.execute();
    }

    @Override
    public void respComCompleted(Command com) {
        // Only the login tag is handled; replies with any other tag are ignored.
        switch (((TestCom) com).tag) {
            case REQUEST_SERVER_LOGIN:
                respLogin((JSONHttpCom) com);
                break;
        }
    }

    /**
     * True when the text parses as either a JSON object or a JSON array.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // in case JSONArray is valid as well
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the URL should not be probed: a load error is pending, the URL is null or
     * empty, or it exactly equals a known start page. Matches are exact, so a start page with an
     * added path or query still counts as a candidate.
     */
    boolean checkDownloadURL(String m_downURL) {
        if(url_error) { // 에러 발생시
            url_error=false;
            return true;
        }

        if(m_downURL==null) return true;
        if(m_downURL.equals("")) return true;

        for(int i=0; i<mURL_List.size();i++) {
            String url = mURL_List.get(i);
            boolean has = m_downURL.equals(url);
            if(has) return true;

        }

        return false;
    }

    /**
     * Copies the server flags into SingletonManager, shows any notice, merges the server's URL
     * list into mURL_List and offers an app update when the server version is higher. On first
     * launch it opens help, and it then shows the banner. A null body uses offline defaults:
     * gumsooyong "0", LOGIC "1", version "0".
     */
    void respLogin(JSONHttpCom resp) {  //해당 서버에서 받아오는 값
        String version;
        if (resp.getBody() != null) {
            SingletonManager.getInstance().front = MyJson.getJsonString(resp.getBody(), "front");
            SingletonManager.getInstance().time = MyJson.getJsonString(resp.getBody(), "time");
            SingletonManager.getInstance().gumsooyong = MyJson.getJsonString(resp.getBody(), "gumsooyong39");
            SingletonManager.getInstance().TOPAD = MyJson.getJsonString(resp.getBody(), "TOPAD");

            SingletonManager.getInstance().LOGIC = MyJson.getJsonString(resp.getBody(), "gajja");


            SingletonManager.getInstance().YOUTUBEMESSAGE = MyJson.getJsonString(resp.getBody(), "message2");

            // A missing flag defaults to "1". onesotre "1" also forces "1", which lets the gated
            // paths run.
            if (SingletonManager.getInstance().gumsooyong == null)  {
                SingletonManager.getInstance().gumsooyong = "1";
            }

            if(SingletonManager.getInstance().onesotre.equals("1")) {
                SingletonManager.getInstance().gumsooyong = "1";

            }


            if (SingletonManager.getInstance().LOGIC == null) {
                SingletonManager.getInstance().LOGIC = "1";
            }

            String noticelevel = MyJson.getJsonString(resp.getBody(), "notice");

            //알림메시지를 보여주는 코드
            if (noticelevel != null)
                if (!noticelevel.equals("0")) {
                    String message = MyJson.getJsonString(resp.getBody(), "message");
                    if (message != null)   {
                        if(mainActivity!=null) {
                            if (!mainActivity.isFinishing()) {
                                AlramDlgUtil.showAlertConfirm(mainActivity, Constants.getString(R.string.sootube_alert), message, "ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }}

                                );

                            }
                        }
                    }
                }

            version = MyJson.getJsonString(resp.getBody(), "version");
            mVersionCode=version;

            JSONArray json_array = MyJson.getJsonArray(resp.getBody(), "list");
            // Without a "list" array the method returns here, skipping isServerOk, the update
            // prompt, help and the banner call.
            if (json_array == null) {

                return;
            }


            for (int i = 0; i < json_array .length(); i++) {

                String url = MyJson.getJsonString(json_array, i);
                boolean Isfind = false;
                for(int j=0;j<mURL_List.size();j++) {
                    String url2 = mURL_List.get(j);
                    if(url2.equals(url)) {
                        Isfind=true;
                        break;
                    }
                }
                // Server URLs are added only if they are not already present, so repeated logins
                // do not grow the list with duplicates.
                if(!Isfind) { //해당 url 주소가 없을때만 넣어주기 위한 코드
                    mURL_List.add(url);
                }
            }

        } else {
            SingletonManager.getInstance().front="0";
            SingletonManager.getInstance().time="30";

            SingletonManager.getInstance().update="1";
            SingletonManager.getInstance().gumsooyong="0";
            SingletonManager.getInstance().LOGIC="1";
            version="0";



        }

        isServerOk=true;
        PackageInfo appInfo;
        try {
            appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Compares the installed versionCode with the server version parsed as an int; for
            // example installed 12 against server "13" prompts. The prompt appears only when
            // onesotre is "0".
            if (appInfo.versionCode < Integer.valueOf(version) && mainActivity!=null) {
                if(mainActivity!=null) {
                    if (!mainActivity.isFinishing()) {
                        if (SingletonManager.getInstance().onesotre != null && SingletonManager.getInstance().onesotre.equals("0")) {
                            AlramDlgUtil.showAlertConfirm(this, "update", "not lastest version please update app", "update", "later", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    executeUpdateLink(true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                        }
                    }
                }

            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(mIsFirstlauncher) {
            ShowHelpActivity();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowAd();
            }

        });
    }

    /**
     * Opens the help screen unless onesotre is "0" and gumsooyong is "0". Result 10002 then leads
     * to the URL entry screen.
     */
    void ShowHelpActivity() {
        if (SingletonManager.getInstance().onesotre != null) {
            if (SingletonManager.getInstance().onesotre.equals("0")) {
                if (SingletonManager.getInstance().gumsooyong != null) {
                    if (!SingletonManager.getInstance().gumsooyong.equals("0")) {
                        Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                        startActivityForResult(intent, 10002);
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                    startActivityForResult(intent, 10002);
                }
            } else {
                Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                startActivityForResult(intent, 10002);
            }
        } else {
            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            startActivityForResult(intent, 10002);
        }
    }

    /**
     * Opens the app's store page through a market: intent. Launch errors are only logged, and the
     * activity finishes afterwards when isFinish is true.
     */
    void executeUpdateLink(boolean isFinish) {

        Intent oneStoreLaunchIntent = new Intent(Intent.ACTION_VIEW);

        oneStoreLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            String scheme="market://details?id=com.fenmenia.download";

            oneStoreLaunchIntent.setData(Uri.parse(scheme));

            this.startActivity(oneStoreLaunchIntent);

        } catch(Throwable e2) {

            e2.printStackTrace();

        }

        if (isFinish)
            mainActivity.finish();
    }

    /**
     * Skips position 0 of the node list. An entry counts as having a file when its indexCode
     * equals some node's matchcode.
     */
    boolean ishavefile(CDownloadinfo downloadque) {
     List<CVideoList> videolists = SingletonManager.getInstance().getNodeList();
        if ((videolists.size() > 1)) {
            for (int i = 1; i < videolists.size(); i++) {
                CVideoList VideoList = videolists.get(i);
                if (downloadque.indexCode == VideoList.matchcode) return true;

            } }

     return false;
    }

    /**
     * Restores stored downloads at startup. Entries are renumbered to their list positions. If all
     * of them are complete and not failed (an empty list counts), the tables are reset. Each
     * incomplete entry with a URL is then restarted through the isFailed retry path, or dropped if
     * its URL is a known start page.
     */
    void LoadSqliteDB() {
        List<CVideoList> videolists = SingletonManager.getInstance().getNodeList();
        m_Listdowninfo = SingletonManager.getInstance().getDownloadInfo();
            int complete=0;
        for (int i = 0; i < m_Listdowninfo.size(); i++) {
            m_Listdowninfo.get(i).indexCode=i;
            if(m_Listdowninfo.get(i).isFailed==false)   {
                if(m_Listdowninfo.get(i).isComplete)
                    complete++;
            }

        }
        // The equality holds only when every entry is complete and not failed; for example 3 of 3
        // resets the tables, 2 of 3 does not.
        if(complete==m_Listdowninfo.size()) {
            DBManager.getInstance().drop_values();
            DBManager.getInstance().create_tables();
            DBManager.getInstance().load_values();
        }
        if( videolists.size()>m_Listdowninfo.size()) {
            for (int i = 1; i < videolists.size(); i++) {
                CVideoList VideoList = videolists.get(i);
                if (videolists.size() > 1) {
                    String videoName = VideoList.title;
                    boolean Isdb = false;


                    for (int j = 0; j < m_Listdowninfo.size(); j++) {
                        if (videoName.contains(m_Listdowninfo.get(j).mTitle)) {
                            Isdb = true;
                            break;
                        }
                    }

                }
            }
        }

        for (int i = 0; i < m_Listdowninfo.size(); i++) {


           if (ishavefile(m_Listdowninfo.get(i))) {//해당 파일이 있으면
                m_Listdowninfo.get(i).indexCode = i;
               if (m_Listdowninfo.get(i).isComplete==false) {
                   if (m_Listdowninfo.get(i).videourl.equals("")) {
                   } else {
                       m_downURL = m_Listdowninfo.get(i).videourl;
                       mTitle = m_Listdowninfo.get(i).mTitle;

                       // A URL that is now a known start page is deleted from both the database
                       // and the list; i-- keeps the loop on the element that moved into this
                       // slot.
                       if (!checkDownloadURL(m_downURL)) {
                           int indexCode = m_Listdowninfo.get(i).indexCode;
                           isFailed = true;
                           startDownload(m_downURL, mTitle, indexCode);
                       } else {
                           DBManager.getInstance().delete_values(m_Listdowninfo.get(i).indexCode);
                           m_Listdowninfo.remove(i);
                           i--;
                       }
                   }
               }

            }
            else {
                // Entries with no matching file restart with their position as indexCode; an empty
                // URL is left alone.
                if ( m_Listdowninfo.get(i).isComplete==false) {
                    isFailed=true;
                    if (!m_Listdowninfo.get(i).videourl.equals("")) {
                        startDownload(m_Listdowninfo.get(i).videourl,m_Listdowninfo.get(i).mTitle,i);
                    }
                }
            }
        }

    }

    /**
     * Sends the legacy launcher broadcast for a home-screen shortcut once. The "check" preference
     * is written every time, so later launches skip the broadcast.
     */
    public void createDesktopIcon() {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String data = prefs.getString("check", "");

        if (data.isEmpty()) {
            //바로가기 추가
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClassName(this, getClass().getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(intent);
        }

        //data 값을 넣어 한번만 진행 되도록 합니다.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("check", "exist");
        editor.commit();
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the download list shows an interstitial. Returning from the folder screen
        // resets mTreeSteps and reopens settings through code 8.
        if (requestCode == DOWNLIST_ACTIVITY_FINISH) {
            showfrontADVIEW();
        } else if (requestCode == OPTION_ACTIVITY_FINISH) {
            SingletonManager.getInstance().mTreeSteps = 0;
            mAlertHandler.sendEmptyMessage(8);
        }
        else if(requestCode == 10001){
            // A chosen URL fills both address fields and is loaded. Whether it is also saved as
            // the home "url" depends on mIsFirst and the server flags.
            if (data != null) {
                String url_txt = data.getStringExtra("data");
                if(url_txt!=null) {


                    if (edit_url != null)
                        edit_url.setText(url_txt);
                    if (url_String != null)
                        url_String.setText(url_txt);
                    if (mWebView != null) {

                        mWebView.loadUrl(addhttps(url_txt));
                    }
                    // After help, with onesotre "0" and gumsooyong "0" only URLs without "youtube"
                    // are saved; every other flag combination saves any URL.
                    if (mIsFirst) {
                        if (SingletonManager.getInstance().onesotre != null) {

                            if (SingletonManager.getInstance().onesotre.equals("0")) {
                                if (SingletonManager.getInstance().gumsooyong != null) {

                                    if (SingletonManager.getInstance().gumsooyong.equals("0")) {

                                        if (url_txt != null)
                                            if (!url_txt.contains("youtube")) {
                                                PrefUtil.setStrValue(getApplicationContext(), "url", addhttps(url_txt));
                                            }

                                    } else {
                                        PrefUtil.setStrValue(getApplicationContext(), "url", addhttps(url_txt));
                                    }

                                } else {
                                    PrefUtil.setStrValue(getApplicationContext(), "url", addhttps(url_txt));
                                }


                            } else {
                                PrefUtil.setStrValue(getApplicationContext(), "url", addhttps(url_txt));

                            }

                        }
                        mIsFirst = false;

                    } else {

                        if (SingletonManager.getInstance().onesotre != null) {

                            if ((SingletonManager.getInstance().onesotre.equals("1"))) {
                                if (url_txt.contains("youtube")) {
                                    PrefUtil.setStrValue(getApplicationContext(), "url", addhttps(url_txt));
                                }


                            }

                        }

                    }
                    // Independently, any URL containing "youtube" is saved when gumsooyong is not
                    // "0", and may overwrite a value saved above.
                    if (SingletonManager.getInstance().gumsooyong != null) {
                        if (!SingletonManager.getInstance().gumsooyong.equals("0") &&  url_txt.contains("youtube")) {
                            PrefUtil.setStrValue(getApplicationContext(), "url", addhttps(url_txt));
                        }
                    }


                }

            }
            // Cleared even when no data came back, so the address field can open the entry screen
            // again.
            mIsLoack=false;
        }
         else if (requestCode == 10002) {

             // After help, the next URL chosen is treated as a home-page candidate; the entry
             // screen opens automatically unless onesotre is "1".
             mIsFirst=true;
            if(!SingletonManager.getInstance().onesotre.equals("1")) {
                Intent intent = new Intent(MainActivity.this, MyAutoCompleteTextView.class);
                intent.putExtra("url", "");
                intent.putExtra("setup","0");
                startActivityForResult(intent, 10001);
            }
        }

    }

    /**
     * Builds the settings dialog: version line, save folder, home URL and three preference
     * checkboxes. The checkboxes write their preferences as soon as they change; Apply saves the
     * URL and applies the top-bar setting. A second call while the dialog is showing returns
     * before creating another.
     */
    public void showSetupDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout2 = (LinearLayout) inflater.inflate(R.layout.row_setup_layout, null);
        AlertDialog.Builder alertDialogAdd2 = new AlertDialog.Builder(this);
        alertDialogAdd2.setView(layout2);

        LinearLayout titleLayout = (LinearLayout) View.inflate(this, R.layout.row_custom_title, null);


        Button bt_update=titleLayout.findViewById(R.id.bt_update);
        TextView tv_title=titleLayout.findViewById(R.id.tv_title);
        TextView tv_version=titleLayout.findViewById(R.id.tv_version);
        alertDialogAdd2.setCustomTitle(titleLayout);

        int mVersion=0;
        if(mVersionCode!=null)
            if(!mVersionCode.equals(""))
                mVersion=Integer.valueOf(mVersionCode);

        // The update button appears only when the server version is higher than the installed
        // versionCode, for example "13" against 12.
        if(mVersion>Integer.valueOf(getAppVersion())) {
            tv_version.setText(String.format("ver:%s(not lastest ver)", getAppVersionName()));
            bt_update.setVisibility(View.VISIBLE);
            bt_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    executeUpdateLink(true);
                }
            });
        }
        else  {
            tv_version.setText(String.format("ver:%s(lastest version)", getAppVersionName()));
            bt_update.setVisibility(View.GONE);
        }

        tv_title.setText(String.format("%s",Constants.getString(R.string.sootube_setting)));
        alertDialogAdd2.setIcon(R.drawable.ic_launcher);

        if ( mSetupDialog != null && mSetupDialog .isShowing()) {

            return;
        }

        mSetupDialog = alertDialogAdd2.create();

        Window dialogWindow = mSetupDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        mSetupDialog.show();

        String topbar = PrefUtil.getStrValue(getApplicationContext(),"topbar",null);
        String push = PrefUtil.getStrValue(getApplicationContext(),"push",null);
        String Url = PrefUtil.getStrValue(getApplicationContext(),"url",null);

        CheckBox check_hidebar=layout2.findViewById(R.id.check_hidebar);
        CheckBox check_onlymp3=layout2.findViewById(R.id.check_push);
        CheckBox check_highquality=layout2.findViewById(R.id.check_auto);
        edit_url = layout2.findViewById(R.id.edit_url);
        msaveurl = layout2.findViewById(R.id.tv_defaulturl);
        if(msaveurl!=null) {
            String download = SingletonManager.getInstance().downdir;

            msaveurl.setText(download);
            msaveurl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDownloadFolder();
                }
            });
        }

        if(Url!=null) {
            edit_url.setText(Url);
        }

        edit_url.setSelection(edit_url.getText().length());
        // Like the main address bar, touching this field opens the entry screen, with "setup" "1";
        // the result comes back through request 10001.
        edit_url.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mIsLoack==false) {
                    mIsLoack=true;
                    Intent intent = new Intent(MainActivity.this, MyAutoCompleteTextView.class);
                    intent.putExtra("url", "");
                    intent.putExtra("setup","1");
                    startActivityForResult(intent, 10001);
                }

                return true;
            }
        });


        if(topbar!=null) {
            if(topbar.equals("true")) {
                check_hidebar.setChecked(true);
            }
            else {
                check_hidebar.setChecked(false);
            }

        }
        else {
            // A missing preference is created as "false" the first time the dialog opens.
            check_hidebar.setChecked(false);

            PrefUtil.setStrValue(getApplicationContext(),"topbar","false");
        }

        if(!highQuality) {
            check_highquality.setChecked(false);
        }
        else {
            check_highquality.setChecked(true);
        }


        if(push!=null) {
            if(push.equals("true")) {
                check_onlymp3.setChecked(true);
            }
            else {
                check_onlymp3.setChecked(false);
            }

        }
        else {
            check_onlymp3.setChecked(false);

            PrefUtil.setStrValue(getApplicationContext(),"push","false");
        }

        check_hidebar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtil.setStrValue(getApplicationContext(),"topbar",String.valueOf(isChecked));
            }
        });


        check_highquality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing quality also hides the title bar, so a previously probed title is not
                // downloaded without a new probe.
                highQuality=isChecked;
                PrefUtil.setStrValue(getApplicationContext(),"highQuality",String.valueOf(highQuality));
                if ( id_titleview!=null) id_titleview.setVisibility(View.INVISIBLE);

            }
        });
        check_onlymp3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onlyMP3=isChecked;
                PrefUtil.setStrValue(getApplicationContext(),"push",String.valueOf(isChecked));

            }
        });
        Button bt_reset=layout2.findViewById(R.id.bt_resetclear);
        bt_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBCLEAR();
            }
        });
        Button bt_apply=layout2.findViewById(R.id.bt_apply);
        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edit_url != null) {
                    String url = edit_url.getText().toString();
                    PrefUtil.setStrValue(getApplicationContext(),"url",url);
                    HomeUrl=url;
                }
                if(check_hidebar.isChecked()) {
                    mTopmenu.setVisibility(View.GONE);
                }
                else {
                    mTopmenu.setVisibility(View.VISIBLE);
                }
                if (mWebView != null) {
                    // An empty URL falls back to the language-specific default page, the same
                    // choice onCreate makes.
                    if(HomeUrl.equals("")) {
                        if(isCountry().equals("ko")) {
                            HomeUrl = "http://app-server.example/studio/sootube.html";
                        }
                        else {
                            HomeUrl = "http://app-server.example/studio/sootube2.html";
                        }
                    }
                }

                mAlertHandler.sendEmptyMessage(5);
                if(url_String!=null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(url_String.getWindowToken(), 0);
                }

            }
        });

    }


    /**
     * Builds one row per incomplete download and stores the row's views on the entry, so the
     * progress callback can update them while the dialog is open. Each retry button is tagged with
     * its list index, which handler code 3 receives.
     */
    public void showDownloadQueDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final LinearLayout barlayout = (LinearLayout) inflater.inflate(R.layout.row_item_close, null);
        LinearLayout bigbar=(LinearLayout)inflater.inflate(R.layout.row_downloadque_layout, null);
        for (int i = 0; i < m_Listdowninfo.size(); i++) {
           if(m_Listdowninfo.get(i).isComplete==false) {
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.row_downloadque_item, null);
               m_Listdowninfo.get(i).tvDownloadStatus = layout.findViewById(R.id.tv_status);
               m_Listdowninfo.get(i).tv_downtitle = layout.findViewById(R.id.tv_downtitle);
               m_Listdowninfo.get(i).progressBar = layout.findViewById(R.id.progress_bar);
                m_Listdowninfo.get(i).bt_retry = layout.findViewById(R.id.bt_retry);
                m_Listdowninfo.get(i).bt_retry.setTag(i);
                m_Listdowninfo.get(i).bt_retry.setVisibility(View.GONE);
                m_Listdowninfo.get(i).bt_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<CDownloadinfo> m_Listdowninfo = SingletonManager.getInstance().getDownloadInfo();

                        int arg1=(Integer)view.getTag();
                        CDownloadinfo downloadinfo = m_Listdowninfo.get(arg1);

                        downloadlist_modify(3,arg1, downloadinfo);
                    }
                });

               m_Listdowninfo.get(i).tvDownloadStatus.setVisibility(View.VISIBLE);
               if (m_Listdowninfo.get(i).mTitle != null)
                  m_Listdowninfo.get(i).tv_downtitle.setText(m_Listdowninfo.get(i).mTitle);

               m_Listdowninfo.get(i).id_progressbarview = layout.findViewById(R.id.id_progressbarview);
               m_Listdowninfo.get(i).progressBar.setProgress((int) m_Listdowninfo.get(i).progress);
               m_Listdowninfo.get(i).tvDownloadStatus.setText(String.valueOf(m_Listdowninfo.get(i).progress) + "% (ETA " + String.valueOf(m_Listdowninfo.get(i).etaInSeconds) + "s)");
               bigbar.addView(layout);
                }

        }
        bigbar.addView(barlayout);
        // The rows are built first; an already-visible dialog is kept and no second one is
        // created.
        if ( mDownloadingDialog != null && mDownloadingDialog .isShowing()) {

            return;
        }
        AlertDialog.Builder alertDialogdown = new AlertDialog.Builder(this);
        alertDialogdown.setView(bigbar);
        alertDialogdown.setTitle(String.format(Constants.getString(R.string.sootube_downpress_list)));

        alertDialogdown.setIcon(R.drawable.ic_launcher);

        if(mainActivity!=null) {
            if (!mainActivity.isFinishing())   mDownloadingDialog = alertDialogdown.show();
        }


        Button mbtn=bigbar.findViewById(R.id.bt_ok);
        mbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertHandler.sendEmptyMessage(6);
            }
        });


    }

    /**
     * Lets the user pick DCIM, Downloads, or a "sootube" subfolder of Downloads (preselected) as
     * the save folder, or browse for one. Preset choices update downdir, persist "downloadlocate"
     * and refresh the label in the settings dialog; every choice then closes this chooser through
     * code 7.
     */
    public void showDownloadFolder() {
        String[] items;
           items=new String[]{Constants.getString(R.string.string_option_dcim), Constants.getString(R.string.string_option_downloads),Constants.getString(R.string.string_option_default),Constants.getString(R.string.string_option_setmine)};
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(Constants.getString(R.string.string_option_setfolder));
        ab.setNegativeButton("OK", null);
        ab.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which ==0) {
                    String download=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"";
                    SingletonManager.getInstance().downdir=download;
                } else if (which == 1) {
                    String download=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"";
                    SingletonManager.getInstance().downdir=download;
                }
                 else if (which == 2) {
                    String download=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/sootube";
                    SingletonManager.getInstance().downdir=download;
                }

                 else if(which == 3){
                    Intent mdownloadlist = new Intent(MainActivity.this, DownloadListActivity.class);
                    mdownloadlist.putExtra("type","2");
                    // Choice 3 defers to DownloadListActivity with type "2"; its result
                    // (OPTION_ACTIVITY_FINISH) reopens the settings dialog.
                    startActivityForResult(mdownloadlist, OPTION_ACTIVITY_FINISH);

                }

                if(which!=3) {
                    PrefUtil.setStrValue(getApplicationContext(), "downloadlocate",SingletonManager.getInstance().downdir);
                    Toast.makeText(mainActivity, SingletonManager.getInstance().downdir+"  "+Constants.getString(R.string.string_option_ok), Toast.LENGTH_LONG).show();
                }



                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (msaveurl != null)
                                          msaveurl.setText(SingletonManager.getInstance().downdir);
                                  }
                              }
                );

                mAlertHandler.sendEmptyMessage(7);
            }
        });
        mDownloadlocate = ab.show();
    }
    public boolean showListItemDialog() {
        final String[] items = {"test1", "test2", "test3"};

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("test");
        ab.setNegativeButton(Constants.getString(R.string.label_cancel), null);

        ab.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        ab.show();


        return true;
    }

    /**
     * The outer brackets wrap the negated class, so everything except Hangul syllables, ASCII
     * letters and digits, and whitespace is removed. For example, "Hello! Vid_1" becomes "Hello
     * Vid1".
     */
    String StringUniqueReplace(String s) {
        String regex="[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]";

        return s.replaceAll("[" +regex+"]", "");
    }

    /**
     * Deletes files recursively under dir, or under the cache directory when dir is null.
     * Directories themselves are kept. A null listing throws inside the try, and the exception is
     * swallowed.
     */
    private void clearApplicationCache(File dir) {
        if(dir==null)
            dir =  this.getCacheDir();
        if(dir==null)
            return;



        File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        }
        catch(Exception e){}
    }

    /**
     * Entry point for clearing the cache root; subdirectories are emptied through the overload
     * above.
     */
    private void clearApplicationCache() {
        File dir =  this.getCacheDir();
        if(dir==null)
            return;



        File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        }
        catch(Exception e){}
    }


    public void download_WebLink()
    { // 새 APK를 내려받아 저장한 뒤 설치를 진행한다
        if(mYoutubeUpdate) {
            AlramDlgUtil.showAlertOK(mainActivity, getString(R.string.download_youtube), getString(R.string.youtube_already_download));
            return;
        }
        AlramDlgUtil.showProgress9(mainActivity);
        // Streams the APK to public Downloads in 1 KB chunks on a new thread. Any I/O failure
        // clears mYoutubeUpdate and hides the progress dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = null;

                    Log.e("DOWNLOAD", "start");

                    URL url = new URL("http://app-server.example/download.apk");

                    connection = (HttpURLConnection)url.openConnection();
                    connection.setDoOutput(true);
                    connection.connect(); // 연결
                    Log.e("DOWNLOAD", "Connect");
                    String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/download.apk";
                    File file = new File(PATH);
                    FileOutputStream outputStream = new FileOutputStream(file);
                    Log.e("DOWNLOAD", "fileoutput");
                    InputStream inputStream = connection.getInputStream();

                    int totalSize = connection.getContentLength(); //파일 총 크기

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                        outputStream.write(buffer, 0, bufferLength);
                        Log.e("DOWNLOAD", "saving...");
                    }
                    outputStream.close();
                    inputStream.close();
                    connection.disconnect();
                    mYoutubeUpdate = true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    mYoutubeUpdate=false;
                } catch (IOException e) {
                    e.printStackTrace();
                    mYoutubeUpdate=false;
                }

                Log.e("DOWNLOAD", "end");

                if (mYoutubeUpdate) {
                    File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/download.apk");
                    // A file whose signatures do not match the installed app's is deleted before
                    // anything else happens to it.
                    if (!hasOwnSignature(apk)) {
                        Log.e("DOWNLOAD", "signature mismatch");
                        apk.delete();
                        mYoutubeUpdate = false;
                        AlramDlgUtil.hideProgress();
                        return;
                    }
                }

                if (!mYoutubeUpdate) {
                    AlramDlgUtil.hideProgress();
                    return;
                }

                Log.e("DOWNLOAD", "InstallAPK Method Called");
                // remove() opens the uninstall prompt and then the install prompt for the saved
                // file.
                remove();
            }
        }).start();
    }


    /**
     * Rechecks the signatures, since the file could have changed after the download. It then
     * passes the file to the installer through a FileProvider URI whose authority is the package
     * name plus ".provider". API 24 and up use ACTION_INSTALL_PACKAGE with a read grant; older
     * versions use ACTION_VIEW.
     */
    public void installAPK() { //인스톨 APK --> 깔아주는 코드
        Log.e("InstallApk", "Start");
        String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/download.apk";
        File file = new File(PATH);
        if (!hasOwnSignature(file)) {
            Log.e("InstallApk", "signature mismatch");
            file.delete();
            AlramDlgUtil.hideProgress();
            return;
        }
        String authority=getApplicationContext().getPackageName();
        authority+=".provider";
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), authority, file);

        Intent promptInstall;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 24버전 미만이면
            promptInstall = new Intent(Intent.ACTION_VIEW);
        }
        else {
            promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");

        startActivity(promptInstall);
        AlramDlgUtil.hideProgress();
    }
    /**
     * Proceeds only if this app's own package is found. The uninstall prompt and the install
     * prompt are started back to back, without waiting for the user's answer to the first.
     */
    public void remove() {
        if(!isInstalledApplication(getApplicationContext())) return;
        Uri packageUri = Uri.fromParts("package", "com.fenmenia.download", null);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(intent);

        installAPK();
    }

    /**
     * True only when the file parses as a package, carries signatures, has this app's package
     * name, and its signature array equals the installed app's element by element. Any missing
     * piece or lookup failure returns false.
     */
    private boolean hasOwnSignature(File apk) {
        if (apk == null || !apk.isFile()) return false;
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) return false;
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks up this app's own package; a NameNotFoundException is logged and reported as false.
     */
    private boolean isInstalledApplication(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo != null;
    }
    /**
     * Installs from a fixed path using a plain file URI instead of a FileProvider URI, and shares
     * installAPK's split between ACTION_VIEW and ACTION_INSTALL_PACKAGE.
     */
    public void installAPK_backup() {
        Uri uri = Uri.fromFile(new File("/sdcard/download.apk"));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        AlramDlgUtil.hideProgress();
    }
}
