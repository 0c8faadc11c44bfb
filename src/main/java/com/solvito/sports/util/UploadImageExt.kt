/*
 * Helpers that open the PictureSelector camera or gallery, read the chosen image paths back from
 * the result Intent, and upload an image as a multipart form through JustService. A caller opens a
 * picker with one of the select functions, which all report under TAKE_PICTURE except
 * selectOnePicturesFromGallery. It then passes the onActivityResult data to a resolve function or
 * to onActivityUploadImageNoCut. That function takes the first compressed path and hands it to
 * uploadImage, which builds the body with getImageBody, runs the call on the io scheduler and
 * delivers the result on the main thread.
 */
package com.solvito.sports.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.http.service.JustService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URLEncoder
import java.util.Calendar
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

const val TAKE_PICTURE: Int = 998

/**
 * Builds a one-part multipart form under field "file". If the file step throws, the error is only
 * printed and an empty form is returned (OkHttp builds no multipart body without a part).
 */
fun getImageBody(filePath: String): RequestBody {
    val builder = MultipartBody.Builder()
    builder.setType(MultipartBody.FORM)
    try {
        val file = File(filePath)
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The part's file name is the current epoch millis joined to the last path segment, then
        // URL-encoded; at millis 123, "/sd/a b.jpg" becomes "123a+b.jpg".
        builder.addFormDataPart(
            "file",
            URLEncoder.encode(
                Calendar.getInstance().time.time.toString() + filePath.substringAfterLast(
                    "/"
                )
            ), requestBody
        )
    } catch (e: Exception) {
        e.printStackTrace()
        return FormBody.Builder().build()
    }
    return builder.build()
}

/**
 * Each path becomes an "image" part named by its whole URL-encoded path; a file that throws is
 * skipped after printing, and parts counts the successes so that an empty form is returned when
 * none were added.
 */
fun getImageBody(filePathList: List<String>): RequestBody {
    val builder = MultipartBody.Builder()
    builder.setType(MultipartBody.FORM)
    var parts = 0
    filePathList.forEach {
        try {
            val file = File(it)
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            builder.addFormDataPart("image", URLEncoder.encode(it), requestBody)
            parts++
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return if (parts > 0) builder.build() else FormBody.Builder().build()
}

/**复用上传*/
fun Context.uploadImage(
    justService: JustService,
    filePath: String,
    showLoading:Boolean = true,
    callback: (String) -> Unit
) {
    // The callback receives the response's data string, or "" when data is null; BaseObserver is
    // given this Context.
    justService.uploadFile(getImageBody(filePath))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : BaseObserver<String>(this) {
            override fun onSuccess(t: BaseModel<String>) {
                callback(t.data ?: "")
            }
        })
}

/**
 * Single shot, cropped square at 150x150 and compressed, reported under TAKE_PICTURE.
 */
fun Activity.selectAvatarFromCamera(){
    PictureSelector.create(this)
        .openCamera(PictureMimeType.ofImage())
        .enableCrop(true)
        .compress(true)
        .selectionMode(PictureConfig.SINGLE)
        .withAspectRatio(1, 1)
        .cropWH(150, 150)
        .forResult(TAKE_PICTURE)
}

/**
 * Same square crop as the camera variant but picked from the gallery, with Glide loading the
 * thumbnails.
 */
fun Activity.selectAvatarFromGallery(){
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .loadImageEngine(GlideEngine.createGlideEngine())
        .enableCrop(true)
        .compress(true)
        .selectionMode(PictureConfig.SINGLE)
        .withAspectRatio(1, 1)
        .cropWH(150, 150)
        .forResult(TAKE_PICTURE)
}

/**
 * Multiple selection without crop, at most maxSelect images, compressed.
 */
fun Activity.selectPicturesFromCamera(maxSelect:Int = 9){
    PictureSelector.create(this)
        .openCamera(PictureMimeType.ofImage())
        .selectionMode(PictureConfig.MULTIPLE)
        .compress(true)
        .maxSelectNum(maxSelect)
        .forResult(TAKE_PICTURE)
}

fun Activity.selectPicturesFromGallery(maxSelect:Int = 9){
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .selectionMode(PictureConfig.MULTIPLE)
        .compress(true)
        .maxSelectNum(maxSelect)
        .forResult(TAKE_PICTURE)
}

/**
 * The caller picks the request code, so its onActivityResult must match that code rather than
 * TAKE_PICTURE.
 */
fun Activity.selectOnePicturesFromGallery(requestCode: Int){
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .loadImageEngine(GlideEngine.createGlideEngine())
        .selectionMode(PictureConfig.SINGLE)
        .compress(true)
        .forResult(requestCode)
}

/**
 * 必须在[onActivityResult]的 data [Intent]中提取图片文件
 * 只支持单张
 * */
fun Context.onActivityResultThenResolveFilePath(data: Intent?, callback: (String) -> Unit) {
    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
    // first throws NoSuchElementException when no item was cropped, so this only fits results from
    // the crop-enabled avatar pickers.
    selectList.first { it.isCut }.apply {
        //获取裁剪后的图片文件
        callback(compressPath)
    }
}

/**
 * 必须在[onActivityResult]的 data [Intent]中提取图片文件
 * */
fun Context.onActivityResultThenResolveFilePathList(data: Intent?, callback: (List<String>) -> Unit) {
    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
    // Paths come back in the order of the selection list.
    callback(selectList.map { it.compressPath })
}

fun Activity.onActivityUploadImageNoCut(justService: JustService,
                                        requestCode: Int,
                                        resultCode: Int,
                                        data: Intent?,
                                        callback: (String) -> Unit){
    // Other request codes and any result other than RESULT_OK are ignored without calling the
    // callback.
    when (requestCode) {
        TAKE_PICTURE -> when (resultCode) {
            Activity.RESULT_OK -> {

                val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                val firstImagePath: String =
                    selectList.first { it.isCompressed }.compressPath
                uploadImage(justService, firstImagePath) {
                    callback(it)
                }
            }
            else -> {
            }
        }
        else -> {
        }
    }
}
