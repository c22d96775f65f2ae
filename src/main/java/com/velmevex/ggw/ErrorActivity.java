/*
 * Shows an error screen with a main-color status bar and swallows the back key. The user has two
 * exits: refresh, which restarts MainActivity and finishes this screen, or settings, which opens
 * NetDescActivity on top of it.
 */
package com.velmevex.ggw;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.quavemex.miip.view.BaseActivity;
import com.quavemex.util.StatusBarOption;

public class ErrorActivity extends BaseActivity {
    private myApp mapp;
    ImageView loading_img;
    ErrorActivity _this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        _this=this;
        mapp = (myApp) getApplication();


        StatusBarOption option = new StatusBarOption();
        option.setStatusColor(getResources().getColor(R.color.main));
        initStatusColor(option);

        loading_img=(ImageView) findViewById(R.id.loading_img);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes back, so the screen stays until a button is used.
            case KeyEvent.KEYCODE_BACK: {
                // 屏蔽返回键
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    public void btn_refresh(View view){
        Intent i = new Intent(_this, MainActivity.class);
        startActivity(i);
        finish();
    }
    public void btn_set(View view){
        Intent i = new Intent(_this, NetDescActivity.class);
        // There is no finish here, so returning from NetDescActivity lands back on this screen.
        startActivity(i);
    }
}
