/*
 * Connects native Android screens with a Flutter engine that is already cached under the id held
 * in resources, over a method channel named "pulse" that uses the JSON codec. onCreate looks up
 * that engine, creates the channel, registers the handler for calls coming from Dart, and then
 * sends the API token and language code. Incoming "navigate" calls are parsed with Gson into
 * ProfileParams and routed to activity launches, while "reload-friends-list" sends a broadcast.
 * The outgoing methods call into Dart, and onProfileActivityResult turns results from screens
 * launched here into Dart refresh calls. The channel is assigned only when the cached engine is
 * found, so onCreate must succeed first before any other method is used.
 */
package com.pririlin.moco360.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.pririlin.moco360.R
import com.pririlin.moco360.bag.view.BagActivity
import com.pririlin.moco360.base.model.BroadcastUtil
import com.pririlin.moco360.base.model.DeviceUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.WebViewActivity
import com.pririlin.moco360.base.viewmodel.BaseViewModel
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.profile.view.EditPhotoActivity
import com.pririlin.moco360.profile.view.EditProfileActivity
import com.pririlin.moco360.profile.view.ProfileActivity
import com.pririlin.moco360.setting.view.GeneralActivity
import com.pririlin.moco360.store.view.InAppProductActivity

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

class ProfileChannelImpl : ProfileChannel {

    private val mProfileChannelName = "pulse"
    /**
     * Assigned only in configureFlutterEngine; reading it before that throws
     * UninitializedPropertyAccessException, which includes the case where no engine was cached.
     */
    private lateinit var mMethodChannel: MethodChannel

    /**
     * Launches started for a result here use this activity, so their results arrive under the
     * REQUEST_CODE_* values that onProfileActivityResult matches.
     */
    private lateinit var mActivity: Activity
    private lateinit var mViewModel: BaseViewModel

