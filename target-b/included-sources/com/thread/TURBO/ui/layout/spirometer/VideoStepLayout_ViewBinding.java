package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

/**
 * butterknife implementation class
 * {@link VideoStepLayout}
 */

public class VideoStepLayout_ViewBinding implements Unbinder {
  private VideoStepLayout target;

  /**
   * Both ids must exist in layout_spirometer_video. R.id.iv_video must be a WebView.
   */
  public VideoStepLayout_ViewBinding(VideoStepLayout target, View source) {
    this.target = target;

    target.mBtNext = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'mBtNext'", Button.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'webView'", WebView.class);
  }


  @Override
  public void unbind() {
    VideoStepLayout target = this.target;
    // unbind may run once; a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared first, so a repeated call reaches the check above.
    this.target = null;

    target.mBtNext = null;
    target.webView = null;

  }
}
