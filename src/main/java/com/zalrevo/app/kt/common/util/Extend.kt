/*
 * Extension helpers for the app: date and duration text, Uri, file and path conversion, image
 * picking and camera capture through PictureSelector, Base64 encoding and decoding, soft-keyboard
 * control and detection, click debouncing, gesture-navigation detection, Glide loading and
 * starting the image preview. Both picker flows have the same path: PictureSelector hands captured
 * or chosen Uris to CustomCompressionEngine, then the result listener maps each item's
 * compressPath through convertUris, which falls back on File.convertUri, and passes the list or
 * null to the caller's block. takePhoto brackets the camera session with addCount and reduceCount
 * on the application instance. observerKeyBoardChange keeps one file-level flag that every
 * registering activity shares.
 */
package com.zalrevo.app.kt.common.util

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.core.net.toUri

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.zalrevo.app.ZalreVoApplication
import com.zalrevo.app.R
import com.zalrevo.app.kt.activity.PreViewImageActivity
import com.zalrevo.app.kt.common.widget.GlideApp
import com.zalrevo.app.utils.GlideEngine

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * [ReturnLogic] 长整型时间转时间字符串
 * @param pattern 格式：yyyy/MM/dd、yyyy.MM.dd et..
 * @return String 需要的时间字符串
 */
fun Long.convertPatternDateTime(pattern: String): String {
    // SimpleDateFormat uses the default locale and time zone, so the same Long can print a
    // different day on different devices. For example, 0L with "yyyy/MM/dd" gives 1970/01/01 in
    // UTC but 1969/12/31 in zones west of UTC.
    return SimpleDateFormat(pattern).format(Date(this))
}

/**
 * [ReturnLogic] 时间字符串转时间戳
 * @param pattern yyyy/MM/dd、yyyy.MM.dd et..
 * @return Long 时间戳
 */
fun String.convertPatternTimelion(pattern: String): Long {
    val simpleDateFormat = SimpleDateFormat(pattern)
    // parse throws ParseException when the start of the text does not match the pattern, so
    // unparsable input throws rather than returning 0. The ?: 0 fallback only covers a null
    // result.
    val parse = simpleDateFormat.parse(this)
    return parse?.time ?: 0
}

/**
 * [ReturnLogic] Uri转绝对路径
 * @param uri Uri
 * @return String Path路径
 */
fun Context.getPathFromUri(uri: Uri): String? {
    // Scheme-less and file Uris already hold the filesystem path, so it is returned as is. Any
    // scheme other than these and content gives null.
    if (uri.scheme == null || uri.scheme == "file") return uri.path
    // 检查是否是 content:// URI
    if (uri.scheme == "content") {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // Only the DATA column of the first row is read. A null or empty cursor leaves path null.
        // getColumnIndexOrThrow throws if the provider has no such column.
        val cursor = contentResolver.query(uri, projection, null, null, null)
        var path: String? = null
        cursor?.use {
            if (it.moveToFirst()) {
                val columnIndex =
                    it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                path = it.getString(columnIndex)
            }
        }
        // 如果查询失败或没有找到，返回 null
        return path
    }
    return null
}

/**
 * 选择单/多张图片
 * [ReturnLogic] 无返回值，但结果在回调内
 * @param maxSelectNum 可选择图片数量
 * @param bottomBarColor 底部栏颜色(默认黑色-暗色适配顾及)
 * @param block 回调结果"null"就是取消
 */
fun Context.selectImage(
    maxSelectNum: Int,
    @ColorInt bottomBarColor: Int = Color.BLACK,
    block: (List<Uri>?) -> Unit
) {

    // setSelectMaxFileSize counts in KB: 16 * 1024 = 16384 KB, which is 16 MB per file.
    val pictureSelector = PictureSelector.create(this)
        .openGallery(SelectMimeType.ofImage()) // 图库仅显示图片
        .setMaxSelectNum(maxSelectNum) // 最大可选择数量
        .setSelectMaxFileSize(16 * 1024L)// 最大文件大小，单位KB → 16MB
        .isDisplayCamera(false) // 图库中隐藏“拍照”入口
        .setImageEngine(GlideEngine.createGlideEngine()) // 图片加载引擎

    // 如果是单选模式，增加两个关键配置
    if (maxSelectNum == 1) {
        pictureSelector.setSelectionMode(SelectModeConfig.SINGLE) // 设置为单选模式
            .isDirectReturnSingle(true) // 开启直接返回模式，即选择后立即返回，不显示列表
    }

    val selectorStyle = PictureSelectorStyle()

    // 设置底部栏样式
    val bottomBarStyle = BottomNavBarStyle()
    bottomBarStyle.setBottomNarBarBackgroundColor(bottomBarColor)
    selectorStyle.setBottomBarStyle(bottomBarStyle)

    pictureSelector.setSelectorUIStyle(selectorStyle)
        .setCompressEngine(object : CompressFileEngine {
            override fun onStartCompress(
                context: Context?,
                source: ArrayList<Uri>?,
                call: com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener?
            ) {
                // Compression is only started when there are source Uris and a callback to report
                // to. Otherwise this engine does nothing with the request.
                if (!source.isNullOrEmpty() && call != null) {
                    CustomCompressionEngine.compressUris(this@selectImage, source, call)
                }
            }
        })
        .forResult(object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: ArrayList<LocalMedia>?) { //返回文件URI集合
                // A null result list reaches block as null, the same value onCancel sends, so the
                // caller cannot tell the two apart.
                block(result?.convertUris(this@selectImage))
            }

            override fun onCancel() { //取消
                block(null)
            }
        })
}

