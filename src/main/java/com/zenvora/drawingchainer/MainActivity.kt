/*
 * Hosts the Flutter UI and answers Dart calls on one method channel. It can install an APK, start
 * or stop DrChService, share a video file to another app, or log a message. configureFlutterEngine
 * maps each method name to a private helper and replies success once that helper returns. Each
 * file-based helper turns the Dart path into a FileProvider content URI on API 24 and above, or a
 * file URI below that, and gives the receiving app read access. onCreate initialises the analytics
 * and share SDKs, and the lifecycle hooks report to analytics and stop the foreground service.
 */
package com.zenvora.drawingchainer

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.content.FileProvider
import app.analytics.config.channel.ChannelConfig
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.kwai.auth.KwaiAuthAPI
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.ArrayList

class MainActivity : FlutterActivity() {

    /**
     * Must equal the channel name the Dart side opens, or none of its calls reach the handler
     * below.
     */
    val channelName: String = "com.zenvora.drawingchainer/myPlugin"

    /**
     * Opens the package installer for the APK at path. A null argument arrives as the text "null"
     * because toString is called on it.
     */
    private fun installApk(path: String){
        System.out.print(path)
        val file = File(path)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        var apkUri: Uri
        //Android 7.0 linked special treatment
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致
            apkUri = FileProvider.getUriForFile(
                context,
                packageName + ".fileprovider",
                file
            )
            //临时赋予权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            // Below API 24 a plain file URI is passed, so no read grant is added.
            apkUri = Uri.fromFile(file)
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        // Only starts the installer when some activity resolves the intent; otherwise the request
        // is dropped silently instead of throwing.
        if (packageManager.queryIntentActivities(intent, 0).size > 0) {
            startActivity(intent)
        }
    }

    private fun logTest(call: MethodCall) {
        // call.arguments may be null, and then the word "null" is logged.
        Log.d("DrawingChainer","Log Message From Dart: " + call.arguments.toString())
    }

