/*
 * Fluent wrapper over Glide. with binds a new loader to the activity's RequestManager and starts
 * its RequestOptions at AUTOMATIC disk caching. placeholder, error and diskCacheStrategy adjust
 * those options and return the loader for chaining. load can rewrite the URL to request an
 * OSS-resized image before handing it to Glide. Each with call makes an independent loader, so
 * options set on one do not reach another.
 */
package com.baijiahulian.pay.sdk.image;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader {
    private static final String TAG = GlideImageLoader.class.getSimpleName();

    RequestManager requestManager;
    RequestOptions requestOptions;
    /**
     * When both are positive and load is asked to resize, they become the OSS w_ and h_ values;
     * fitInside picks m_lfit over m_fixed.
     */
    int placeholderWidth;
    int placeholderHeight;
    boolean fitInside;

    private GlideImageLoader(){

    }

    private GlideImageLoader(FragmentActivity fragmentActivity){
        this.requestManager = Glide.with(fragmentActivity);
        initRequestOptions();
    }

    public static GlideImageLoader with(FragmentActivity fragmentActivity){
        return new GlideImageLoader(fragmentActivity);
    }

    public GlideImageLoader placeholder(int resourceId){
        requestOptions.placeholder(resourceId);
        return this;
    }

    public GlideImageLoader error(int resourceId){
        requestOptions.error(resourceId);
        return this;
    }

    /**
     * 硬盘的缓存策略
     * @param diskCacheStrategy ALL: 0  NONE: 1  DATA: 2  RESOURCE: 3  AUTOMATIC: 4
     * @return self
     */
    public GlideImageLoader diskCacheStrategy(int diskCacheStrategy){
        // Codes follow the doc above; 4 and any unlisted value, such as -1 or 9, fall through to
        // AUTOMATIC.
        switch (diskCacheStrategy){
            case 0: {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                break;
            }
            case 1: {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            }
            case 2: {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
            }
            case 3: {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                break;
            }
            default: {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                break;
            }
        }

        return this;
    }

    public void load(String url, ImageView imageView){
        load(url, imageView, true);
    }

    public void load(String url, ImageView imageView, boolean ossFitInside){
        // Resizing needs both dimensions positive; with width 200, height 100 and fitInside false,
        // an http(s) URL gains x-oss-process=image/resize,m_fixed,h_100,w_200.
        if (ossFitInside && placeholderWidth > 0 && placeholderHeight > 0){
            if (fitInside){
                url = OssImageUrl.toLimitFitUrl(url, placeholderWidth, placeholderHeight);
            }else{
                url = OssImageUrl.toFixedSizeUrl(url, placeholderWidth, placeholderHeight);
            }
        }
        // The cast selects the RequestManager load(Object) overload.
        requestManager.load((Object) url)
                .apply(requestOptions)
                .into(imageView);
    }

    private void initRequestOptions(){
        requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC);
    }
}
