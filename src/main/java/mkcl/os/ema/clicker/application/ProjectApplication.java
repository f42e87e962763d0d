/*
 * Sets up process-wide state when the app starts: onCreate stores the base context and this
 * instance in static fields, then configures the Fresco image pipeline. Other code reads these
 * statics, such as RetrofitClient reading mContext and ERA_CLIENT, so they hold values only after
 * onCreate has run.
 */
package mkcl.os.ema.clicker.application;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;

import mkcl.os.ema.clicker.config.ProjectConstants;
import mkcl.os.ema.clicker.rest.RetrofitClient;

public class ProjectApplication extends Application {
    public static final String TAG = "ProjectApplication";

    private static ProjectApplication mInstance;
    public static Context mContext;
    private static RetrofitClient retrofitClient;
    /**
     * Compared in RetrofitClient.getClientHeader to pick the ClickerHeader value.
     */
    public static String ERA_CLIENT = ProjectConstants.MKCL_CLIENT;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mContext = getBaseContext();
            mInstance = this;
        } catch (Exception e) {
            /**
             * Log raised exception
             */
            e.printStackTrace();
        }
        /**
         * Initialize Fresco Library
         */
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config);
    }

    /**
     * Returns: New Retrofit Client
     */
    public static RetrofitClient getRetrofitClient() {
        // Builds a fresh client on every call, and each construction also replaces
        // RetrofitClient's static Retrofit instance.
        return new RetrofitClient(mContext);
    }

    /**
     * Returns: Singleton Application Instance
     */
    public static synchronized ProjectApplication getInstance() {
        return mInstance;
    }
}
