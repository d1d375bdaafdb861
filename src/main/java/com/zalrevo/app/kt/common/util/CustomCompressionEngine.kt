/*
 * Compresses a list of image URIs and reports one pair of original URI string and output path per
 * input through the picture selector's key-value callback. compressUris creates a main-thread
 * scope, keeps it in compressionScope so cancelCompression can stop it, and runs compressSingleUri
 * for every URI in parallel on the IO dispatcher. GIFs keep their original path; other images have
 * their bounds read, are downsampled with a factor from calculateScale, and are JPEG-encoded by
 * compressBitmapToFile into a file that createTempFile places under the cache's compressed_images
 * folder, which clearCache empties. Callbacks fire only after every job finishes, in input order.
 */
package com.zalrevo.app.kt.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import java.io.File
import java.io.FileOutputStream
import kotlin.math.ceil
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 自定义压缩引擎
 * 使用协程和BitmapFactory实现图片压缩
 */
object CustomCompressionEngine {

    private const val TAG = "CustomCompressionEngine"
    /**
     * Holds only the latest scope, so a second compressUris call replaces it and cancelCompression
     * then cancels only that newer batch.
     */
    private var compressionScope: CoroutineScope? = null

    /**
     * 开始压缩图片
     * @param context 上下文
     * @param source 原始图片URI列表
     * @param call 压缩结果回调
     */
    fun compressUris(
        context: Context,
        source: ArrayList<Uri>,
        call: OnKeyValueResultCallbackListener
    ) {
        // 创建协程作用域
        val scope = CoroutineScope(Dispatchers.Main + Job())
        compressionScope = scope

        // Launched on the main dispatcher, so every call.onCallback runs on the main thread.
        scope.launch {
            try {
                val results = mutableListOf<Pair<String?, String?>>()

                if (source.isEmpty()) {
                    // An empty list returns here before any callback, so the listener hears
                    // nothing at all.
                    return@launch
                }

                Log.d(TAG, "开始压缩 ${source.size} 个文件")

                // 并行压缩所有图片
                val deferredList = source.mapIndexed { index, uri ->
                    async(Dispatchers.IO) {
                        // compressSingleUri catches Exception itself, so one failing image becomes
                        // a (uri, null) pair instead of cancelling its siblings and awaitAll.
                        compressSingleUri(context, uri, index)
                    }
                }

                // 等待所有压缩完成
                val compressionResults = deferredList.awaitAll()
                // awaitAll returns results in the order of deferredList, so callbacks follow the
                // order of source, not the order in which jobs finish.
                results.addAll(compressionResults)

                // 回调结果
                results.forEach { result ->
                    call.onCallback(result.first, result.second)
                }

                Log.d(TAG, "所有压缩完成，共处理 ${results.size} 个文件")

            } catch (e: Exception) {
                // CancellationException from awaitAll after cancelCompression is also an
                // Exception, so a cancelled batch lands here too and reports every source URI with
                // a null path.
                Log.e(TAG, "压缩过程发生异常: ${e.message}", e)
                // 发生异常时，返回原始URI
                source.forEach { uri ->
                    call.onCallback(uri?.toString(), null)
                }
            }
        }
    }

    /**
     * 压缩单个URI
     * @param context 上下文
     * @param uri 原始URI
     * @param index 索引（用于日志）
     * @return Pair<原始URI, 压缩后路径>
     */
    private suspend fun compressSingleUri(context: Context, uri: Uri?, index: Int): Pair<String?, String?> {
        return withContext(Dispatchers.IO) {
            try {
                if (uri == null) {
                    Log.w(TAG, "第${index + 1}个URI为空，跳过")
                    // A null entry yields (null, null), so the callback receives no key for it.
                    return@withContext Pair(null, null)
                }

                Log.d(TAG, "处理第${index + 1}个URI: $uri")

                // 检查是否为GIF文件
                val contentResolver = context.contentResolver
                // A null MIME type does not equal the GIF string, so such URIs go through normal
                // compression.
                val mimeType = contentResolver.getType(uri)

                // 如果是GIF，直接使用原文件，不进行压缩
                if (mimeType == "image/gif") {
                    Log.d(TAG, "第${index + 1}个文件是GIF，跳过压缩")
                    // The path comes from getPathFromUri and can be null, for example for URI
                    // schemes other than content or file.
                    return@withContext Pair(uri.toString(), getPathFromUri(context, uri))
                }

                // 压缩图片
                val compressedPath = compressImageFile(context, uri, index)
                Pair(uri.toString(), compressedPath)

            } catch (e: Exception) {
                Log.e(TAG, "第${index + 1}个文件压缩失败: ${e.message}")
                // 压缩失败，返回原始URI
                Pair(uri?.toString(), null)
            }
        }
    }

