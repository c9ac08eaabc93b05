/*
 * Wraps the WeChat OpenSDK: it creates and registers one IWXAPI, answers whether WeChat is
 * installed, and builds SendMessageToWX requests for images, text and web pages. initSdk, called
 * directly or through getOrCreateApi with a context, must run before any share call. The share
 * methods send only through the stored wxApi and send nothing while it is null. Thumbnails are
 * shrunk by compressBitmap, and each request carries a transaction string built from a type tag
 * and the current time. The installation check combines the SDK's answer with a PackageManager
 * lookup.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.net.URL

object WxShareUtil {

    const val APP_ID = "YOUR_WECHAT_APP_ID"  // 替换为你的微信AppID

    // 分享场景常量
    const val SCENE_SESSION = SendMessageToWX.Req.WXSceneSession      // 分享到聊天（好友）
    const val SCENE_TIMELINE = SendMessageToWX.Req.WXSceneTimeline    // 分享到朋友圈
    const val SCENE_FAVORITE = SendMessageToWX.Req.WXSceneFavorite    // 分享到收藏

    /**
     * Set by initSdk and put back to null if initialisation throws; every share method and check
     * reads it.
     */
    private var wxApi: IWXAPI? = null
    var shareUrl: String  = "https://m.share.example/shard/?id={articleId}&pf=wechat"
    /**
     * 通过 PackageManager 查找已安装的微信包，返回其版本名；未找到时返回 null
     */
    private fun findWeChatVersion(context: Context): String? {
        // 尝试找微信包
        val wechatPackages = listOf("com.tencent.mm", "com.tencent.mm.LauncherUI" , "com.tencent.wechat","com.tencent.wework")

        // Returns the versionName of the first listed package that PackageManager knows.
        // getPackageInfo throws for an absent package, and the empty catch moves on to the next
        // name. The result is null only when none is found or the found package has no
        // versionName.
        for (packageName in wechatPackages) {
            try {
                val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                Log.d("WxShareUtil", "找到微信包: $packageName, 版本: ${packageInfo.versionName}")
                return packageInfo.versionName
            } catch (e: Exception) {
                // 继续尝试下一个
            }
        }
        Log.e("WxShareUtil", "未找到任何微信应用")
        return null
    }
    /**
     * Makes initSdk a one-time step; it is cleared again only when initialisation throws.
     */
    private var registered: Boolean=false;
    fun initSdk(context: Context) {
        if (registered) {
            Log.d("WxShareUtil", "微信SDK已经初始化，跳过")
            return
        }
        try {

            Log.d("WxShareUtil", "开始初始化微信SDK, AppID: $APP_ID")

            // The API is bound to the application context rather than the caller's; the true
            // argument is the SDK's signature-check flag.
            wxApi = WXAPIFactory.createWXAPI(context.applicationContext, APP_ID, true)
            Log.d("WxShareUtil", "微信API创建成功, 开始注册应用")
            val registerResult = wxApi?.registerApp(APP_ID)
            // Set whatever registerApp returned, so a false registration result is not repeated by
            // later initSdk calls.
            registered = true
            Log.d("WxShareUtil", "微信SDK初始化完成, 注册结果: $registerResult")
            val installed = wxApi?.isWXAppInstalled ?: false
            Log.d("WxShareUtil", "微信安装状态: $installed")


        } catch (e: Exception) {
            Log.e("WxShareUtil", "微信SDK初始化失败", e)
            wxApi = null
            registered = false
        }
    }

    /**
     * 获取微信API实例
     * @param context 应用上下文，如果wxApi为null且提供了context，会尝试重新初始化
     */
    fun getOrCreateApi(context: Context? = null): IWXAPI? {
        // 如果wxApi为null且提供了context，尝试重新初始化
        if (wxApi == null && context != null) {
            Log.d("WxShareUtil", "微信API为null，尝试重新初始化")
            // Re-initialises only while wxApi is null. An existing instance is returned as it is,
            // and without a context a null wxApi stays null.
            initSdk(context)
        }
        return wxApi
    }
    fun isWeChatInstalled(context: Context? = null): Boolean {
        val api = getOrCreateApi(context)
        // Returns false before any package check when no API could be created.
        if (api == null) {
            Log.e("WxShareUtil", "微信API未初始化，无法检查微信是否安装")
            return false
        }
        val installed = api.isWXAppInstalled
        Log.d("WxShareUtil", "微信安装状态: $installed")
        
        // 如果微信API返回未安装，尝试通过PackageManager再次检测
        if (!installed && context != null) {
            // Reached only with a context. A negative SDK answer is overridden when PackageManager
            // finds com.tencent.mm, and an exception for an absent package leaves the SDK result
            // standing.
            try {
                val packageInfo = context.packageManager.getPackageInfo("com.tencent.mm", 0)
                if (packageInfo != null) {
                    Log.d("WxShareUtil", "通过 PackageManager 检测到微信已安装")
                    return true
                }
            } catch (e: Exception) {
                Log.e("WxShareUtil", "通过 PackageManager 检测微信失败", e)
            }
        }
        
        return installed
    }

    /**
     * 输出微信SDK调试信息
     */
    fun logDebugInfo(context: Context) {
        // Only writes logs and changes no state. Each PackageManager block has its own try, so one
        // failure does not skip the later blocks.
        Log.d("WxShareUtil", "========== 微信SDK调试信息 ==========")
        Log.d("WxShareUtil", "AppID: $APP_ID")
        Log.d("WxShareUtil", "是否已初始化: $registered")
        Log.d("WxShareUtil", "wxApi是否为null: ${wxApi == null}")
        wxApi?.let { api ->
            Log.d("WxShareUtil", "SDK检测微信安装状态: ${api.isWXAppInstalled}")
        }
        
        // 通过 PackageManager 检测
        try {
            val packageInfo = context.packageManager.getPackageInfo("com.tencent.mm", 0)
            Log.d("WxShareUtil", "PackageManager检测微信: 已安装")
            Log.d("WxShareUtil", "微信版本: ${packageInfo.versionName}")
            Log.d("WxShareUtil", "微信包名: ${packageInfo.packageName}")
            Log.d("WxShareUtil", "微信版本号: ${packageInfo.versionCode}")
        } catch (e: Exception) {
            Log.e("WxShareUtil", "PackageManager检测微信: 未安装或检测失败", e)
        }
        
        // 列出包名包含'tencent'的已安装包（调试用）
        try {
            val packages = context.packageManager.getInstalledPackages(0)
            val wechatPackages = packages.filter { it.packageName.contains("tencent", ignoreCase = true) }
            Log.d("WxShareUtil", "包含'tencent'的已安装包数量: ${wechatPackages.size}")
            wechatPackages.forEach { pkg ->
                Log.d("WxShareUtil", "  - ${pkg.packageName} (版本: ${pkg.versionName})")
            }
        } catch (e: Exception) {
            Log.e("WxShareUtil", "获取已安装包列表失败", e)
        }
        
        // 列出包名包含'mm'的已安装包（调试用）
        try {
            val packages = context.packageManager.getInstalledPackages(0)
            // The match is case-insensitive and overlaps the 'tencent' pass, so a package such as
            // com.tencent.mm is logged by both.
            val wechatPackages = packages.filter { it.packageName.contains("mm", ignoreCase = true) }
            Log.d("WxShareUtil", "包含'mm'的已安装包数量: ${wechatPackages.size}")
            wechatPackages.forEach { pkg ->
                Log.d("WxShareUtil", "  - ${pkg.packageName} (版本: ${pkg.versionName})")
            }
        } catch (e: Exception) {
            Log.e("WxShareUtil", "获取已安装包列表失败", e)
        }
        
        Log.d("WxShareUtil", "=====================================")
    }

    /**
     * 生成事务ID（类型 + 当前时间戳）
     */
    private fun createTransaction(type: String): String {
        // A clock value of 1234 with type "img" gives "img1234". Two requests of the same type in
        // the same millisecond get identical strings.
        return type + System.currentTimeMillis()
    }

    /**
     * 压缩Bitmap（目标不超过32KB）
     */
    private fun compressBitmap(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // The first pass is PNG, whose encoder ignores the quality value. Later passes switch to
        // JPEG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        var quality = 100
        // Stops at the first result of 32768 bytes or less. Otherwise quality goes 90, 80, … 10,
        // and the loop ends after 10 even if the data is still larger. For example, a 50 KB PNG is
        // re-encoded at JPEG 90; if that is 40 KB, JPEG 80 follows.
        while (outputStream.toByteArray().size > 32 * 1024 && quality > 10) {
            outputStream.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        }
        val data = outputStream.toByteArray()
        outputStream.close()

        // Recycling is opt-in: shareImage passes true, while shareWebpage passes false so the
        // caller's thumbnail stays usable.
        if (recycle && !bitmap.isRecycled) {
            bitmap.recycle()
        }

        return data
    }

    /**
     * 分享图片到指定场景
     *
     * @param bitmap 要分享的图片
     * @param scene 分享场景：SCENE_SESSION（聊天）、SCENE_TIMELINE（朋友圈）、SCENE_FAVORITE（收藏）
     */
    fun shareImage(bitmap: Bitmap, scene: Int = SCENE_SESSION) {
        // Built from the bitmap before compressBitmap below recycles it; both the full image and
        // the thumbnail come from this one bitmap.
        val wxImage = WXImageObject(bitmap)
        val wxMsg = WXMediaMessage()
        wxMsg.mediaObject = wxImage

        // 缩略图处理
        wxMsg.thumbData = compressBitmap(bitmap, true)

        val req = SendMessageToWX.Req().apply {
            transaction = createTransaction("img")
            message = wxMsg
            this.scene = scene
        }
        // With no wxApi nothing is sent, and the sendReq result is not returned to the caller.
        wxApi?.sendReq(req)
    }

    /**
     * 从资源ID分享图片到指定场景
     */
    fun shareImageFromResource(context: Context, resId: Int, scene: Int = SCENE_SESSION) {
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)
        shareImage(bitmap, scene)
    }

    /**
     * 分享文本到指定场景
     *
     * @param text 要分享的文本
     * @param scene 分享场景：SCENE_SESSION（聊天）、SCENE_TIMELINE（朋友圈）、SCENE_FAVORITE（收藏）
     */
    fun shareText(text: String, scene: Int = SCENE_SESSION) {
        val wxText = WXTextObject().apply {
            this.text = text
        }

        val wxMsg = WXMediaMessage().apply {
            mediaObject = wxText
            description = text
        }

        val req = SendMessageToWX.Req().apply {
            transaction = createTransaction("text")
            message = wxMsg
            this.scene = scene
        }
        wxApi?.sendReq(req)
    }

    /**
     * 分享网页到指定场景
     *
     * @param webpageUrl 网页链接
     * @param title 网页标题
     * @param description 网页描述
     * @param thumbBitmap 缩略图（可选）
     * @param scene 分享场景：SCENE_SESSION（聊天）、SCENE_TIMELINE（朋友圈）、SCENE_FAVORITE（收藏）
     * @return 是否发送请求成功
     */
    fun shareWebpage(
        webpageUrl: String,
        title: String,
        description: String,
        thumbBitmap: Bitmap? = null,
        scene: Int = SCENE_SESSION
    ): Boolean {
        try {
            Log.d("WxShareUtil", "准备分享网页: $webpageUrl")
            
            val wxWebpage = WXWebpageObject().apply {
                this.webpageUrl = webpageUrl
            }

            val wxMsg = WXMediaMessage(wxWebpage).apply {
                this.title = title
                this.description = description
                // Without a thumbnail the message carries no thumbData; a given thumbnail is
                // compressed but not recycled.
                thumbBitmap?.let {
                    this.thumbData = compressBitmap(it, false)
                }
            }

            val req = SendMessageToWX.Req().apply {
                transaction = createTransaction("webpage")
                this.message = wxMsg
                this.scene = scene
            }
            
            // False both when wxApi is null and when the SDK reports the send as failed. Any
            // exception while building the request also ends in false below.
            val result = wxApi?.sendReq(req) ?: false
            Log.d("WxShareUtil", "分享请求发送结果: $result")
            return result
        } catch (e: Exception) {
            Log.e("WxShareUtil", "分享网页异常", e)
            return false
        }
    }

    /**
     * 从资源ID分享网页到指定场景
     */
    fun shareWebpageWithResource(
        context: Context,
        webpageUrl: String,
        title: String,
        description: String,
        thumbResId: Int,
        scene: Int = SCENE_SESSION
    ) {
        // The decoded bitmap is handed on unrecycled, so it lives until it is garbage-collected.
        val bitmap = BitmapFactory.decodeResource(context.resources, thumbResId)
        shareWebpage(webpageUrl, title, description, bitmap, scene)
    }

    /**
     * 从URL下载并分享网页
     */
    fun shareWebpageFromUrl(
        webpageUrl: String,
        title: String,
        description: String,
        thumbUrl: String,
        scene: Int = SCENE_SESSION
    ) {
        // 注意：这里需要在后台线程下载图片
        try {
            val url = URL(thumbUrl)
            val connection = url.openConnection()
            // Connect and read each allow 10000 ms, so a stalled host can delay the share by about
            // 20 s before the fallback runs.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.doInput = true
            connection.connect()

            val inputStream = connection.getInputStream()
            // decodeStream returns null for data it cannot decode, which shareWebpage treats as
            // having no thumbnail.
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()

            shareWebpage(webpageUrl, title, description, bitmap, scene)
        } catch (e: Exception) {
            // Any failure while downloading or decoding, including a malformed URL, falls back to
            // a share without a thumbnail. shareWebpage catches its own exceptions, so the first
            // call never leads here.
            e.printStackTrace()
            // 下载失败时不带缩略图分享
            shareWebpage(webpageUrl, title, description, null, scene)
        }
    }
}
