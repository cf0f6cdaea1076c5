/*
 * Plugs a custom thumbnail loader into Glide so that an IcatchThumbnailModel can be loaded like
 * any other image source. Glide's builder options keep their defaults, and only the component
 * registry is extended.
 */
package m.mifan.acase;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import m.mifan.acase.icatch.IcatchThumbnailLoader;
import m.mifan.acase.icatch.IcatchThumbnailModel;

/**
 * Glide的配置类，不能删
 */
public class GlideExModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    /**
     * append adds the factory after Glide's own loaders, so an IcatchThumbnailModel is resolved
     * into an InputStream that Glide decodes with its usual decoders.
     */
    @Override
    public void registerComponents(Context context, Glide glide,Registry registry) {
        // register ModelLoaders here.
        registry.append(IcatchThumbnailModel.class, InputStream.class,
                new IcatchThumbnailLoader.Factory());

    }
}
