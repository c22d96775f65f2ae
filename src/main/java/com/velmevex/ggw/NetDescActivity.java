/*
 * Shows a static layout with the status bar tinted in the app's main color, and closes the screen
 * when the back button handler runs.
 */
package com.velmevex.ggw;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavemex.miip.view.BaseActivity;
import com.quavemex.util.StatusBarOption;

public class NetDescActivity extends BaseActivity {

    private myApp mapp;
    NetDescActivity _this;
    ImageView loading_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netdesc);
        _this = this;
        // The cast throws ClassCastException if the running application object is not a myApp.
        mapp = (myApp) this.getApplication();

        StatusBarOption option = new StatusBarOption();
        option.setStatusColor(getResources().getColor(R.color.main));
        initStatusColor(option);

    }

    public void btn_back(View view) {
        this.finish();
    }


}
