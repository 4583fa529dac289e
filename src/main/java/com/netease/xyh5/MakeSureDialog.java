/*
 * Wraps an Android Dialog with one or two buttons. Each button calls the listener and then
 * dismisses the dialog. show posts its work to the activity's UI thread.
 */
package com.netease.xyh5;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

class MakeSureDialog {
    private Activity mActivity;

    private Dialog mDialog = null;
    private onClickListener mListener;

    public interface onClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * A non-null captionN selects the two-button layout. Each button is wired only if the layout
     * has it and its caption is non-null. setCancelable(true) lets Back close the dialog without
     * calling the listener. outside decides whether a touch outside closes it.
     */
    public MakeSureDialog(Activity activity, String title, String captionN,
                          String captionP, boolean outside) {
        mActivity = activity;
        int id = captionN != null ? R.layout.confirm_box_two_btns
                : R.layout.confirm_box_one_btn;
        mDialog = new Dialog(activity);
        View layout = LayoutInflater.from(activity).inflate(id, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        mDialog.setCancelable(true);

        mDialog.setCanceledOnTouchOutside(outside);
        TextView titleTV = layout.findViewById(R.id.unisdk__alert_message);
        titleTV.setText(title);

        Button btnPositive = layout.findViewById(R.id.unisdk__alert_positive);
        if ((null != btnPositive) && (null != captionP)) {
            btnPositive.setText(captionP);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set after construction. If
                    // it is null, the click only dismisses.
                    if (mListener != null) {
                        mListener.onPositiveClick();
                    }
                    mDialog.dismiss();
                }
            });
        }
        Button btnNegative = layout.findViewById(R.id.unisdk__alert_negative);
        if ((null != btnNegative) && (null != captionN)) {
            btnNegative.setText(captionN);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onNegativeClick();
                    }
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Compares with isShowing on the calling thread before posting. A repeated request for the
     * current state does nothing.
     */
    public void show(boolean show) {
        if (show == mDialog.isShowing()) {
            return;
        }
        if (show) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window w = mDialog.getWindow();
                    mDialog.show();
                    View rv = w.getDecorView().getRootView();
                    // Requests a layout pass on the dialog's root view unless one is already in
                    // progress.
                    if (!rv.isInLayout()) {
                        rv.requestLayout();
                    }
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides with cancel, so no button callback runs.
                    mDialog.cancel();
                }
            });
        }
    }

    public void setDialogClickListener(onClickListener listener) {
        mListener = listener;
    }
}