// 转换为Uri列表
fun ArrayList<LocalMedia>.convertUris(mContext: Context): List<Uri> {
    val uriList = mutableListOf<Uri>()
    this.forEach {
        val path = it.compressPath
        if (path.isNullOrEmpty()) return@forEach

        // 1. 优先处理已经是 Uri 格式的路径
        if (path.startsWith("content://") || path.startsWith("file://")) {
            uriList.add(path.toUri())
            return@forEach
        }

        val file = File(path)
        if (file.exists() && file.isFile) {
            file.convertUri(mContext)?.let { uriList.add(it) }
        }
    }
    return uriList
}

/**
 * Looks up the MediaStore images row whose DATA equals absolutePath and, on a match, appends that
 * row's _ID to EXTERNAL_CONTENT_URI. Both exits produce a Uri, so the nullable return type never
 * yields null in the code shown, and the let in convertUris always adds an entry.
 */
fun File.convertUri(mContext: Context): Uri? {
    // 1. 尝试通过 ContentResolver 查询，这是获取可共享 Uri 的标准方法。
    //    这要求文件必须存在于 MediaStore 中 (即被扫描过)。
    val projection = arrayOf(MediaStore.Images.Media._ID)
    val selection = MediaStore.Images.Media.DATA + "=?"
    val selectionArgs = arrayOf(absolutePath)

    val cursor =
        mContext.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )

    cursor?.use {
        if (it.moveToFirst()) {
            val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val id = it.getLong(columnIndex)
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        }
    }
    // 2. 如果在 MediaStore 中找不到，返回一个 file Uri
    //    注意：file Uri 在 Android 7.0+ 上不能跨应用分享
    return Uri.fromFile(this)
}


/**
 * [ReturnLogic] 打开相机仅拍照 无返回值，但结果在回调内
 */
fun Context.takePhoto(block: (List<Uri>?) -> Unit) {
    // 【关键】在这里，当真正调用 takePhoto 时，计数器加 1
    //相机打开就计数 +1,取消或选择图片的结果后计数 -1
    ZalreVoApplication.getInstance().addCount()
    // The increment just above is paired with exactly one decrement, in onResult or in onCancel,
    // whichever the library calls.
    PictureSelector.create(this)
        .openCamera(SelectMimeType.ofImage())
        .setCompressEngine(object : CompressFileEngine {
            override fun onStartCompress(
                context: Context?,
                source: ArrayList<Uri>?,
                call: com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener?
            ) {
                if (!source.isNullOrEmpty() && call != null) {
                    CustomCompressionEngine.compressUris(this@takePhoto, source, call)
                }
            }
        })
        .forResult(object : OnResultCallbackListener<LocalMedia> {
            // The count is lowered before block runs, so the decrement still happens if the
            // caller's block throws.
            override fun onResult(result: ArrayList<LocalMedia>?) {
                // 【关键】无论成功还是失败，结果返回后都 -1
                ZalreVoApplication.getInstance().reduceCount()
                //返回文件Uri集合
                block(result?.convertUris(this@takePhoto))
            }

            override fun onCancel() {
                // 【关键】无论成功还是失败，结果返回后都 -1
                ZalreVoApplication.getInstance().reduceCount()
                //取消
                block(null)
            }
        })
}

/**
 * [ReturnLogic] 将 content:// URI 转换为 Base64 字符串
 * [TimeUseItem] 相册/相机的uri转base64参数
 */
