/*
 * Application subclass that, on start, sets up the API singleton, preferences, default font
 * inflation, notifications and OneTrust. It also holds the init config in memory. That copy is
 * mirrored into PreferenceUtils and read back from there whenever the memory copy is empty.
 */
package com.galvimex.dakar

import androidx.multidex.MultiDexApplication
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.model.init.InitConfig
import com.galvimex.dakar.util.NotificationUtils
import com.galvimex.dakar.util.OneTrustUtils
import com.galvimex.dakar.util.PreferenceUtils
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class DakarApplication : MultiDexApplication() {

    /**
     * A null config is ignored, so this never clears a stored config; a non-null one updates both
     * the memory copy and PreferenceUtils.
     */
    fun setConfig(config: InitConfig?) {
        if (config != null) {
            cachedConfig = config
            PreferenceUtils.initConfig = config
        }
    }

    val initConfig: InitConfig?
        get() {
            // The fallback read only happens while the cache is null; if PreferenceUtils also
            // yields null, it is read again on every access.
            if (cachedConfig == null) {
                cachedConfig = PreferenceUtils.initConfig
            }
            return cachedConfig
        }

    private var cachedConfig: InitConfig? = null

    override fun onCreate() {
        super.onCreate()
        DakarApi.init(this)
        // initConfig reads PreferenceUtils, so it must be set up before anything asks for the
        // config.
        PreferenceUtils.init(this)

        // Installs a Calligraphy interceptor so inflated text uses the regular font path unless a
        // view sets R.attr.fontPath.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath(getString(R.string.font_path_regular))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())

        NotificationUtils.init(this)
        OneTrustUtils.initOneTrust(this)
    }
}
