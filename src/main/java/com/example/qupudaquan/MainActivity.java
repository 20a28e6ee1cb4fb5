/*
 * Hosts a mobile website inside a full-screen WebView and gives page scripts a small bridge for
 * changing screen orientation. onCreate reads or creates a per-install identifier in shared
 * preferences and writes it into a cookie for three host names. It then loads the start page with
 * a first-launch flag. When a network is connected, a splash image is hidden after five seconds;
 * otherwise a dialog ends the process. The options menu and the Back key drive navigation, and
 * Back steps through WebView history before a two-press exit.
 */
package com.example.qupudaquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {  
  
    /**
     * Assigned once in onCreate; the menu and key handlers read it afterwards and expect it to be
     * set.
     */
    private WebView mWebView;  
  
    private Handler mHandler = new Handler();  
    // 记录当前的时间，当两次退出按钮点击间隔过大，将不会退出
    private long exitTime = 0;  
  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
  // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.activity_main);  
        mWebView = findViewById(R.id.webView1);  
        // 获取WebView的设置类对象
        WebSettings settings = mWebView.getSettings();
        // 启用JavaScript
		settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Local class whose two annotated methods page scripts reach through the "androidClient"
        // object registered below.
        class DemoJavaScriptInterface {
            @JavascriptInterface
            public void setLandscape() {
                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            @JavascriptInterface
            public void setPortrait() {
                // Portrait is requested only when the current request is landscape or unspecified,
                // so any other requested orientation is left unchanged.
                int activeOrientation = MainActivity.this.getRequestedOrientation();
                if (activeOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE||activeOrientation==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
                    MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "androidClient");

        // Private preferences file holding the identifier; "none" is returned as the default when
        // the key is absent.
        SharedPreferences sharedPreferences=this.getSharedPreferences("userinfo",Context.MODE_PRIVATE);

        String user_id=sharedPreferences.getString("user_id","none");

        String isFirst = "no";


        if (user_id=="none"){
            // Creates a random UUID and saves it with commit, which writes synchronously, so later
            // launches read the same id; isFirst becomes "yes" only on this launch.
            user_id=UUID.randomUUID().toString();
            Editor et=sharedPreferences.edit();
            et.putString("user_id",user_id);
            et.commit();

            isFirst="yes";
        }

        // The cookie value joins the id and a fixed suffix with '|', for example
        // "androidInfo=<uuid>|1.0".
        String androidCookieinfo = "androidInfo="+user_id+"|1.0";
        //同步Cookie
        CookieSyncManager.createInstance(MainActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The same cookie is set on three host forms so that it is sent whichever of them serves
        // the page.
        cookieManager.setCookie("m.scoresite.example",androidCookieinfo);
        cookieManager.setCookie("www.scoresite.example",androidCookieinfo);
        cookieManager.setCookie("scoresite.example",androidCookieinfo);
        CookieSyncManager.getInstance().sync();


        mWebView.loadUrl("http://www.scoresite.example/Mobile-android_app?first="+isFirst);
        // 在WebView内加载新页面
		mWebView.setWebViewClient(new WebViewClientDemo());
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 判断网络连接是否有异常，如果连不上给出提示
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            /* 设置Handler进行延迟，延迟5秒，使闪屏界面显示出来 */
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Runs 5000 ms after onCreate and only in the connected branch; offline, the
                    // splash image stays visible behind the dialog.
                    MainActivity.this.findViewById(R.id.imageView1).setVisibility(View.GONE);
                }
            }, 5000);

        } else {
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle("曲谱大全")
                    .setMessage("曲谱大全需要联网运行，您当前未连接网络或网络异常，请检查您的网络。")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // finish closes the activity, and System.exit(0) then ends the
                                    // whole process.
                                    MainActivity.this.finish();
                                    System.exit(0);

                                }
                            }).show();
        }
    }  

  
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
          
        getMenuInflater().inflate(R.menu.main, menu);  
          
        return true;  
    }  
  
    // 重写Menu的点击事件
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        // Every branch falls through to return true, so the selection counts as handled even for
        // ids not listed.
        switch(item.getItemId()) {  
        // 菜单退出按钮处理
        case R.id.qiut:  
            new AlertDialog.Builder(MainActivity.this)  
                        .setTitle("曲谱大全")  
                        .setIcon(R.drawable.ic_launcher)  
                        .setMessage("您确定退出吗？")  
                        .setNegativeButton("取消", null)  
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                            // 按下确定按钮后，退出程序
							  
                            @Override  
                            public void onClick(DialogInterface dialog,  
                                    int which) {  
                                MainActivity.this.finish();  
                                System.exit(0);  
                            }  
                              
                        }) 
                        .show();  
            break;  
        // 菜单刷新按钮处理
        case R.id.refresh:  
        	// Reloads whatever page the WebView currently shows, not the start page.
        	mWebView.reload();  
            break;  
        // 菜单收藏夹页面按钮处理
        case R.id.favorite:  
        	mWebView.loadUrl("http://www.scoresite.example/Mobile-favorite.html");  
            break;  
        // 菜单主页按钮处理
        case R.id.home:  
        	mWebView.loadUrl("http://www.scoresite.example/Mobile-index.html");  
            break;  
        // 菜单关于按钮处理
        case R.id.about:  
            new AlertDialog  
                    .Builder(this)  
                    .setIcon(R.drawable.ic_launcher)  
                    .setTitle("关于")  
                    .setMessage("应用名称：曲谱大全v1.0\n开发团队：示例工作室 开发 \n官方网站：www.scoresite.example")  
                    .setPositiveButton("确定", null)  
                    .show();  
            break;  
        }  
          
        return true;  
    }  
	 // 重写系统按键（本例）Back按钮的点击事件
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Stays true for both Back branches so the key is consumed; only other keys take the
        // result of the default handling.
        boolean ret = true;  
          
        // 点击Back键，webview跳转上个页面
		if((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {  
            // Back first walks WebView history, and the exit logic runs only once there is no page
            // to go back to.
            mWebView.goBack(); 
		// 点击Back键，退出框架 ,在两个2秒内点击两次才能退出程序
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction()==KeyEvent.ACTION_DOWN)) { 
            // With exitTime at 0, a first press at time 10000 shows the toast and stores 10000. A
            // press at 11500 differs by 1500, which is not over 2000, so the app exits. A press at
            // 12500 would instead show the toast again.
            if((System.currentTimeMillis()-exitTime) >2000){
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        } else {  
            // Keys other than Back go to the default activity handling.
            ret = super.onKeyDown(keyCode, event);  
        }  
        return ret;  
    }

}