    /**
     * 压缩图片文件
     * @param context 上下文
     * @param uri 原始图片URI
     * @param index 索引
     * @return 压缩后的文件路径
     */
    private fun compressImageFile(context: Context, uri: Uri, index: Int): String? {
        return try {
            Log.d(TAG, "开始压缩第${index + 1}个图片: $uri")

            val contentResolver = context.contentResolver

            // 第一步：获取图片尺寸信息
            val options = BitmapFactory.Options().apply {
                // With inJustDecodeBounds only the header is parsed, filling outWidth and
                // outHeight without allocating pixels; an undecodable stream leaves them at -1.
                inJustDecodeBounds = true
            }

            // The bounds pass consumes this stream, which is why a second stream is opened before
            // the real decode.
            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream == null) {
                Log.e(TAG, "无法打开第${index + 1}个图片的输入流")
                return getPathFromUri(context, uri)
            }

            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()

            val originalWidth = options.outWidth
            val originalHeight = options.outHeight
            val imageType = options.outMimeType

            Log.d(TAG, "第${index + 1}个图片信息: ${originalWidth}x${originalHeight}, 类型: $imageType")

            // 检查图片尺寸是否过大
            if (originalWidth > 6000 || originalHeight > 6000) {
                Log.w(TAG, "第${index + 1}个图片尺寸过大，跳过压缩")
                // Oversized images return null rather than the original path, so the caller
                // reports (uri, null).
                return null
            }

            // 第二步：重新打开输入流进行压缩
            val inputStream2 = contentResolver.openInputStream(uri)
            if (inputStream2 == null) {
                Log.e(TAG, "重新打开第${index + 1}个图片输入流失败")
                return getPathFromUri(context, uri)
            }

            // 计算压缩比例
            val maxWidth = 2048
            val maxHeight = 2048
            // For 4000x3000 the factors are ceil(1.95)=2 and ceil(1.46)=2, giving inSampleSize 2
            // and a decode of about 2000x1500.
            val scale = calculateScale(originalWidth, originalHeight, maxWidth, maxHeight)

            Log.d(TAG, "第${index + 1}个图片计算缩放比例: $scale")

            // 设置解码选项
            val decodeOptions = BitmapFactory.Options().apply {
                inSampleSize = scale
                // RGB_565 uses two bytes per pixel and drops any alpha channel, so transparency
                // becomes opaque in the JPEG.
                inPreferredConfig = Bitmap.Config.RGB_565 // 使用RGB_565减少内存占用
            }

            // 解码Bitmap
            val decodedBitmap = inputStream2.use { BitmapFactory.decodeStream(it, null, decodeOptions) }

            if (decodedBitmap == null) {
                Log.e(TAG, "第${index + 1}个图片解码Bitmap失败")
                return getPathFromUri(context, uri)
            }

            Log.d(TAG, "第${index + 1}个图片Bitmap解码成功: ${decodedBitmap.width}x${decodedBitmap.height}")

            // 第三步：压缩并保存到文件
            val outputFile = createTempFile(context, index)
            // Starts at quality 90 and lowers it until the file fits in 800 KB or the quality
            // floor is reached.
            val success = compressBitmapToFile(decodedBitmap, outputFile, 90, 800 * 1024L) // 最大800KB

            // 释放Bitmap内存
            decodedBitmap.recycle()

            if (success) {
                Log.d(TAG, "第${index + 1}个图片压缩完成，文件大小: ${outputFile.length() / 1024}KB")
                outputFile.absolutePath
            } else {
                Log.e(TAG, "第${index + 1}个图片压缩到文件失败，返回原路径")
                // With the current compressBitmapToFile this branch runs only when writing threw
                // an exception.
                getPathFromUri(context, uri)
            }

        } catch (e: OutOfMemoryError) {
            Log.e(TAG, "第${index + 1}个图片压缩时内存不足，返回原路径")
            getPathFromUri(context, uri)
        } catch (e: Exception) {
            Log.e(TAG, "第${index + 1}个图片压缩过程中发生异常: ${e.message}")
            getPathFromUri(context, uri)
        }
    }

    /**
     * 计算压缩比例
     */
    private fun calculateScale(originalWidth: Int, originalHeight: Int, maxWidth: Int, maxHeight: Int): Int {
        var scale = 1

        // Images that already fit in both limits keep scale 1 and decode at full size.
        if (originalWidth > maxWidth || originalHeight > maxHeight) {
            val widthScale = ceil(originalWidth.toFloat() / maxWidth.toFloat()).toInt()
            val heightScale = ceil(originalHeight.toFloat() / maxHeight.toFloat()).toInt()
            // The larger ratio wins so both sides end within the limit; 5000x1000 gives
            // ceil(2.44)=3 and ceil(0.49)=1, so 3.
            scale = max(widthScale, heightScale)

            // 奇数比例向上取为偶数
            scale = if (scale % 2 != 0) scale + 1 else scale

            // 限制最大缩放比例
            scale = minOf(scale, 8)
        }

        Log.d(TAG, "原始尺寸: ${originalWidth}x${originalHeight}, 目标尺寸: ${maxWidth}x${maxHeight}, 缩放比例: $scale")
        // Because the caller rejects sides over 6000, the largest reachable factor here is 4, for
        // example ceil(6000/2048)=3 rounded up to 4.
        return maxOf(scale, 1)
    }

    /**
     * 将Bitmap压缩到文件
     */
    private fun compressBitmapToFile(
        bitmap: Bitmap,
        outputFile: File,
        quality: Int,
        maxSizeBytes: Long
    ): Boolean {
        return try {
            var currentQuality = quality
            var success = false

            // Tried qualities are 90, 80, 70, 60, 50, 40 and 30; at 30 the second test in the if
            // always succeeds, so at most seven passes run.
            while (!success && currentQuality > 20) {
                // 创建文件输出流
                val fos = FileOutputStream(outputFile)

                // 压缩Bitmap
                bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, fos)
                fos.flush()
                fos.close()

                // 检查文件大小
                val fileSize = outputFile.length()
                Log.d(TAG, "质量 ${currentQuality}%, 文件大小: ${fileSize / 1024}KB, 限制: ${maxSizeBytes / 1024}KB")

                // Example: 1.2 MB at 90, 950 KB at 80 and 700 KB at 70 stops at 70 with success
                // true.
                if (fileSize <= maxSizeBytes || currentQuality <= 30) {
                    // 文件大小符合要求或质量已经很低，保存成功
                    success = true
                } else {
                    // 文件太大，降低质量并重试
                    currentQuality -= 10
                }
            }

            // The loop exits only after success becomes true, so false comes back only from the
            // catch branch.
            success

        } catch (e: Exception) {
            Log.e(TAG, "压缩Bitmap到文件失败: ${e.message}")
            false
        }
    }

    /**
     * 创建临时文件
     */
    private fun createTempFile(context: Context, index: Int): File {
        val timeStamp = System.currentTimeMillis()
        // The external cache is preferred; the internal cache is used when external storage is
        // unavailable and externalCacheDir is null.
        val dir = context.externalCacheDir ?: context.cacheDir
        val compressedDir = File(dir, "compressed_images")

        // 确保目录存在
        if (!compressedDir.exists()) {
            compressedDir.mkdirs()
        }

        // Jobs in one batch share a millisecond timestamp but differ by index, which keeps their
        // names apart.
        return File(compressedDir, "compressed_${timeStamp}_${index}.jpg")
    }

    /**
     * 从URI获取实际文件路径
     */
    private fun getPathFromUri(context: Context, uri: Uri): String? {
        return try {
            when (uri.scheme) {
                "content" -> {
                    // Reads the media store DATA column; a missing row or column, or a query that
                    // throws, yields null.
                    val projection = arrayOf(MediaStore.Images.Media.DATA)
                    context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                            cursor.getString(columnIndex)
                        } else null
                    }
                }
                "file" -> uri.path
                else -> null
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取文件路径失败: ${e.message}")
            null
        }
    }

    /**
     * 取消压缩操作
     */
    fun cancelCompression() {
        // Cancelling the scope also cancels its IO children, and clearing the field makes a repeat
        // call do nothing.
        compressionScope?.cancel()
        compressionScope = null
        Log.d(TAG, "压缩操作已取消")
    }

    /**
     * 清理缓存目录
     */
    fun clearCache(context: Context) {
        // 在后台线程中执行清理操作
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val dir = context.externalCacheDir ?: context.cacheDir
                val compressedDir = File(dir, "compressed_images")

                if (compressedDir.exists() && compressedDir.isDirectory) {
                    // 删除所有压缩图片文件
                    compressedDir.listFiles()?.forEach { file ->
                        if (file.isFile && file.name.startsWith("compressed_")) {
                            file.delete()
                        }
                    }
                    Log.d(TAG, "缓存清理完成")
                }
            } catch (e: Exception) {
                Log.e(TAG, "清理缓存失败: ${e.message}")
            }
        }
    }
}
