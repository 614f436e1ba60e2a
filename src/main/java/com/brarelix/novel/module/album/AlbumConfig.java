/*
 * Holds the album's image loader and locale, assembled through a Builder. newBuilder returns a
 * fresh Builder whose setters each return that same Builder so calls can chain, and build hands it
 * to the private constructor. Any setting left null is filled there: the locale from
 * Locale.getDefault() and the loader from DefaultAlbumLoader.getInstance().
 */
package com.brarelix.novel.module.album;

import android.content.Context;

import com.brarelix.novel.module.album.task.DefaultAlbumLoader;

import java.util.Locale;

public class AlbumConfig {

    /**
     * Loader.
     */
    private AlbumLoader mLoader;

    /**
     * Locale.
     */
    private Locale mLocale;

    /**
     * Get new builder.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public AlbumLoader getAlbumLoader() {
        return mLoader;
    }

    public Locale getLocale() {
        return mLocale;
    }

    private AlbumConfig(Builder builder) {
        // Defaults are picked at build time, so setAlbumLoader(null) or setLocale(null) has the
        // same effect as never calling the setter.
        this.mLoader = builder.mLoader == null ? DefaultAlbumLoader.getInstance() : builder.mLoader;
        this.mLocale = builder.mLocale == null ? Locale.getDefault() : builder.mLocale;
    }

    public static final class Builder {

        private AlbumLoader mLoader;
        private Locale mLocale;

        private Builder(Context context) {
        }

        /**
         * Picture load client.
         */
        public Builder setAlbumLoader(AlbumLoader loader) {
            this.mLoader = loader;
            return this;
        }

        /**
         * Set locale.
         */
        public Builder setLocale(Locale locale) {
            this.mLocale = locale;
            return this;
        }

        /**
         * Build config.
         */
        public AlbumConfig build() {
            return new AlbumConfig(this);
        }

    }
}