    /**
     * Sends the video with ACTION_SEND to one fixed component and is shared by the QQ and WeChat
     * handlers. Here the read grant travels as an intent flag instead of a grantUriPermission
     * call.
     */
    private fun shareVideoToComponent(path: String, component: ComponentName) {
        val videoIntent = Intent(Intent.ACTION_SEND)
        videoIntent.component = component
        val videoFile = File(path)
        val videoUri: Uri
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            videoUri = FileProvider.getUriForFile(
                context,
                packageName + ".fileprovider",
                videoFile)
            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            videoUri = Uri.fromFile(videoFile)
        }
        println("share video to ${component.className},\n" +
                "Video exists: ${videoFile.exists()}\n" +
                "VideoPath: ${videoFile.absolutePath}\n" +
                "Share Uri: $videoUri")
        videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri)
        videoIntent.type = "video/*"
        val intent = Intent.createChooser(videoIntent, "发送")
        activity.startActivity(intent)
    }

    /**
     * Shares through the DouYin open SDK rather than an intent, so the content URI is granted
     * directly to the receiving package name.
     */
    private fun shareVideoToDouYin(call: MethodCall) {
        val videoPath = call.arguments.toString()
        val videoFile = File(videoPath)
        val videoUri: Uri
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            videoUri = FileProvider.getUriForFile(
                context,
                packageName + ".fileprovider",
                videoFile)
            context.grantUriPermission("com.ss.android.ugc.aweme", videoUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            videoUri = Uri.fromFile(videoFile)
        }
        println("share video to DouYin,\n" +
                "Video exists: ${videoFile.exists()}\n" +
                "VideoPath: ${videoFile.absolutePath}\n" +
                "Share Uri: $videoUri")
        val douYinOpenApi = DouYinOpenApiFactory.create(this)
        val videos: ArrayList<String> = ArrayList()
        // The SDK takes a list of path strings, and here it holds a single entry: the URI string,
        // a content URI under this app's FileProvider authority on API 24 and above.
        videos.add(videoUri.toString())

        val request = Share.Request()
        request.apply {
            mMediaContent = MediaContent().apply{
                mMediaObject = VideoObject().apply{
                    mVideoPaths = videos
                }
            }
            // Tags the post with the app's name.
            mHashTagList = ArrayList<String>().apply{add(getString(R.string.app_name))}
        }
        douYinOpenApi.share(request)
    }

    /**
     * Builds a SingleVideoEdit request for the Kwai open SDK. platformArray is set before the URI
     * is made, because getPackageNameByReq reads the request to choose which package gets the read
     * grant.
     */
    private fun shareVideoToKuaiShou(call: MethodCall) {
        val popenAPI = KwaiOpenAPI(context)
        val osc = OpenSdkConfig.Builder().setGoToMargetAppNotInstall(true)
            .setGoToMargetAppVersionNotSupport(true).setSetNewTaskFlag(true)
            .setSetClearTaskFlag(false).setShowDefaultLoading(false).build()
        // The config has to be set before sendReq uses it.
        popenAPI.setOpenSdkConfig(osc)
        val share_vedio = SingleVideoEdit.Req()
        share_vedio.sessionId = popenAPI.openAPISessionId
        share_vedio.transaction = "SingleVideoEdit"
        share_vedio.platformArray = arrayOf(
            "kwai_app",
            "nebula_app"
        )
        share_vedio.mediaInfo = PostShareMediaInfo()
        val videoPath = call.arguments.toString()
        val videoFile = File(videoPath)
        val videoUri: Uri
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            videoUri = FileProvider.getUriForFile(
                context,
                packageName + ".fileprovider",
                videoFile)
            context.grantUriPermission(KwaiPlatformUtil.getPackageNameByReq(this, share_vedio),
                videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            videoUri = Uri.fromFile(videoFile)
        }
        println("share video to Kuaishou,\n" +
                "Video exists: ${videoFile.exists()}\n" +
                "VideoPath: ${videoFile.absolutePath}\n" +
                "Share Uri: $videoUri")
        val videos: ArrayList<String> = ArrayList()
        videos.add(videoUri.toString())
        // mediaInfo was created above, so these assignments fill the same object that sendReq
        // sends.
        share_vedio.mediaInfo.mMultiMediaAssets = videos
        share_vedio.mediaInfo.mTag = getString(R.string.app_name)
        popenAPI.sendReq(share_vedio, activity)
    }

    /**
     * Below API 26 the service is started with startService and still goes to the foreground.
     */
    private fun startForegroundTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, DrChService::class.java))
        } else {
            startService(Intent(this, DrChService::class.java))
        }
    }

    private fun stopForegroundTask() {
        // Calling this when the service is not running does nothing, so the repeated calls from
        // onDetachedFromWindow and onDestroy are harmless.
        stopService(Intent(this, DrChService::class.java))
    }

    private fun shareVideoToQQ(call: MethodCall) {
        val componentQQ = ComponentName(
            "com.tencent.mobileqq",
            "com.tencent.mobileqq.activity.JumpActivity"
        )
        shareVideoToComponent(call.arguments.toString(), componentQQ)
    }

    private fun shareVideoToWeChat(call: MethodCall) {
        val componentWeChat = ComponentName(
            "com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareImgUI")
        shareVideoToComponent(call.arguments.toString(), componentWeChat)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // The handler runs on the platform (main) thread, so every helper it calls, including the
        // activity starts, runs there too.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName).setMethodCallHandler(
            MethodChannel.MethodCallHandler {
                call: MethodCall, result: MethodChannel.Result ->

                // Dispatch the Dart call by its method name
                when (call.method) {
                    "installApkService" -> installApk(call.arguments.toString())
                    "startForegroundService" -> startForegroundTask()
                    "stopForegroundService" -> stopForegroundTask()
                    "shareVideo2DouYin" -> shareVideoToDouYin(call)
                    "shareVideo2KuaiShou" -> shareVideoToKuaiShou(call)
                    "shareVideo2QQ" -> shareVideoToQQ(call)
                    "shareVideo2WeChatFriends" -> shareVideoToWeChat(call)
                    "logTest" -> logTest(call)
                    else -> return@MethodCallHandler result.notImplemented()
                }
                // Reached for every known method once its helper returns. Dart therefore only
                // learns that the request was dispatched, not whether the install or share
                // finished.
                result.success(null)
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the status bar see-through.
        window.statusBarColor = Color.TRANSPARENT
        // UMeng
        // Must run before getChannel() is read on the next line.
        ChannelConfig.initialize(applicationContext)
        // Passes the channel read from ChannelConfig to the analytics SDK.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", ChannelConfig.getChannel())
        UMConfigure.setLogEnabled(false)
        // Gives the Flutter analytics plugin this activity as its context.
        UmengCommonSdkPlugin.setContext(this)

        // Has to run before shareVideoToDouYin calls DouYinOpenApiFactory.create.
        DouYinOpenApiFactory.init(DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY"))

        // Initialises the Kwai auth SDK with the application object before any Kuaishou share.
        KwaiAuthAPI.init(application)
    }

    /**
     * Stops the service when the Flutter view leaves the window, not only in onDestroy.
     */
    override fun onDetachedFromWindow() {
        stopForegroundTask()
        super.onDetachedFromWindow()
    }

    override fun onDestroy() {
        stopForegroundTask()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Pairs with MobclickAgent.onPause so the analytics SDK sees when this activity is in
        // front.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
