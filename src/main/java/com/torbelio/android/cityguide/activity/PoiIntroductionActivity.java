/*
 * Shows a POI's introduction text, passed in the intent and trimmed, under a fixed title with a
 * back button that finishes the screen.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;

public class PoiIntroductionActivity extends BaseActivity {

    public static final String EXTRA_STRING_CONTENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewBackTextTitleBar(R.layout.act_poi_introduction);
        initTitleView();
        initContentView();
    }

    private void initTitleView() {
        ImageButton ibtn = (ImageButton) getTitleBarLeftView();
        ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBarMidTextView().setText(R.string.introduce);
    }

    private void initContentView() {
        String text = getIntent().getStringExtra(EXTRA_STRING_CONTENT);
        // Null or empty text leaves the TextView as the layout defines it.
        if (!TextUtils.isEmpty(text)) {
            TextView tv = (TextView) findViewById(R.id.tvPoiIntroduce);
            tv.setText(text.trim());
        }
    }

    /**
     * Puts the introduction text into the extra that initContentView reads.
     */
    public static void startActivity(Activity activity, String introduceText) {
        Intent intent = new Intent();
        intent.setClass(activity, PoiIntroductionActivity.class);
        intent.putExtra(EXTRA_STRING_CONTENT, introduceText);
        activity.startActivity(intent);
    }

}
