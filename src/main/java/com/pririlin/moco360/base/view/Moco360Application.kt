/*
 * Starts the app process: it builds the dependency graph, injects this object, then sets up
 * locale, process lifecycle observation, a pre-warmed Flutter engine, translation, the chat SDK,
 * the analytics SDK and emoji fonts, in that order. The companion properties app and
 * applicationComponent are set during onCreate and read from elsewhere, so reading either before
 * that throws UninitializedPropertyAccessException. Process-wide foreground and background events
 * go to the RTC client, the download manager, the FCM service status and the view model. Logout
 * waits for the chat SDK's result and only then clears the user's state.
 */
package com.pririlin.moco360.base.view

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import androidx.core.provider.FontRequest
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.FontRequestEmojiCompatConfig
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.AppAnalytic
import com.pririlin.moco360.analytic.ManagerAnalytic
import com.pririlin.moco360.base.model.AnimDownloadManager
import com.pririlin.moco360.base.model.AppBillingClient
import com.pririlin.moco360.base.model.AppTranslater
import com.pririlin.moco360.base.model.Environment
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.TokenUtils
import com.pririlin.moco360.base.model.create
import com.pririlin.moco360.base.viewmodel.Moco360ApplicationViewModel
import com.pririlin.moco360.chat.model.ChatSDKUtil
import com.pririlin.moco360.di.component.ApplicationComponent
import com.pririlin.moco360.di.component.DaggerApplicationComponent
import com.pririlin.moco360.di.module.AdModule
import com.pririlin.moco360.di.module.ApplicationModule
import com.pririlin.moco360.di.module.NetworkModule
import com.pririlin.moco360.di.module.ServiceModule
import com.pririlin.moco360.fcm.model.AppFirebaseMessagingService
import com.pririlin.moco360.rtc.RtcClient
import com.pririlin.moco360.rtc.RtcClientManager
import com.pririlin.socialmedia.SocialMediaLoginManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import sdk.chat.core.module.AbstractModule
import sdk.chat.core.session.ChatSDK
import sdk.chat.core.session.Configure
import sdk.chat.firebase.adapter.module.FirebaseModule
import sdk.chat.firebase.push.FirebasePushModule
import sdk.chat.firebase.upload.FirebaseUploadModule
import sdk.chat.ui.extras.ExtrasModule
import sdk.chat.ui.module.UIModule

/**
 * Also a LifecycleObserver: it is registered with ProcessLifecycleOwner, so its annotated methods
 * fire for the whole app, not for single activities.
 */
class Moco360Application : MultiDexApplication(), LifecycleObserver {
    companion object {
        /**
         * Built once in initApplicationComponent; other classes inject from this shared graph.
         */
        lateinit var applicationComponent: ApplicationComponent

        /**
         * Global handle to the running Application, assigned at the start of onCreate.
         */
        lateinit var app: Moco360Application
    }

    /**
     * Filled only by applicationComponent.inject(this), so it is unusable before init runs.
     */
    @Inject
    lateinit var appBillingClient: AppBillingClient

    /**
     * Lazy, so the view model is only created on first use, which happens inside init after the
     * graph exists.
     */
    private val mViewModel: Moco360ApplicationViewModel by lazy {
        create(Moco360ApplicationViewModel::class.java)
    }

    /**
     * Lazy: the first foreground or background event fetches the client from RtcClientManager.
     */
    val rtcClient: RtcClient by lazy {
        RtcClientManager.getRtcClient()
    }

    override fun onCreate() {
        // Registered before super.onCreate(), so the analytics SDK's activity callbacks are
        // attached before the rest of startup runs.
        ActivityLifecycleCallback.register(this)
        super.onCreate()

        // Assigned before init so code reached during init can already use the companion
        // reference.
        app = this

        this.init()
    }