fun Uri.convertBase64(mContext: Context): String {
    // The whole stream is copied into memory, so memory use grows with the file size, and Base64
    // adds about a third on top. Any exception, including the NullPointerException from !! when
    // openInputStream returns null, is printed and turned into "". Callers must therefore treat an
    // empty string as failure.
    return try {
        // 1. 通过ContentResolver打开文件输入流
        val inputStream = mContext.contentResolver.openInputStream(this)!!

        // 2. 准备一个字节输出流，用于在内存中接收文件内容
        val outputStream = ByteArrayOutputStream()

        // 3. 创建一个1KB的缓冲区
        // 这是性能优化的关键：我们不是一个字节一个字节地读写，那会非常慢。
        // 而是成块地读，成块地写，效率高得多。
        val buffer = ByteArray(1024)

        // 4. 定义一个变量来记录每次实际读取的字节数
        var byteCount: Int

        // 5. 核心读取循环
        //    - inputStream.read(buffer): 尝试读满整个buffer，但通常读取的是文件剩余内容。
        //    - 返回值是“实际读到的字节数”。如果返回-1，说明文件已读完。
        inputStream.use {
            // also() stores the count from read before the -1 comparison, so byteCount always
            // matches the bytes just written. A short final read of 300 bytes writes only those
            // 300.
            while (it.read(buffer).also { n -> byteCount = n } != -1) {
                // 6. 将刚刚读到的内容，写入到输出流中
                //    - buffer: 缓冲区
                //    - 0: 从缓冲区的0索引开始读
                //    - byteCount: 不要把整个buffer都写出去，只写刚才“实际读到”的那部分！
                outputStream.write(buffer, 0, byteCount)
            }
        }

        // 7. 将 ByteArrayOutputStream 中的所有内容，转换成一个完整的字节数组
        val byteArray = outputStream.toByteArray()

        // 8. 关闭流，释放资源，这是良好的编程习惯
        inputStream.close()
        outputStream.close()

        // 9. 使用 android.util.Base64 将字节数组编码为字符串
        //    Base64.DEFAULT: 默认格式，输出的Base64字符串中包含换行符。
        Base64.encodeToString(byteArray, Base64.DEFAULT)
    } catch (e: Exception) {
        // 10. 如果在读取过程中发生任何异常（如文件不存在、权限问题等），打印日志并返回空字符串
        e.printStackTrace()
        ""
    }

}

/**
 * [Debug] （主要）编辑框的软键盘的弹出与收起
 */
fun EditText.showSoftInput(delay: Long = 0L) {
    // The request is queued on the view's message queue and runs after delay ms, so it can wait
    // until the view is laid out and focused.
    this.postDelayed({
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }, delay)

}

fun EditText.hideSoftInput(delay: Long = 0L) {
    this.postDelayed({
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token is read when the posted action runs. If the view has been detached by
        // then, the token is null.
        imm.hideSoftInputFromWindow(this.windowToken, 0)
    }, delay)
}

/**
 * [ReturnLogic] Base64 字符串转 Bitmap -> UI
 */
fun String.toBase64BitMap(): Bitmap {
    // Base64.decode throws IllegalArgumentException on malformed input. The bytes must form an
    // image format BitmapFactory can decode.
    val decodedString = Base64.decode(this, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
}


/**
 * [ReturnLogic] （主要）绑定view的点击事件，屏蔽800ms内的重复点击
 */
fun View.setOnSingleClickListener(block: (View) -> Unit) {
    // The last accepted click time is stored as a tag on each view, so every view has its own
    // window. Ignored clicks do not move the timestamp. With clicks at 1000, 1700 and 1850 ms, the
    // second is dropped (700 < 800) and the third runs (850 ≥ 800).
    this.setOnClickListener { v ->
        // 1. 获取上次点击的时间戳，如果不存在，默认为0
        val lastClickTime = (v.getTag(R.id.single_click_time) as? Long) ?: 0L

        // 2. 检查当前点击时间与上次点击时间的差，是否小于防抖间隔 (800ms)
        if (System.currentTimeMillis() - lastClickTime < 800L) {
            // 返回（中断方法）,执行效果相当于【屏蔽多余重复点击(800ms内)】
            return@setOnClickListener
        }

        // 3. 【关键】更新时间戳
        //    在处理真正的点击事件“之前”，先更新时间戳。
        //    这样，即使block()里面的逻辑很耗时，我们也能正确地忽略掉这期间用户的快速点击。
        setTag(R.id.single_click_time, System.currentTimeMillis())

        // 4. 执行用户真正想执行的代码块
        block(this)
    }
}


/**
 * （主要）是check全面屏手势模式
 */
fun Context.isGestureNavigationActive(): Boolean {
    // Only API 29 (Q) and later are checked; older versions always return false. getIdentifier
    // returns 0 when the platform lacks the resource, and the check then also gives false.
    // Otherwise the result is true only when the integer equals 2.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val resourceId = resources.getIdentifier(
            "config_navBarInteractionMode",
            "integer",
            "android"
        )
        // 资源ID不为0才代表系统支持这个配置项
        resourceId > 0 && resources.getInteger(resourceId) == 2
    } else {
        false
    }
}

/**
 * [ReturnLogic] observer布局键盘状态（弹出/收起）
 */

// 用于标记键盘状态的标志位
private var beforeShowKeyboard = false

