/*
 * Plays one MP3 file in a popup at the bottom of the screen. onClick opens the popup and creates a
 * MediaPlayer. DownAsynTask then downloads the file into the download directory unless it is
 * already there, starts playback while the popup is open, and attaches the play/pause, reset and
 * seek bar listeners. Shared fields track state: ifplay while playing, iffirst once the player is
 * prepared and the timer runs, isChanging during a seek drag, and canPlay until teardown.
 * Dismissal or destruction calls destroyMP3, which cancels the timer, releases the player and
 * clears the flags.
 */
package com.velmevex.ggw;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.quavemex.util.FileUtils;
import com.quavemex.util.constants.DirsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MP3Activity extends Activity {

    /**
     * Remote file to play; its last path segment names the local copy.
     */
    String fullOnlinePath="http://portal.example/ZllUpload/System/20170324/20170324091547.mp3";
    MP3Activity _this;
    LinearLayout ll;
    private PopupWindow mPopupWindow;


    MediaPlayer player=null;
    boolean ifplay=false;
    boolean iffirst=false;
    Timer mTimer;
    TimerTask mTimerTask;
    boolean isChanging = false;
    /**
     * Cleared by destroyMP3 and set again when a popup opens; onPostExecute starts playback only
     * while it is true.
     */
    boolean canPlay = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _this=this;
        setContentView(R.layout.activity_mp3);
        ll=(LinearLayout) findViewById(R.id.ll);

    }


    public void onClick(View view) {

        // Each tap builds a new popup and a new player.
        initTypePopupWindow(_this, fullOnlinePath, ll);

    }

    private String getFileName(String fullName) {
        String tempName="";
        if (TextUtils.isEmpty(fullName)) {
            tempName="";
        }else {
            int start = fullName.lastIndexOf("/");
            // The substring keeps the slash, so a/b/c.mp3 gives /c.mp3, which is appended straight
            // to the download directory.
            tempName = fullName.substring(start);
        }
        return tempName;
    }
    private void downLoadFile(String url,String fullpath) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        FileOutputStream outputStream = null;
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);

            StatusLine statusLine = httpResponse.getStatusLine();
            // Only a 200 response writes a file. Any other status leaves none, and MyClick then
            // ignores taps because the file does not exist.
            if (statusLine.getStatusCode() == 200) {
                String filePath = fullpath;

                File file = new File(filePath);

                outputStream = new FileOutputStream(file);

                InputStream inputStream = httpResponse.getEntity().getContent();

                byte[] b = new byte[1024];
                int j = 0;
                // Copies in 1024-byte chunks until read returns -1.
                while ((j = inputStream.read(b)) != -1) {
                    outputStream.write(b, 0, j);
                }

                outputStream.flush();

                outputStream.close();


            }
        } catch (Exception e) {
            e.printStackTrace();
            // A broken download leaves no partial file, so the next open downloads again.
            FileUtils.close(outputStream);
            new File(fullpath).delete();
        } finally {

            // Runs on success and failure alike, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
        }

    }


    /**
     * Toggles playback. When nothing is playing, it prepares the player on the first call and then
     * starts it; when playing, it pauses. With a null player and nothing playing it does nothing.
     */
    private void play_pause(String fullPath,Button play_pause, Button reset, final SeekBar seekbar,final MediaPlayer player) {
        final File file = new File(fullPath);

        if (player != null && !ifplay) {
            play_pause.setText("暂停");
            if (!iffirst) {

                // reset returns the player to its idle state, so setDataSource is accepted
                // whatever state it was in.
                player.reset();

                try {
                    player.setDataSource(file.getAbsolutePath());
                    player.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // Returning before iffirst is set means the next tap tries preparation again.
                    return;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // Seek bar units are milliseconds, so progress maps directly to getCurrentPosition
                // and seekTo.
                seekbar.setMax(player.getDuration());

                mTimer = new Timer();
                mTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // Skips updates while the user drags, so the thumb follows the finger.
                        if (!isChanging) {
                            seekbar.setProgress(player.getCurrentPosition());
                        }
                    }
                };
                // Starts with no delay, then repeats every 10 ms on the Timer's own thread.
                mTimer.schedule(mTimerTask, 0, 10);

                // Later calls skip preparation and the timer and only call start.
                iffirst = true;

            }

            player.start();
            ifplay = true;

        } else {
            if (ifplay) {
                play_pause.setText("继续");
                player.pause();
                ifplay = false;
            }
        }
    }



    @Override
    protected void onDestroy() {
        // destroyMP3 can run twice here, once directly and again through the dismiss listener.
        // Each step sits in its own try, so exceptions on the repeat call are caught and printed.
        destroyMP3();
        if(mPopupWindow!=null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    private void destroyMP3() {
        // Cleared first, so a download that finishes later does not start playback.
        canPlay = false;
        try{
            // mTimer and mTimerTask stay null until the first prepare; the exception that follows
            // is caught.
            mTimer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            mTimerTask.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Cleared so the next popup prepares its new player again.
        ifplay=false;
        iffirst=false;
        isChanging=false;
    }



    public void initTypePopupWindow(Context context, String webUrl, View root) {
        canPlay = true;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_mp3,
                null);

        final Button play_pause = (Button) view.findViewById(R.id.play_pause);
        final Button reset  = (Button) view.findViewById(R.id.reset);
        final SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        int screenHei=getScreenHeight(_this);
        // The popup is one seventh of the screen height: 1920 px gives 274 px.
        int hei=screenHei/7;

        // 创建一个PopuWidow对象
        mPopupWindow =new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,hei);
        // 设置背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击外部消失
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // 更新状态
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);

        // Dismissal by outside touch or back tears playback down.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                destroyMP3();
            }
        });
        if(!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        // A new player per popup; the previous one was released when its popup was dismissed.
        player = new MediaPlayer();


        String downPath = DirsUtil.getSD_DOWNLOADS();

        String fileName = getFileName(fullOnlinePath);

        String fullNativePath = downPath+fileName;


        // Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
        // serial executor.
        new DownAsynTask(fullOnlinePath,fullNativePath, play_pause,reset,seekbar,player)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }
    public int getScreenHeight(Activity act) {
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels; // 屏幕高度（像素）
    }

    /**
     * Shared by the play/pause and reset buttons; it switches on the view id and ignores taps
     * while the local file is missing.
     */
    class MyClick implements View.OnClickListener {
        Button play_pause;
        Button reset;
        SeekBar seekbar;
        MediaPlayer player;
        String fullNativePath;
        public MyClick(String fullNativePath,Button play_pause, Button reset, SeekBar seekbar,MediaPlayer player){
            this.fullNativePath = fullNativePath;
            this.play_pause=play_pause;
            this.reset=reset;
            this.seekbar=seekbar;
            this.player=player;
        }

        @Override
        public void onClick(View v) {
            File file = new File(fullNativePath);

            if (file.exists()) {
                switch (v.getId()) {
                    case R.id.play_pause:
                        play_pause(fullNativePath, play_pause, reset, seekbar, player);
                        break;
                    case R.id.reset:
                        // While playing, reset only seeks to 0. Otherwise it prepares the file
                        // again and starts, leaving iffirst and the timer as they are.
                        if (ifplay) {
                            player.seekTo(0);
                        } else {
                            player.reset();
                            try {
                                player.setDataSource(file.getAbsolutePath());
                                player.prepare();
                                player.start();
                                ifplay = true;
                                play_pause.setText("暂停");

                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                }
            }
        }
    }

    class MySeekbar implements SeekBar.OnSeekBarChangeListener {
        SeekBar seekbar;
        public MySeekbar(SeekBar seekbar) {
            this.seekbar = seekbar;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the drag ends, using the activity's player field rather than a
            // captured one.
            player.seekTo(seekbar.getProgress());
            isChanging = false;

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isChanging = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    }

    class DownAsynTask extends AsyncTask<Void, Void, Void> {

        String url;
        String fullNativePath;
        Button play_pause;
        Button reset;
        SeekBar seekbar;
        MediaPlayer player;

        public DownAsynTask(String url,String fullNativePath, Button play_pause, Button reset, SeekBar seekbar,
                            MediaPlayer player) {
            this.url = url;
            this.fullNativePath = fullNativePath;
            this.play_pause = play_pause;
            this.reset = reset;
            this.seekbar = seekbar;
            this.player = player;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File file = new File(fullNativePath);
            // An existing local file skips the download, so a previously completed copy plays
            // offline.
            if (!file.exists()) {
                downLoadFile(url, fullNativePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Starts playback only if the popup is still open and destroyMP3 has not run since it
            // opened.
            if(canPlay && mPopupWindow != null && mPopupWindow.isShowing()){
                play_pause(fullNativePath, play_pause, reset, seekbar, player);
            }


            // Listeners are attached only here, so the buttons do nothing until the download step
            // ends.
            play_pause.setOnClickListener(new MyClick(fullNativePath,play_pause,reset,seekbar,player));
            reset.setOnClickListener(new MyClick(fullNativePath,play_pause,reset,seekbar,player));
            seekbar.setOnSeekBarChangeListener(new MySeekbar(seekbar));

        }
    }
}
