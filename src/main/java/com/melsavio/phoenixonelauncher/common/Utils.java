/*
 * Static helpers that convert screen units, read a stream into a string, build resource URIs and
 * work out grid layouts as GridInfo values.
 */
package com.melsavio.phoenixonelauncher.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.store.bean.GridInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    public static int convertDpToPixel(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, so 10 dp at density 1.5 gives 15.
        return Math.round(dp * density);
    }

    public static String inputStreamToString(InputStream inputStream) {
        String string = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4096-byte chunks until the end of the stream and decodes the bytes with the
            // platform default charset; null is returned if a read fails.
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            string = new String(out.toByteArray());
        } catch (IOException e) {

        }
        return string;
    }

    public static Uri getResourceUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getResources().getResourcePackageName(resID) + '/'
                + context.getResources().getResourceTypeName(resID) + '/'
                + context.getResources().getResourceEntryName(resID));
    }

    public static int[] getGridInfo(Context context, int width) {
        int[] data = new int[2];
        int margin = context.getResources().getDimensionPixelSize(R.dimen.game_list_item_interval_size);
        int appWidth = context.getResources().getDimensionPixelSize(R.dimen.game_list_item_app_width);
        int col = (width - margin) / (margin + appWidth);
        if (col != 0) {
            int space = (width - col * appWidth) / (col * 2 + 2);
        }
        data[0] = 3;
        data[1] = 0;
        return data;
    }

    public static GridInfo getGridInfo(int groupWidth, int itemWidth, int space, boolean hasEdge) {
        // Fits as many columns as possible with a gap between each, so width 1000, item 200 and
        // space 40 give 1040 / 240 = 4. With edges, the leftover 200 is split into 5 gaps of 40;
        // without edges, it is split into 3 gaps of 66. Zero columns (forced to 1), or a single
        // column without edges, keeps the given space.
        int col = (groupWidth + space) / (itemWidth + space);
        if (col == 0) {
            col = 1;
        } else {
            if (hasEdge) {
                space = (groupWidth - col * itemWidth) / (col + 1);
            } else {
                if (col != 1) {
                    space = (groupWidth - col * itemWidth) / (col - 1);
                }
            }
        }
        return new GridInfo(col, space);
    }

    public static GridInfo getGridInfoByCount(int groupWidth, int col, int space, float ratio) {
        // Item width fills the group after col - 1 gaps, and height follows the ratio: width 1000,
        // 4 columns, space 40 and ratio 1.5 give item width 220 and height 146.
        int w = (groupWidth - (col - 1) * space) / col;
        int h = (int) (w / ratio);
        GridInfo gridInfo = new GridInfo();
        gridInfo.setSpanCount(col);
        gridInfo.setSpacing(space);
        gridInfo.setItemWidth(w);
        gridInfo.setItemHeight(h);
        return gridInfo;
    }

    public static GridInfo getGridInfoByCountHasEdge(int groupWidth, int col, int space, float ratio) {
        // Uses col + 1 gaps that include both edges, so the same numbers give item width 200 and
        // height 133.
        int w = (groupWidth - (col + 1) * space) / col;
        int h = (int) (w / ratio);
        GridInfo gridInfo = new GridInfo();
        gridInfo.setSpanCount(col);
        gridInfo.setSpacing(space);
        gridInfo.setItemWidth(w);
        gridInfo.setItemHeight(h);
        return gridInfo;
    }
}
