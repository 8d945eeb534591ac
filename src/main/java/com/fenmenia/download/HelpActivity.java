/*
 * Shows the help pages in a ViewPager filled by FragmentAdapter. The web-help button starts
 * HelpWebviewActivity on top of this screen, and the close button finishes the screen, returning
 * to whoever opened it.
 */
package com.fenmenia.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages through the help images; one button opens the web help, another closes the screen.
 */
public class HelpActivity extends AppCompatActivity {

    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

        findViewById(R.id.bt_webhelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen stays underneath, so back from the web help returns to the pages.
                startActivity(new Intent(HelpActivity.this, HelpWebviewActivity.class));
            }
        });
        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