/**
 * On every global layout pass, keyboardHeight is the root view height minus the bottom of the
 * visible frame. With a root of 2400 px, a bottom of 1500 gives 900 > 360, reported as shown with
 * height 900. A bottom of 2300 gives 100, treated as hidden. The file-level flag limits callbacks
 * to state changes, and all activities share it. The listener added here is not removed by this
 * function.
 */
fun Activity.observerKeyBoardChange(block: (Boolean, Int) -> Unit) {
    // 获取根布局，这是监听的目标
    val contentView = findViewById<ViewGroup>(android.R.id.content)
    contentView.viewTreeObserver.addOnGlobalLayoutListener {
        // 创建一个矩形对象，用来存放可视区域
        val r = Rect()
        // 获取当前窗口的可见区域
        contentView.getWindowVisibleDisplayFrame(r)

        // 获取根视图的总高度（屏幕总高度，可能包含状态栏等）
        val screenHeight = contentView.rootView.height

        // 计算键盘的高度 = 总高度 - 可见区域底部的y坐标
        val keyboardHeight = screenHeight - r.bottom

        // “魔法数字0.15”：如果键盘高度超过屏幕总高度的15%，我们就认为键盘可见了
        // 这是为了排除一些小的布局变化（如切换输入法候选栏）带来的影响
        if (keyboardHeight > screenHeight * 0.15) {
            if (beforeShowKeyboard) return@addOnGlobalLayoutListener // 如果已经处理过“显示”状态，直接返回
            beforeShowKeyboard = true
            // 【回调】键盘弹起，通知 block，并告知“是，显示”及“键盘高度”
            Log.e("Keyboard", "Keyboard shown, height: $keyboardHeight")
            block(true, keyboardHeight)
        } else {
            if (!beforeShowKeyboard) return@addOnGlobalLayoutListener // 如果已经处理过“隐藏”状态，直接返回
            beforeShowKeyboard = false
            // 【回调】键盘收起，通知 block，并告知“否，隐藏”及“高度为0”
            block(false, 0)
            Log.e("Keyboard", "Keyboard hidden")
        }
    }
}


/**
 * The receiver is taken as seconds, and hours appear only from 3600 on. 3725 gives "01:02:05" and
 * 125 gives "02:05". Hours are not wrapped, so 360000 gives "100:00:00".
 */
fun Long.convertDuration(): String {
    val stringBuilder = StringBuilder()
    if (this >= 3600) { //一小时
        val hour = this / 3600
        stringBuilder.append(String.format("%02d", hour)).append(":")
    }
    val min = (this % 3600) / 60
    stringBuilder.append(String.format("%02d", min)).append(":")
    val second = this % 60
    stringBuilder.append(String.format("%02d", second))
    return stringBuilder.toString()
}


fun ImageView.loadImage(
    any: Any,
    placeholder: Int,
    error: Int,
    completeBlock: () -> Unit = {}
) {
    // The first argument to RoundedCornersTransformation is the corner radius and the second is
    // the margin, so corners are rounded by 10 with a 10 margin. Both listener callbacks run
    // completeBlock and return false, which lets Glide still show the loaded image or the error
    // drawable. completeBlock therefore signals completion, not success.
    GlideApp.with(this)
        .load(any)
        .placeholder(placeholder)
        .error(error)
        .transform(RoundedCornersTransformation(10, 10))
        .listener(object : RequestListener<android.graphics.drawable.Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<android.graphics.drawable.Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                completeBlock()
                return false
            }

            override fun onResourceReady(
                resource: android.graphics.drawable.Drawable?,
                model: Any?,
                target: Target<android.graphics.drawable.Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                completeBlock()
                return false
            }

        })
        .into(this)
}


fun ImageView.loadImage(
    any: Any,
    radius: Int,
    placeholder: Int,
    error: Int,
    completeBlock: () -> Unit = {}
) {
    // Same flow as the fixed-radius overload, but the caller picks the radius and the margin is 0.
    GlideApp.with(this)
        .load(any)
        .placeholder(placeholder)
        .error(error)
        .transform(RoundedCornersTransformation(radius, 0))
        .listener(object : RequestListener<android.graphics.drawable.Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<android.graphics.drawable.Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                completeBlock()
                return false
            }

            override fun onResourceReady(
                resource: android.graphics.drawable.Drawable?,
                model: Any?,
                target: Target<android.graphics.drawable.Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                completeBlock()
                return false
            }

        })
        .into(this)
}


/**
 * 预览大图
 * */
fun Context.startPreViewImage(uris: Array<Uri>) {
    val intent = Intent(this, PreViewImageActivity::class.java)
    // The Uris go in as a Parcelable array extra under "datas", so the preview screen must read
    // the same key.
    intent.putExtra("datas", uris)
    startActivity(intent)
}
