/*
 * Shows a bundled HTML asset in a WebView, and the toolbar's navigation button closes the
 * activity. The static start helper launches it from any Context.
 */
package com.milelor.keyon.ui.main.kcp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.milelor.keyon.R;

public class KCPActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private WebView wbKcp;

  public static void start(Context context) {
    context.startActivity(new Intent(context, KCPActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kcp);
    initView();
  }

  private void initView() {
    toolbar = findViewById(R.id.toolbar);
    wbKcp = findViewById(R.id.wb_kcp);

    toolbar.setNavigationOnClickListener(view -> finish());

    // This is the same asset that the third tab of the Q&A pager shows.
    wbKcp.loadUrl("file:///android_asset/QA_KCP.html");
  }
}
