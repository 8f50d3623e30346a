/*
 * Shows a non-cancelable, indeterminate spinner dialog over an activity, optionally in a branded
 * layout with a logo looked up by resource name. The spinner is recolored from a theme preference,
 * or else from the activity's colorPrimary, which an intent extra can override. show records the
 * start time, and dismiss uses it to keep the dialog up until minShowMillis has passed, posting
 * the real dismiss to the main looper. The layout flags and logoName are read in onCreate, so set
 * them before the first show.
 */
package tls2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.security.challenge.LayoutRes;
import app.security.challenge.R;
import app.security.challenge.ViewIds;

public class LoadingDialog extends ProgressDialog {

  public Activity hostActivity;

  /**
   * Zero means dismiss closes at once; it changes only through setMinShowSeconds.
   */
  public int minShowMillis = 0;

  public boolean showing = false;
  public boolean dimBackground = true;
  public long showStartMillis;
  public boolean brandedLayout = false;
  public boolean transparentBox = false;
  /**
   * When false, both show and dismiss return without doing anything.
   */
  public boolean dismissable = true;
  public String logoName = null;

  public LoadingDialog(Activity ctx) {
    super(ctx);
    hostActivity = ctx;
    setCancelable(false);
    setProgressStyle(ProgressDialog.STYLE_SPINNER);
    setIndeterminate(true);
  }

  @Override
  public void dismiss() {
    if (!dismissable)
      return;

    showing = false;

    // Until the minimum show time is up the dismiss waits on the main looper, not in a sleep that
    // would hold the UI thread.
    long remaining = minShowMillis - (System.currentTimeMillis() - showStartMillis);
    // Example: with minShowMillis 2000 and a dialog shown 500 ms ago, remaining is 1500, so the
    // close runs 1500 ms later.
    showStartMillis = 0L;
    if (minShowMillis > 0 && remaining > 0)
      new Handler(Looper.getMainLooper()).postDelayed(super::dismiss, remaining);
    else
      super.dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().setGravity(Gravity.CENTER);
    if (!dimBackground)
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    if (brandedLayout) {
      setContentView(LayoutRes.nsoftware_prograss_bar_areq);
      ConstraintLayout box = getWindow().findViewById(ViewIds.white_box);
      if (transparentBox)
          box.setBackgroundColor(Color.TRANSPARENT);
      int id = 0;
      if (logoName != null) {
        // getIdentifier returns 0 when no resource has this name, and the logo view is then
        // removed from the box.
        final String name = BlockCipherOps.decodeAt(392, 14, 24) + logoName.toLowerCase();
        Context context = ChallengeHost.instance.context;
        id = context.getResources().getIdentifier(name, BlockCipherOps.decodeAt(406, 8, 81), context.getPackageName());
      }
      ImageView image = getWindow().findViewById(ViewIds.ds_logo);
      if (id > 0)
        image.setImageResource(id);
      else
        box.removeView(image);
    }
    else
      setContentView(LayoutRes.nsoftware_prograss_bar_creq);

    // Try to recolor the progress spinner.
    ProgressBar pb = findViewById(ViewIds.progressBar);
    if (pb != null) {
      int colorPrimary;
      // The theme preference wins; the activity theme and intent are read only when it resolves to
      // null.
      Integer uiAttr = BlockCipherOps.resolveColor(ChallengeHost.instance.prefs.themeAttr);
      if (uiAttr != null)
        colorPrimary = uiAttr;
      else {
        TypedValue tv = new TypedValue();
        int[] attrs = {R.attr.colorPrimary};
        // A missing colorPrimary attribute yields 0.
        TypedArray ta = hostActivity.obtainStyledAttributes(tv.data, attrs);
        colorPrimary = ta.getColor(0, 0);
        ta.recycle();

        Intent i = hostActivity.getIntent();
        if (i != null) {
          colorPrimary = i.getIntExtra(BlockCipherOps.decodeAt(418, 12, 89), colorPrimary);
        }
      }

      // From API 21 the tint list is set; older versions filter the indeterminate drawable
      // instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        pb.setIndeterminateTintList(ColorStateList.valueOf(colorPrimary));
      else {
        pb.setIndeterminate(true);
        pb.getIndeterminateDrawable().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
      }
    }
  }

  @Override
  public void show() {
    if (!dismissable || showing)
      return;
    showing = true;
    showStartMillis = System.currentTimeMillis();
    super.show();
  }

  public void setMinShowSeconds(int seconds) {
    // Otherwise the call is ignored and the earlier value stays.
    if (ChallengeHost.instance.prefs.allowMinShow)
      minShowMillis = seconds * 1000;
  }
}
