package com.dalbelix.xiniucloud.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * excuse:图片加载器,一般来说图片的其他操作加在这里
 */

public class ImageLoader {

    public static void loadBitmap(Context context,String url,ILoadBitmap iLoadBitmap){


    }

    /**
     * Result callback for loadBitmap: onSuccess gets the bitmap, onError signals failure.
     */
    public interface ILoadBitmap{
        void onSuccess(Bitmap resource);
        void onError();
    }
}