    override fun onCreate(
        activity: Activity,
        viewModel: BaseViewModel
    ) {
        mActivity = activity
        mViewModel = viewModel

        val flutterEngineId = activity.getString(R.string.flutter_engine_id)
        // When no engine is cached under this id, nothing is configured and no token is sent.
        val flutterEngine = FlutterEngineCache.getInstance().get(flutterEngineId)
        flutterEngine?.let {
            configureFlutterEngine(it)

            val params = hashMapOf<String, Any?>(
                PARAM_TOKEN to viewModel.appSharedPref.apiToken,
                PARAM_LANGUAGE to viewModel.appSharedPref.languageCode
            )

            // Sent after configureFlutterEngine so the channel exists and its handler is
            // registered before Dart gets the token.
            mMethodChannel.invokeMethod(METHOD_SET_TOKEN, params)
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, and so is any unknown request code. For example,
     * EditPhotoActivity returning OK under 3002 calls profileUpdated, and ProfileActivity
     * returning OK under 3003 calls refreshRelationship.
     */
    override fun onProfileActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_EDIT_PROFILE,
            REQUEST_CODE_EDIT_PHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    this.profileUpdated()
                }
            }
            REQUEST_CODE_PROFILE -> {
                if (resultCode == Activity.RESULT_OK) {
                    this.refreshRelationship()
                }
            }
        }
    }

    override fun replaceRouteFlutter(userId: Long?) {

      // A null or non-positive id opens the user's own profile. For example, 42 sends
      // {"route":"/user","args":{"user_id":42}}, while 0 or null sends {"route":"/profile"}.
      if(userId != null && userId > 0) {
          val params = hashMapOf<String, Any>(
              PARAM_ROUTE to PATH_USER,
              PARAM_ARGS to hashMapOf(
                  PARAM_USER_ID to userId,
              )
          )

          mMethodChannel.invokeMethod(METHOD_REPLACE_ROUTE, params)
      } else {
          val params = hashMapOf<String, Any>(
              PARAM_ROUTE to PATH_PROFILE,
          )

          mMethodChannel.invokeMethod(METHOD_REPLACE_ROUTE, params)
      }

    }

    override fun refreshProfile() {
        // An empty map is sent rather than null, so Dart always receives an arguments object.
        val params = hashMapOf<String, Any>()
        mMethodChannel.invokeMethod(METHOD_REFRESH_PROFILE, params)
    }

    override fun profileUpdated() {
        val params = hashMapOf<String, Any>()
        mMethodChannel.invokeMethod(METHOD_PROFILE_UPDATED, params)
    }

    override fun refreshRelationship() {
        val params = hashMapOf<String, Any>()
        mMethodChannel.invokeMethod(METHOD_REFRESH_RELATIONSHIP, params)
    }

    private fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Set up the method channel
        val binaryMessenger = flutterEngine.dartExecutor.binaryMessenger
        mMethodChannel = MethodChannel(
            binaryMessenger,
            mProfileChannelName,
            JSONMethodCodec.INSTANCE
        )
        mMethodChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                METHOD_REFRESH_FRIENDS_LIST -> {
                    // A failure while broadcasting is printed and reported back over the channel.
                    try {
                        this.sendAcceptedFriendRequestBroadcast(mActivity)
                        result.success(null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result.error("ERROR", e.message, null)
                    }
                }

                METHOD_NAVIGATE -> {
                    try {
                        // Under JSONMethodCodec a map argument arrives as a JSONObject. Any other
                        // shape skips navigation, but the call is still answered with success.
                        val arguments: Any? = call.arguments
                        if (arguments is JSONObject) {
                            val type = object : TypeToken<ProfileParams>() {}.type
                            // The JSON is serialized to a string and parsed again so that Gson can
                            // map the hyphenated keys through the @SerializedName fields. Keys
                            // that are absent keep the defaults set in ProfileParams.
                            val params: ProfileParams = Gson().fromJson(arguments.toString(), type)
                            this.openScreen(params.route, params.args)
                        }
                        result.success(null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result.error("ERROR", e.message, null)
                    }
                }

                else -> result.notImplemented()
            }
        }
    }

    private fun openScreen(
        path: String,
        args: ProfileParams.Args?
    ) {
        // Missing args or missing fields become empty strings, which match neither VALUE_COINS nor
        // TYPE_PLATINUM.
        val selected = args?.selected.orEmpty()
        val type = args?.type.orEmpty()

        // A route that matches none of these paths, including the default empty route, opens
        // nothing.
        when (path) {
            PATH_EDIT_PROFILE -> {
                openEditProfileScreen(mActivity)
            }

            PATH_EDIT_PHOTOS -> {
                openEditPhotoScreen(mActivity)
            }

            PATH_IDOL_DATA -> {
                openIdolDataScreen(mActivity, mViewModel)
            }

            PATH_BAG -> {
                openBagScreen(mActivity)
            }

            PATH_STORE -> {
                val startWithPage = pathStringToPageIndex(selected, type)
                openStoreScreen(mActivity, startWithPage)
            }

            PATH_SETTING -> {
                openSettingScreen(mActivity)
            }

            PATH_DISCOVER -> {
                openDiscoverScreen(mActivity)
            }

            PATH_USER_PROFILE -> {
                // Without args no screen opens. With args, an absent "user-id" stays 0 and an
                // absent "is-friend" stays false.
                if (args != null) {
                    val userId = args.userId
                    val isFriend = args.isFriend
                    openProfile(mActivity, userId, isFriend)
                }
            }
        }
    }

    /**
     * "selected" takes priority over "type". For example, ("coins", "platinum") gives 2, ("",
     * "platinum") gives 0, and ("", "") gives -1, and that index is passed unchanged to
     * InAppProductActivity.
     */
    private fun pathStringToPageIndex(selected: String, type: String): Int {
        return when (selected) {
            VALUE_COINS -> 2
            else -> {
                when (type) {
                    TYPE_PLATINUM -> {
                        0
                    }
                    else -> {
                        -1
                    }
                }
            }
        }
    }

    private fun openStoreScreen(context: Context, startWithPage: Int = 0) {
        InAppProductActivity.startActivity(context, startWithPage)
    }

    private fun openSettingScreen(context: Context) {
        val intent = Intent(context, GeneralActivity::class.java)
        context.startActivity(intent)
    }

    private fun openBagScreen(context: Context) {
        val intent = Intent(context, BagActivity::class.java)
        context.startActivity(intent)
    }

    private fun openEditProfileScreen(activity: Activity) {
        val intent = Intent(activity, EditProfileActivity::class.java)
        // Started for a result so that a RESULT_OK return under 3001 reaches
        // onProfileActivityResult and triggers profileUpdated.
        activity.startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE)
    }

    private fun openEditPhotoScreen(activity: Activity) {
        val intent = Intent(activity, EditPhotoActivity::class.java)
        activity.startActivityForResult(intent, REQUEST_CODE_EDIT_PHOTO)
    }

    private fun openIdolDataScreen(context: Context, viewModel: BaseViewModel) {
        // The token and the device id are placed into the query string without encoding.
        val url = "https://web.example/app/gifts?token=${viewModel.appSharedPref.apiToken}&device-id=${
            DeviceUtils.getDeviceId(
                context
            )
        }"
        // The query carries the API token, so only the address before it is logged
        Logger.d("MainFragment -> url: ${url.substringBefore("?token=")}")
        WebViewActivity.startActivity(context, url, "", null)
    }

    private fun openDiscoverScreen(activity: Activity) {
        // Navigation happens only when the host is a live MainActivity. Otherwise the request is
        // silently dropped.
        if (activity is MainActivity && !activity.isFinishing) {
            activity.onGoToDiscover()
        }
    }

    private fun openProfile(
        activity: Activity,
        userId: Long,
        isFriend: Boolean
    ) {
        // Its RESULT_OK under REQUEST_CODE_PROFILE makes onProfileActivityResult call
        // refreshRelationship.
        ProfileActivity.startActivityForResult(activity, userId, isFriend, REQUEST_CODE_PROFILE)
    }

    private fun sendAcceptedFriendRequestBroadcast(
        activity: Activity
    ) {
        // Receivers must listen for this exact action string to refresh their friend lists.
        BroadcastUtil.sendBroadcast(activity, "RECEIVER_ACCEPTED_FRIEND_REQUEST")
    }

    /**
     * The Gson target for "navigate" arguments. Because it has a no-argument constructor, the
     * default values apply to every key that is absent from the JSON.
     */
    private class ProfileParams() {

        @SerializedName("route")
        var route: String = ""

        @SerializedName("args")
        var args: Args? = null


        class Args() {
            @SerializedName("user-id")
            var userId: Long = 0

            @SerializedName("is-friend")
            var isFriend = false

            @SerializedName("selected")
            var selected: String = ""

            @SerializedName("type")
            var type: String = ""
        }
    }

    companion object {
        /**
         * These request codes must stay distinct from one another, because onProfileActivityResult
         * uses them to pick the Dart call it makes.
         */
        private const val REQUEST_CODE_EDIT_PROFILE = 3001
        private const val REQUEST_CODE_EDIT_PHOTO = 3002
        private const val REQUEST_CODE_PROFILE = 3003

        /**
         * Compared with the "selected" and "type" navigate arguments in pathStringToPageIndex.
         */
        private const val VALUE_COINS = "coins"
        private const val TYPE_PLATINUM = "platinum"

        /**
         * Names of calls received from Dart. The entries below are names of calls sent to Dart,
         * and both sides must use the same spelling.
         */
        private const val METHOD_REFRESH_FRIENDS_LIST = "reload-friends-list"
        private const val METHOD_NAVIGATE = "navigate"
        private const val METHOD_REPLACE_ROUTE = "replaceRoute"
        private const val METHOD_REFRESH_PROFILE = "refreshProfile"
        private const val METHOD_PROFILE_UPDATED = "profileUpdated"
        private const val METHOD_REFRESH_RELATIONSHIP = "refreshRelationship"
        private const val METHOD_SET_TOKEN = "setToken"

        private const val PARAM_ROUTE = "route"

        private const val PARAM_USER_ID = "user_id"
        private const val PARAM_ARGS = "args"
        private const val PARAM_TOKEN = "token"
        private const val PARAM_LANGUAGE = "language"

        /**
         * Route strings that "navigate" may carry. PATH_USER and PATH_PROFILE are used only as
         * outgoing routes in replaceRouteFlutter.
         */
        private const val PATH_EDIT_PROFILE = "/user-edit-profile"
        private const val PATH_EDIT_PHOTOS = "/user-edit-photos"
        private const val PATH_IDOL_DATA = "/idol-data"
        private const val PATH_BAG = "/user-bag"
        private const val PATH_DISCOVER = "/discover"
        private const val PATH_STORE = "/store"
        private const val PATH_SETTING = "/settings"
        private const val PATH_USER_PROFILE = "/user-profile"
        private const val PATH_USER = "/user"
        private const val PATH_PROFILE = "/profile"
    }
}
