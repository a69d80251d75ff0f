package net.taldano.highway.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import net.taldano.highway.BaseApplication;

import java.io.ByteArrayOutputStream;

public class CommonUtils {

    /** The installed versionName, or "" when the lookup fails. */
    public static String getVersion() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getChannelName() {
        return ChannelUtil.getChannel(BaseApplication.getContext());
    }

    /**
     * The free trial of the gated features: returns how many uses were counted before this one and
     * counts this one, unless the user is VIP. The count is kept in SharedPreferences and never
     * goes down.
     */
    public static int getFreeCount() {
        SharedPreferences sp = BaseApplication.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        int count = sp.getInt("free_count", 0);
        if (BaseApplication.config.vip != 1) {
            sp.edit().putInt("free_count", count + 1).apply();
        }
        return count;
    }

    /** PNG bytes of the bitmap, for a WeChat thumbnail; the bitmap is recycled when asked. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /** A transaction id for a WeChat request: the type followed by the current time. */
    public static String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }
}
