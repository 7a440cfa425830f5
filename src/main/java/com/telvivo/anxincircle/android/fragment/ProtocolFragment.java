/*
 * Shows one of two bundled HTML agreements in a WebView and gives the page a matching title.
 * onCreate reads the "key_type" extra from the host activity's intent, and initView finds and
 * configures the WebView. loadData relies on both of these: it sets the toolbar title and loads
 * the asset file.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.fragment.appointer.RegisterProtocolAppointer;
import com.telvivo.anxincircle.android.utils.Views;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ProtocolFragment extends BaseFragment {

    private RegisterProtocolAppointer appointer = new RegisterProtocolAppointer(this);
    private TextView tv_info;
    private int mType;
    private String tvProtocol = "";
    private WebView webView;

    public static ProtocolFragment newInstance() {
        return new ProtocolFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 1, so the user agreement is the default.
        mType = getBaseActivity().getIntent().getIntExtra("key_type",1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.fragment_protocol, container, false);
        return super.onCreateView(inflater, group, savedInstanceState);
    }

    @Override
    protected void initView(View v) {
        // loadData uses this view, so it has to be found here first.
        webView = Views.find(v, R.id.webView);
        WebSettings settings = webView.getSettings();
        //设置布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(true);
        //设置可以支持缩放
        settings.setSupportZoom(true);
        //设置出现缩放工具
        settings.setBuiltInZoomControls(false);
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setLoadWithOverviewMode(true);//自适应屏幕
        settings.setSavePassword(false);//设置不保存密码
        //设置编码
        settings.setDefaultTextEncodingName("utf-8");
        //设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @Override
    public void loadData() {
        // Only 1 picks the user agreement; any other value, such as 0 or 2, loads the privacy
        // agreement.
        if (mType == 1) {
            getBaseActivity().setToolBarTitle("用户协议");
            webView.loadUrl("file:///android_asset/user_agree.html");
        }else {
            getBaseActivity().setToolBarTitle("隐私协议");
            webView.loadUrl("file:///android_asset/secret_agree.html");
        }
    }

    /**
     * Reads the stream in 2048-byte chunks until read returns -1, then decodes all the bytes at
     * once with the named charset. Because decoding happens only at the end, a multi-byte
     * character split across two chunks still decodes whole. Throws if the charset name is
     * unknown. The stream is left open for the caller to close.
     */
    private String inputStreamToString(InputStream in, String encording) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int length = -1;
        while ((length = in.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, length);
        }
        return new String(bos.toByteArray(), encording);
    }

}
