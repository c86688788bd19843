/*
 * Loads a URL as a Bitmap through Glide and reports the result to an ILoadBitmap callback:
 * onSuccess gets the decoded bitmap, and onError is called when Glide reports that the load
 * failed.
 */
package com.dalbelix.xiniucloud.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * excuse:图片加载器,一般来说图片的其他操作加在这里
 */

public class ImageLoader {

    public static void loadBitmap(Context context,String url,final ILoadBitmap iLoadBitmap){
        // Glide.with ties the request to the lifecycle of the given context, so if that screen is
        // destroyed first, neither callback may run.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                iLoadBitmap.onSuccess(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The error drawable is dropped, so callers learn only that the load failed.
                iLoadBitmap.onError();
            }
        });
    }

    public interface ILoadBitmap{
        void onSuccess(Bitmap resource);
        void onError();
    }
}
