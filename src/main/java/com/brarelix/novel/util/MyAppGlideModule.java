/*
 * Changes Glide's component registry so that images loaded from a GlideUrl go through OkHttp
 * rather than Glide's default URL loader.
 */
package com.brarelix.novel.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.brarelix.novel.widget.image.loader.http.client.HttpClientProvider;

import java.io.InputStream;

public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The superclass registers its components first. The replace below then swaps out the
        // default GlideUrl-to-InputStream loader instead of adding a second one beside it.
        super.registerComponents(context, glide, registry);
        // 图片请求走应用自己的 OkHttp 客户端
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpClientProvider.getClient()));
    }
}
