/*
 * Runs a network speed test in three phases, latency, download and upload, tracked by nowType,
 * while a sampling thread drives the speed labels and a needle image. The button starts getYanci,
 * whose ping thread hands the latency to yanChiHandler, which starts the download in getXiaXing.
 * The download ends either by finishing, through setXiaEnd, or after 10 s, through mhandler, and
 * both paths lead to getUp. The upload ends through its callbacks or its own 10 s timer, and both
 * paths reach cesuEnd. Each handoff checks nowType first, so a late answer from a stopped or
 * finished phase starts nothing.
 */
package com.elrifen.wifi.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrifen.wifi.R;
import com.elrifen.wifi.base.BaseActivity;
import com.elrifen.wifi.settingsData.settingData;
import com.elrifen.wifi.utils.CreateFile;
import com.elrifen.wifi.utils.DateUtil;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.WifiCeSuUtils;
import com.elrifen.wifi.utils.getNavigation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WifiCeSu extends BaseActivity implements View.OnClickListener {
    /**
     * Written by the click handler, the phase methods and the handlers, and read every 500 ms by
     * the sampler. 0 means idle, and it is where both the stop button and cesuEnd leave it.
     */
    private int nowType = 0;//1 延迟 2下载 3上传 0 结束
    private TextView wifi_xia;
    private TextView wifi_shang;
    private TextView wifi_yc;
    private ImageView wifi_zhi;

    private TextView ce_button;
    private TextView wifi_now_name;

    private Thread downloadThead;
    private Timer donwTimer;
    /**
     * Kept so the 10 s timer and the stop button can cancel the download; the download thread sets
     * it only once it builds the call.
     */
    private Call downCall;

    private Timer upTimer;
    private Thread yanciThread;
    /**
     * Set by fileupload and cancelled either by the upload timer through mhandler or by the stop
     * button.
     */
    private Call upCall;

    /**
     * An obj of 1 (the Integer prints as "1") ends the download phase and starts the upload, unless
     * that phase already ended, so one run makes one upload. Anything else ends the upload.
     * Exceptions are swallowed, for example when the call has not been created yet.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj.toString().equals("1")) {
                    if (nowType != 2) return; // 下载已完成或已停止
                    downCall.cancel();
                    getUp();
                } else {
                    upCall.cancel();
                    cesuEnd();
                }
            } catch (Throwable e) {

            }
        }
    };

    /**
     * Gets the ping result on the UI thread. The result is shown and the download phase started
     * only if the test is still in the latency phase.
     */
    Handler yanChiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (nowType != 1) return; // 延迟阶段已被停止
            wifi_yc.setText(msg.obj.toString());
            getXiaXing();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_cesu);
        nowType = 0;
        setPageTopPadding();
        setView();
        setData();
    }

    private void setPageTopPadding() {
        RelativeLayout view = findViewById(R.id.home_top);
        LinearLayout.LayoutParams infoLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        infoLayoutParams.height = getNavigation.getStatusBarHeight(this) + DensityUtil.dip2px(this, 56);
        view.setLayoutParams(infoLayoutParams);
        view.setPadding(DensityUtil.dip2px(this, 10), getNavigation.getStatusBarHeight(this), DensityUtil.dip2px(this, 10), 0);
        ImageView top_back = findViewById(R.id.top_back);
        top_back.setOnClickListener(WifiCeSu.this);
    }

    private void setData() {
        // Loops until the screen is destroyed. Each 500 ms tick posts a sample to the UI thread,
        // because the views may only be touched there.
        new Thread() {//另开线程，防止卡顿
            @Override
            public void run() {
                while (!WifiCeSu.this.isDestroyed()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // value[0] feeds the download label and value[1] the upload label. In
                            // phases 0 and 1 neither label changes and nowValue stays 0, which
                            // puts the needle at -160.
                            long[] value = WifiCeSuUtils.getNetSpeed(getApplicationInfo().uid);
                            long nowValue = 0;
                            if (nowType == 2) {
                                nowValue = value[0];
                                wifi_xia.setText(WifiCeSuUtils.kbToBig(value[0]));
                            } else if (nowType == 3) {
                                nowValue = value[1];
                                wifi_shang.setText(WifiCeSuUtils.kbToBig(value[1]));
                            }
                            int nowInt = 0;
                            // Maps the sample to a needle angle in three bands using integer
                            // arithmetic: 512 gives -160 + 60 = -100, 51200 gives -40 + 36 = -4,
                            // and 10485760 gives 32 + 4 = 36. Each band starts where the last one
                            // ends, so 1023 gives -41 and 1024 gives -40. A sample of 104857600
                            // gives exactly 32 + 48 = 80, and larger samples are held at 80 below.
                            if (nowValue < 1024) {//如果小于1KB
                                nowInt = (int) (-160 + (nowValue * 120 / 1024));
                            } else if (nowValue < 102400) {//小于100KB
                                nowInt = (int) (-40 + (nowValue * 72 / 100 / 1024));
                            } else {
                                nowInt = (int) (32 + (nowValue * 48 / 100 / 1024 / 1024));
                            }
                            //最大角度是80
                            if (nowInt > 80) {
                                nowInt = 80;
                            }
                            roZhiZhen(nowInt);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The rotation is in degrees, -160 at rest and at most 80.
     */
    private void roZhiZhen(int i) {
        wifi_zhi.setRotation(i);
    }

    /**
     * Enters phase 2, resets the needle and starts the download of a URL asking for size 25000000.
     * It also arms a one-shot 10 s timer whose message lets mhandler cut the download short and
     * move to the upload.
     */
    private void getXiaXing() {
        nowType = 2;
        roZhiZhen(-160);
        wifi_now_name.setText("正在测试下载速度...");
        fileDownload(settingData.download + "?size=25000000&r=" + DateUtil.getCurTimeLong()+"1");
        TimerTask task = new TimerTask() {
            public void run() {
                try {
                    Message tempMsg = new Message();
                    tempMsg.obj = 1;
                    mhandler.sendMessage(tempMsg);
                } catch (Throwable e) {

                }
            }
        };
        // A new Timer is made on each run, because a cancelled Timer cannot schedule again.
        donwTimer = new Timer();
        donwTimer.schedule(task, 10000);
    }

    /**
     * Runs one ping to settingData.ping on a background thread and reads its output line by line.
     * The avg line gives the latency: for "rtt min/avg/max/mdev = 12.345/23.456/34.567/1.234 ms",
     * the first slash from index 20 is at 29 and the next dot is at 32. The text between them is
     * 23, so the result is 23ms. If no such line appears, an empty string is sent and the download
     * still starts; an IOException sends nothing.
     */
    private void getYanci() {
        wifi_now_name.setText("正在获取网络延迟...");
        roZhiZhen(-160);
        yanciThread = new Thread() {
            @Override
            public void run() {
                try {
                    String yanci = new String();
                    nowType = 1;
                    Process p = Runtime.getRuntime().exec("ping -c 1 " + settingData.ping);
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String tempInfo = new String();
                    String allInfo = new String();
                    while ((tempInfo = in.readLine()) != null) {
                        allInfo = tempInfo;
                        if (allInfo.contains("packet loss")) {
                            // On a line such as "1 packets transmitted, 1 received, 0% packet
                            // loss", skipping the 10 characters of "received, " leaves "0%", which
                            // is only logged.
                            int l = allInfo.indexOf("received");
                            int r = allInfo.indexOf("%");
                            String loss_rate = allInfo.substring(l + 10, r + 1);
                            Log.d("dada", "丢包率:" + loss_rate);
                        }
                        if (allInfo.contains("avg")) {
                            int l = allInfo.indexOf("/", 20);
                            int r = allInfo.indexOf(".", l);
                            int x = l + 1;
                            Log.d("dada", "延迟:" + allInfo.substring(x, r));
                            yanci = allInfo.substring(x, r) + "ms";
                        }
                    }
                    p.destroy(); // 释放 ping 进程和它的输出流
                    Message tempMsg = new Message();
                    tempMsg.obj = yanci;
                    yanChiHandler.sendMessage(tempMsg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        yanciThread.start();
    }

    /**
     * Runs on the UI thread from mhandler or setXiaEnd, only while nowType is 2. It stops the
     * download timer, enters phase 3 and starts the upload, with the upload timer armed before the
     * request is sent.
     */
    private void getUp() {
        donwTimer.cancel(); // 下载阶段已结束
        nowType = 3;
        roZhiZhen(-160);
        wifi_now_name.setText("正在测试上传速度...");
        String upPath = new File(Environment.getExternalStorageDirectory(), "shangchuaninfo.txt").getPath();
        // Builds a 10 MB file in external storage as the upload body. The timer below caps the upload
        // at 10 s.
        CreateFile.createFile(upPath, 10, CreateFile.FileUnit.MB);
        TimerTask uptask = new TimerTask() {
            public void run() {
                try {
                    Message tempMsg = new Message();
                    tempMsg.obj = 2;
                    mhandler.sendMessage(tempMsg);
                } catch (Throwable e) {

                }
            }
        };
        upTimer = new Timer();
        upTimer.schedule(uptask, 10000);
        fileupload(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("dada", "上传失败");
                // A call cancelled by the timer or by 停止测速 also arrives here; mhandler or the
                // button has ended the phase by then, and cesuEnd leaves the screen as it is.
                runOnUiThread(() -> cesuEnd()); // OkHttp 的线程不能改界面
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("dada", "上传完成");
                runOnUiThread(() -> cesuEnd()); // OkHttp 的线程不能改界面
            }
        });

    }

    /**
     * Both upload callbacks and the upload timer can reach this. Only the first of them finds
     * nowType 3, so the finish text is set once and the timer cancelled once.
     */
    private void cesuEnd() {
        if (nowType != 3) return; // 上传已结束或已停止
        nowType = 0;
        upTimer.cancel();
        wifi_now_name.setText("测速完成...");
        ce_button.setText("再测一次");
    }

    /**
     * Posts the 10 MB file as a multipart form part named data and keeps the call in upCall so it
     * can be cancelled. Results arrive on OkHttp's thread through the given callback.
     */
    public void fileupload(Callback callback) {
        File filepath = new File(Environment.getExternalStorageDirectory(), "shangchuaninfo.txt");  //文件路径
        OkHttpClient client = new OkHttpClient();
        RequestBody file = RequestBody.create(MediaType.parse("txt"), filepath);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", filepath.getName(), file)
                .build();
        Request requst = new Request.Builder().url(settingData.upload + "?ajaxtimestamp=" + DateUtil.getCurTimeLong()).post(body).build();
        upCall = client.newCall(requst);
        upCall.enqueue(callback);
    }

    /**
     * Called on the UI thread when the download thread either reads the body to its end or gets an
     * unsuccessful response. A cancelled or failed call throws instead and never gets here.
     */
    private void setXiaEnd() {
        if (nowType != 2) return; // 下载阶段已被停止
        getUp();
    }

    //获取下载连接的名字文件
    private String getFileName(String path) {
        return path.substring(path.lastIndexOf("/"));
    }


    /**
     * Runs the request synchronously on its own thread and stores the call in downCall first, so
     * the timer and the stop button can cancel it. It then copies the body into the cache file
     * 1024 bytes at a time.
     */
    private void fileDownload(String urlPath) {
        downloadThead = new Thread(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile file = null;
                OkHttpClient client = null;
                Response response = null;
                try {
                    String fileName = getFileName(urlPath);//获得文件名
                    client = new OkHttpClient();
                    Request request = new Request.Builder().url(urlPath).build();
                    downCall = client.newCall(request);
                    response = downCall.execute();
                    if (response != null && response.isSuccessful()) {
                        //随机访问文件，可以指定断点续传的起始位置
                        File localFile = new File(getExternalCacheDir() + fileName);
                        file = new RandomAccessFile(localFile, "rw");
                        InputStream is = response.body().byteStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            file.write(buffer, 0, len);
                        }
                        response.body().close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setXiaEnd();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setXiaEnd();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (file != null) {
                            file.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    if (response != null) response.close(); // 失败或中断时也释放连接
                }
            }
        });
        downloadThead.start();
    }

    private void setView() {
        wifi_xia = findViewById(R.id.wifi_xia);
        wifi_shang = findViewById(R.id.wifi_shang);
        wifi_yc = findViewById(R.id.wifi_yc);

        wifi_zhi = findViewById(R.id.wifi_zhi);
        ce_button = findViewById(R.id.ce_button);
        wifi_now_name = findViewById(R.id.wifi_now_name);
        // Only the start/stop button is wired here; the back icon is wired in setPageTopPadding.
        ce_button.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ce_button:
                // While a test runs, the button cancels the current phase's call and timer; the
                // phase's late answers then find nowType 0 and start nothing.
                if (nowType == 0) {
                    wifi_now_name.setText("正在获取网络延迟...");
                    ce_button.setText("停止测速");
                    getYanci();
                } else {
                    wifi_now_name.setText("");
                    ce_button.setText("重新开始测速");
                    if(nowType == 2){
                        donwTimer.cancel();
                        // The download thread may not have made its call yet.
                        if (downCall != null) downCall.cancel();
                    }else if(nowType == 3){
                        upTimer.cancel();
                        upCall.cancel();
                    }
                    // Set after the cancels, so the callbacks they trigger see 0 when they later
                    // run on the UI thread.
                    nowType = 0;
                }
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Resetting nowType makes any handler or callback still in flight do nothing, and
        // cancelling the timers stops their pending messages. The sampler loop ends on its own
        // because the activity now reports itself destroyed.
        super.onDestroy();
        nowType = 0;
        if (donwTimer != null) donwTimer.cancel();
        if (upTimer != null) upTimer.cancel();
    }
}
