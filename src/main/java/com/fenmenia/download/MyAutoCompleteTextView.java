/*
 * Asks for a web address in an AutoCompleteTextView that suggests from a fixed list of sites, then
 * returns the typed text to the caller as a result. The caller's "setup" extra picks the
 * explanation text, and its "url" extra pre-fills the field. Focus and the soft keyboard are
 * requested after 300 ms on the view's queue. The field is filled after 500 ms by a Timer whose
 * task posts the work to the UI thread. Choosing a suggestion, an editor action or the Enter key
 * each end in setDATA, which sets RESULT_OK and finishes.
 */
package com.fenmenia.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyAutoCompleteTextView extends Activity {
    AutoCompleteTextView autoCompleteTextView;
    private List<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textview);

        TextView tvexplain = findViewById(R.id.tv_explain);

        // getExtras() must not be null, so the caller has to send at least one extra; a missing
        // "setup" or "0" keeps the address explanation, and any other value shows the start-page
        // text.
        String setup = getIntent().getExtras().getString("setup");

        String explain = getResources().getString(R.string.string_urledit_explain);

        if (setup != null) {
            if (setup.equals("0")) {
               explain = getResources().getString(R.string.string_urledit_explain);
            } else {
                explain = getResources().getString(R.string.string_option_startpageinput);//시작 페이지 설정
            }
        }

        if (tvexplain != null) {
            tvexplain.setText(explain);
        }

        // The list is filled before the adapter is built, since the adapter is given this list for
        // its suggestions.
        list = new ArrayList<>();
        settingList();
        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, list);
        autoCompleteTextView.setAdapter(adapter);



        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Runs on the view's message queue after 300 ms, giving the field focus and asking for the
        // soft keyboard.
        autoCompleteTextView.postDelayed(new Runnable() {

            @Override
            public void run() {
                autoCompleteTextView.requestFocus();
                imm.showSoftInput(autoCompleteTextView, 0);

            }
        }, 300);


        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View arg1, int arg2, long arg3) {
                setDATA();
            }
        });
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                setDATA();
                return false;
            }
        });
        autoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter returns true so the key is consumed; other keys fall through to normal
                // editing.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    setDATA();
                    return true;
                }
                return false;
            }
        });
        // Timer tasks run on a background thread, so the field is updated through runOnUiThread;
        // views may only be touched on the UI thread.
        TimerTask ts = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = getIntent().getExtras().getString("url");

                        if(url != null) {
                            if (url.equals("")) {
                                autoCompleteTextView.setText("www.");
                                autoCompleteTextView.setFocusable(true);
                                autoCompleteTextView.setSelection(autoCompleteTextView.length());
                            } else {
                                autoCompleteTextView.setText(url);
                                autoCompleteTextView.setFocusable(true);
                                autoCompleteTextView.setSelection(autoCompleteTextView.length());
                            }
                        }else{
                            autoCompleteTextView.setText("www.");
                            autoCompleteTextView.setFocusable(true);
                            autoCompleteTextView.setSelection(autoCompleteTextView.length());
                        }

                        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.showSoftInput(autoCompleteTextView, 0);

                    }


                });

            }
        };

        Timer timer = new Timer();
        timer.schedule(ts, 500);

    }

    /**
     * Strips every space before returning, so "a b.c" comes back as "ab.c"; the caller reads it
     * from the "data" extra of a RESULT_OK intent.
     */
    void setDATA() {
        String str = autoCompleteTextView.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("data", str.replaceAll(" ", ""));
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Three addresses are added first in every case but one: onesotre equal to "0" with gumsooyong
     * non-null and equal to "0", which leaves only the twenty entries that follow. Otherwise the
     * list holds 23 suggestions.
     */
    private void settingList() {
        if(SingletonManager.getInstance().onesotre != null){
            if(SingletonManager.getInstance().onesotre.equals("0")){
                if(SingletonManager.getInstance().gumsooyong != null){
                    if(!SingletonManager.getInstance().gumsooyong.equals("0")){
                        list.add("youtube.com");
                        list.add("www.youtube.com");
                        list.add("m.youtube.com");
                    }
                }else {
                    list.add("youtube.com");
                    list.add("www.youtube.com");
                    list.add("m.youtube.com");
                }
            }else{
                list.add("youtube.com");
                list.add("www.youtube.com");
                list.add("m.youtube.com");
            }
        }else{
            list.add("youtube.com");
            list.add("www.youtube.com");
            list.add("m.youtube.com");
        }
        list.add("tv.naver.com");
        list.add("dailymotion.com");
        list.add("vimeo.com");
        list.add("facebook.com");
        list.add("instagram.com");
        list.add("google.com");
        list.add("naver.com");
        list.add("bing.com");
        list.add("www.dailymotion.com");
        list.add("www.vimeo.com");
        list.add("www.facebook.com");
        list.add("www.instagram.com");
        list.add("www.google.com");
        list.add("www.bing.com");
        list.add("www.tv.naver.com");
        list.add("www.pexels.com/videos");
        list.add("pixabay.com/videos/");
        list.add("www.videvo.net/");
        list.add("www.pond5.com/");
        list.add("www.clipstill.com/downloads/");




    }


}
