package com.velsarex.player.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.item.LocalVideo;
import com.velsarex.player.PlayerFileActivity;
import com.velsarex.player.R;

import java.io.File;

/**
 * Grid cell for a video file on the device: its thumbnail above its name. A tap plays the file
 * in PlayerFileActivity.
 */
public class ColumnItem extends LinearLayout {

    private ImageView thumbnail;
    private TextView name;

    public ColumnItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = dp(4);
        setPadding(padding, padding, padding, padding);

        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnail, new LayoutParams(dp(120), dp(90)));

        name = new TextView(context);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        addView(name, new LayoutParams(dp(120), LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the video's thumbnail (or the no-connection icon when it has none) and name, and
     * makes a tap open the file.
     */
    public void setObject(final LocalVideo video) {
        if (video.getBitmap() != null) {
            thumbnail.setImageBitmap(video.getBitmap());
        } else {
            thumbnail.setImageResource(R.drawable.ico_no_connection);
        }
        name.setText(video.getName());

        setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), PlayerFileActivity.class);
            intent.setData(Uri.fromFile(new File(video.getUrl())));
            getContext().startActivity(intent);
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