    private fun init() {
        // The component must exist before inject(this), which is what fills appBillingClient.
        initApplicationComponent()

        applicationComponent.inject(this)

        //Set Language to App
        val languageCode = mViewModel.appSharedPref.languageCode
        // The stored language code is applied first, so the SDK setup and UI that follow use it.
        LocaleManager.updateResource(this, languageCode)

        // The flag is persisted, so a value of true left by a process that died during a call is
        // reset at every launch.
        mViewModel.appSharedPref.apply {
            isInVideoChat = false
        }

        // Add lifecycle observer
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        //Init sdk
        initFlutterEngine()
        initTranslationService()
        initChatSDK()

        initCleverTapSDK()

        // With no stored user, let yields null and the app open is tracked without an id.
        AppAnalytic.trackAppOpen(mViewModel.appSharedPref.userModel?.let {
            it.id.toString()
        })

        // Downloadable font request: provider authority, provider package, font query and the
        // certificate array that verifies the provider.
        val fontRequest = FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            "Noto Color Emoji Compat",
            R.array.com_google_android_gms_fonts_certs
        )

        // EmojiCompat loads the font from this request rather than from a font bundled with the
        // app.
        EmojiCompat.init(FontRequestEmojiCompatConfig(this, fontRequest))
    }

    private fun initApplicationComponent() {
        // Modules taking this need the Application context; NetworkModule and ServiceModule take
        // no arguments.
        applicationComponent = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .networkModule(NetworkModule())
            .serviceModule(ServiceModule())
            .adModule(AdModule(this))
            .build()
    }

    private fun initChatSDK() {
        // Any exception from configuring or activating chat is only printed, so the app still
        // starts without chat.
        try {
            // One flag picks the Firebase root path ("prod" in production, "test_1" otherwise) and
            // turns development mode on only outside production.
            val isProduction = Environment.isProduction()

            // These modules are added to the chat configuration before the final build and
            // activate.
            val modules: List<AbstractModule> = listOf(
                // ChatSDK network adapter
                FirebaseModule.builder()
                    .setFirebaseRootPath(if (isProduction) "prod" else "test_1")
                    .setDisableClientProfileUpdate(false)
                    .setEnableCompatibilityWithV4(true)
                    .setDevelopmentModeEnabled(!isProduction)
                    .build(),

                // This is the provided UI Module that presents the UI
                UIModule.builder()
                    .setPublicRoomCreationEnabled(true)
                    .setPublicRoomsEnabled(true)
                    .build(),

                // Upload module - handles file uploads
                FirebaseUploadModule.shared(),

                // Push module
                FirebasePushModule.shared(),

                // Extras module with the drawer disabled
                ExtrasModule.builder(Configure<ExtrasModule.Config<Any>> { config ->
                    config.setDrawerEnabled(false)
                }),
            )

            // Chat SDK
            ChatSDK.builder()
                .setAnonymousLoginEnabled(false)

                .setRemoteConfigEnabled(false)

                // Public chat rooms live for 24 hours
                .setPublicChatRoomLifetimeMinutes(TimeUnit.HOURS.toMinutes(24))

                // Send a system message when a member's role changes
                .setSendSystemMessageWhenRoleChanges(true)

                // Handling Incoming Push Notifications
                .setInboundPushHandlingEnabled(false)

                // Show local notifications
                .setShowLocalNotifications(false)

                .setClientPushEnabled(false)

                .setDebugModeEnabled(false)

                .build()

                // Add the provided modules
                .addModules(modules)

                // Create an instance
                .build()

                // Activate the SDK
                .activate(this)
        } catch (exception: Exception) {
            // The exception is not rethrown, so later steps in init still run.
            exception.printStackTrace()
        }
    }

    /**
     * Dart starts running here, at launch, and the engine is cached under the flutter_engine_id
     * string so Flutter screens that ask for that id reuse it. destroyInstancesAfterLogoutIfNeeded
     * calls this again to swap in a new engine.
     */
    private fun initFlutterEngine() {
        // Instantiate a FlutterEngine.
        val flutterEngine = FlutterEngine(this)

        // Start executing Dart code to pre-warm the FlutterEngine.
        flutterEngine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
        )

        // Cache the FlutterEngine to be used by FlutterActivity or FlutterFragment.
        FlutterEngineCache
            .getInstance()
            .put(
                getString(R.string.flutter_engine_id),
                flutterEngine
            )
    }

    private fun initTranslationService() {
        // The key comes from the gg_api_key string resource and is handed to the shared translator
        // instance.
        AppTranslater.getInstance()
            .initTranslationService(getString(R.string.gg_api_key))
    }

    /**
     * Public chat rooms set up in initChatSDK last TimeUnit.HOURS.toMinutes(24) = 1440 minutes;
     * this method only sets logging and notification channels for the analytics SDK.
     */
    private fun initCleverTapSDK() {
        //Disable printing logs of CleverTap SDK in Production env
        CleverTapAPI.getDefaultInstance(applicationContext)
        // OFF in production and DEBUG otherwise, so logging follows the same
        // Environment.isProduction() check as the chat setup.
        val cleverTapLogLevel =
            if (Environment.isProduction())
                CleverTapAPI.LogLevel.OFF
            else
                CleverTapAPI.LogLevel.DEBUG
        CleverTapAPI.getDefaultInstance(applicationContext)
        // The level is set on the SDK's static API, after the default instance has been fetched.
        CleverTapAPI.setDebugLevel(cleverTapLogLevel)

        //Create a notification channel group
        CleverTapAPI.createNotificationChannelGroup(
            this,
            "CT Group",
            "CT Group"
        )
        //Create a notification channel
        CleverTapAPI.createNotificationChannel(
            this,
            "CT Channel",
            "CT Channel",
            "CT Channel",
            NotificationManager.IMPORTANCE_MAX,
            "CT Group",
            true
        )
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the first activity starts. Each step here undoes
     * one in onAppBackground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        Logger.d("App is in foreground")

        // For rtc client
        rtcClient.onAppForeground()

        // For app download
        AnimDownloadManager.getInstance(this@Moco360Application).isAppInBackground = false

        // Set status for fcm service
        AppFirebaseMessagingService.appStatus = AppFirebaseMessagingService.AppStatus.FOREGROUND
    }

    /**
     * Sent on ON_STOP once the app's last activity has stopped; unlike the foreground event, it
     * also records the user's last online time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        Logger.d("App is in background")

        // For rtc client
        rtcClient.onAppBackground()

        // For app download
        AnimDownloadManager.getInstance(this@Moco360Application).isAppInBackground = true

        // Called each time the app goes to the background, not on every activity stop.
        mViewModel.updateLastOnline()

        // Set status for fcm service
        AppFirebaseMessagingService.appStatus = AppFirebaseMessagingService.AppStatus.BACKGROUND
    }

    fun isInVideoChat(): Boolean {
        // Reads the persisted flag that init resets to false at each launch.
        return mViewModel.appSharedPref.isInVideoChat
    }

    /**
     * Forwards to the ad manager; callers pair it with onActivityPause.
     */
    fun onActivityResume(activity: Activity) {
        mViewModel.adManager.onActivityResume(activity)
    }

    fun onActivityPause(activity: Activity) {
        mViewModel.adManager.onActivityPause(activity)
    }

    /**
     * The chat logout runs first and its Boolean result decides the rest. On false nothing else is
     * cleared and onSignedOut(false) is called. On true the verify job is stopped, the view model
     * logs out, stored and shared user data are cleared, the social login session and the Firebase
     * token go, and analytics reset before onSignedOut(true). The returned Disposable belongs to
     * the caller.
     */
    fun logOut(activity: BaseActivity, onSignedOut: (isSuccess: Boolean) -> Unit): Disposable {
        return ChatSDKUtil.logout {
            try {
                // A failed chat logout leaves all local user data in place.
                if (!it) {
                    onSignedOut(false)
                    return@logout
                }

                mViewModel.appVerifyProduct.stopJob()
                mViewModel.logOut(this@Moco360Application)

                mViewModel.appSharedPref.clearUserData()
                mViewModel.appShareData.clearUserData()

                // close session social media login manager
                SocialMediaLoginManager.instance
                    .signOut(activity)

                TokenUtils.deleteFirebaseToken()

                // On sign out success
                ManagerAnalytic.reset()
                onSignedOut(true)
            } catch (e: Exception) {
                // Steps that ran before the exception stay done, so a false result can follow
                // partly cleared user data.
                onSignedOut(false)
            }
        }
    }

    fun destroyInstancesAfterLogoutIfNeeded() {
        // The safe call does nothing when no engine is cached under the id; a new engine is then
        // always created and cached, so Dart state from the previous user is not reused.
        FlutterEngineCache.getInstance().get(getString(R.string.flutter_engine_id))?.destroy()

        initFlutterEngine()
    }
}
