package com.netease.xyh5;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

/**
 * The launch view shown over the game until the page calls switchToEgret: a plain view with the
 * launch image (no GL renderer here).
 */
public class PluginLaunchView extends PluginBase {
    private ImageView view;

    public PluginLaunchView() {
        super("Launch");
    }

    public View getGLView() {
        if (view == null) {
            view = new ImageView(activity);
            view.setImageResource(R.drawable.launch);
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setBackgroundColor(Color.rgb(20, 30, 60));
        }
        return view;
    }
}
