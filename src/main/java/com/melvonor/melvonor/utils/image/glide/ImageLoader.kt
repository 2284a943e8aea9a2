/*
 * Builds one Glide request per instance from the constructor's model and starts it through one of
 * the load methods. The constructor sorts the model into three groups: URL, resource id or
 * GlideUrl; base64 string or Drawable; or anything else. Depending on downloadOnly, it sets either
 * a File download request or a Drawable display request. Each load method applies its options to
 * whichever was set, and throws IllegalArgumentException when the instance was built for the other
 * mode. The nested factories supply targets and listeners, and those listeners retry failed loads
 * by creating further ImageLoader instances.
 */
package com.melvonor.melvonor.utils.image.glide

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.Base64
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvonor.melvonor.utils.DimensionUtils
import com.melvonor.melvonor.utils.HeightAnimation
import com.melvonor.melvonor.utils.StringUtils
import com.melvonor.melvonor.utils.navigation.AppConfigHandler
import com.melvonor.appschov2.essec.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.io.File

class ImageLoader : ContextWrapper {

    companion object

    /**
     * Shared by loadWithBorder and the loadIntoTarget methods, so all of them fade in the same
     * way.
     */
    private val transitionOptions = DrawableTransitionOptions.withCrossFade()
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this loader, and
     * HttpsFallbackListener posts its reload there.
     */
    private val mainHandler = Handler()
    /**
     * The constructor sets exactly one of downloadRequest and requestBuilder, according to
     * downloadOnly. The load methods test for null here to detect a wrong-mode call.
     */
    private var downloadRequest: RequestBuilder<File>? = null
    private var requestBuilder: RequestBuilder<Drawable>? = null

    /**
     * Property initialisers run after super(context), so baseContext is already the constructor's
     * context here.
     */
    private val requestManager: RequestManager = Glide.with(baseContext)
    /**
     * Holds model.toString() for URL-like models, or "" when the model is unusable or fails to
     * decode. It stays null for decoded base64, Drawable and download-only models.
     * HttpsFallbackListener reads it.
     */
    private var url: String? = null

    @JvmOverloads
    constructor(
        context: Context,
        model: Any,
        downloadOnly: Boolean = false,
        listener: RequestListener<*>? = null
    ) : super(context) {
        // URLs accepted by URLUtil, resource ids (Int) and GlideUrl models take the else branch
        // and are loaded as given. Everything else is checked for base64 or Drawable form.
        if (!URLUtil.isValidUrl(model.toString()) && model !is Int && model !is GlideUrl) {
            if (StringUtils.isBase64(model.toString()) || model is Drawable) {
                if (downloadOnly) downloadRequest = requestManager.downloadOnly().load(Base64.decode(model.toString(), Base64.DEFAULT))
                else try {
                    requestBuilder = if (model is Drawable) requestManager.load(model) else requestManager.load(Base64.decode(model.toString(), Base64.DEFAULT))
                } catch (e: IllegalArgumentException) {
                    url = ""
                    requestBuilder = requestManager.load("")
                }
            } else {
                if (downloadOnly) downloadRequest = requestManager.downloadOnly().also { it.load("") }
                else {
                    url = ""
                    requestBuilder = requestManager.load("")
                }
            }
        } else {
            if (downloadOnly) downloadRequest = requestManager.downloadOnly().also { it.load(model) }
            else {
                url = model.toString()
                requestBuilder = requestManager.load(model)
            }
        }
        // These casts are unchecked because of erasure. A listener typed for the other mode only
        // fails once Glide calls it.
        listener?.let { l ->
            if (downloadOnly) downloadRequest?.listener(l as RequestListener<File>)
            else requestBuilder?.listener(l as RequestListener<Drawable>)
        }
    }

    /**
     * Works only on instances built with downloadOnly = true.
     */
    fun downloadInto(target: Target<File>) {
        downloadRequest?.into(target) ?: throw IllegalArgumentException("Invalid constructor (add true to last parameter for download only).")
    }

    fun <T : ImageView> load(target: T) = loadWithPlaceholderAndError(target)

    fun <T : ImageView> loadWithPlaceholder(target: T, placeholder: Int) {
        loadWithPlaceholderAndError(target, placeholder, placeholder)
    }

    fun <T : ImageView> loadWithPlaceholderAndError(
        target: T,
        placeholder: Int = R.drawable.placeholder,
        error: Int = placeholder
    ) {
        // The elvis throw fires only when requestBuilder is null, that is, on download-only
        // instances, since into() returns a target.
        requestBuilder?.apply(RequestOptions().centerCrop().placeholder(placeholder).error(error))?.into(target)
            ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
    }

    fun <T : ImageView> loadWithTransform(
        target: T,
        transformation: Transformation<Bitmap>,
        placeholder: Int = R.drawable.placeholder,
        error: Int = placeholder
    ) {
        requestBuilder?.apply(RequestOptions().centerCrop().transform(*arrayOf(transformation)).placeholder(placeholder).error(error))?.into(target)
            ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
    }

    /**
     * Shows errorDrawable, given the same bordered circle transform, as a thumbnail while the full
     * image loads, and both cross-fade. On failure, the https fallback listener may reload the URL
     * over http.
     */
    fun <T : ImageView> loadWithBorder(target: T, errorDrawable: Int, borderSizeInPx: Int, color: Int) {
        requestBuilder?.let { builder ->
            builder.listener(HttpsFallbackListener(target, errorDrawable, borderSizeInPx, color))
            val requestOptions =
                RequestOptions().transform(CircleBorderTransform(borderSizeInPx, color))

            val fullRequest = builder.apply(requestOptions)
            val thumbnailRequest = requestManager.load(errorDrawable).apply(requestOptions)
            thumbnailRequest.transition(transitionOptions)
            fullRequest.thumbnail(thumbnailRequest)
            fullRequest.transition(transitionOptions)
            fullRequest.into(target)
        } ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
    }

    /**
     * The default placeholder is resolved from this wrapper's context on each call. The error
     * drawable defaults to the placeholder, and null is accepted for both.
     */
    fun loadIntoTarget(
        target: Target<Drawable>,
        placeholder: Drawable? = ContextCompat.getDrawable(this, R.drawable.placeholder),
        error: Drawable? = placeholder
    ) {
        requestBuilder?.let { builder ->
            val request = builder.apply(RequestOptions().placeholder(placeholder).error(error))
            request.transition(transitionOptions)
            request.into(target)
        } ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
    }

    /**
     * Uses one drawable for both placeholder and error.
     */
    fun loadIntoTargetWithPlaceholder(target: Target<Drawable>, placeholder: Drawable) {
        loadIntoTarget(target, placeholder, placeholder)
    }

    fun loadIntoTargetWithTransform(
        target: Target<Drawable>,
        transformation: Transformation<Bitmap>,
        placeholder: Drawable? = ContextCompat.getDrawable(this, R.drawable.placeholder),
        error: Drawable? = placeholder
    ) {
        requestBuilder?.let { builder ->
            val request = builder.apply(RequestOptions().transform(*arrayOf(transformation)).placeholder(placeholder).error(error))
            request.transition(transitionOptions)
            request.into(target)
        } ?: throw IllegalArgumentException("Invalid constructor (set false or remove last parameter for load into target).")
    }

    /**
     * Same as loadIntoTargetWithTransform, with one drawable for placeholder and error.
     */
    fun loadIntoTargetWithTransformAndPlaceholder(
        target: Target<Drawable>,
        transformation: Transformation<Bitmap>,
        placeholder: Drawable
    ) {
        loadIntoTargetWithTransform(target, transformation, placeholder, placeholder)
    }

    object TargetFactory {

        @JvmStatic
        fun createDownloadTarget(
            model: Any,
            bitmaps: MutableMap<String, Bitmap>
        ): Target<File> = object : Target<File> {
            override fun onStart() {

            }

            override fun onStop() {

            }

            // Decodes the downloaded file and stores it under the model's string form.
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                bitmaps.put(model.toString(), BitmapFactory.decodeFile(resource.absolutePath))
            }

            override fun onLoadStarted(drawable: Drawable?) {

            }

            override fun onLoadFailed(drawable: Drawable?) {

            }

            override fun onLoadCleared(drawable: Drawable?) {

            }

            override fun onDestroy() {

            }

            override fun setRequest(request: Request?) {

            }

            override fun getRequest(): Request? {
                return null
            }

            override fun removeCallback(callback: SizeReadyCallback) {

            }

            // The file is downloaded at its own size; Glide starts the request only once told.
            override fun getSize(callback: SizeReadyCallback) {
                callback.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            }
        }

        /**
         * The same ImageView is passed twice: as the view that CustomViewTarget tracks, and as the
         * view the runnable updates. Note that filter colour and limitHeight swap places relative
         * to this method's parameters.
         */
        @JvmStatic
        fun <T : ImageView> createDrawableTarget(
            activity: AppCompatActivity,
            target: T,
            limitHeight: Boolean,
            colorFilter: Int
        ): CustomViewTarget<T, Drawable> =
            DrawableImageTarget(activity, target, colorFilter, limitHeight, target)

        class DrawableImageTarget<T : ImageView>(
            private val activity: AppCompatActivity,
            private val imageView: T,
            private val filterColor: Int,
            private val limitHeight: Boolean,
            view: T
        ) : CustomViewTarget<T, Drawable>(view) {

            // Placeholders and error drawables are applied with animate = false, which keeps the
            // compact layout.
            override fun onResourceCleared(placeholder: Drawable?) {
                placeholder?.let {
                    applyDrawable(it)
                }
            }

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // Only a successful load passes animate = true, which switches the view to its
                // expanded layout.
                applyDrawable(resource.current, true)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                errorDrawable?.let {
                    applyDrawable(it)
                }
            }

            fun applyDrawable(drawable: Drawable, animate: Boolean = false) {
                // runOnUiThread runs the runnable at once when already on the UI thread, or posts
                // it otherwise. The postponed enter transition then resumes as soon as any
                // drawable arrives: placeholder, error or result.
                activity.runOnUiThread(ApplyDrawableRunnable(drawable, animate))
                activity.startPostponedEnterTransition()
            }

            inner class ApplyDrawableRunnable(private val resource: Drawable, private val animate: Boolean) : Runnable {
                override fun run() {
                    with(imageView) {
                        setImageDrawable(resource)
                        // A colour of 0 means "no filter", so a fully transparent filter cannot be
                        // requested.
                        if (filterColor != 0) {
                            setColorFilter(filterColor)
                        }

                        if (!animate) {
                            // Compact layout. For example, with a 56 px action bar, maxHeight
                            // becomes 112 and there is 56 px of padding above and below the image.
                            if (limitHeight) {
                                maxHeight = DimensionUtils.getActionBarHeight(activity) * 2
                                setPadding(0, DimensionUtils.getActionBarHeight(activity), 0, DimensionUtils.getActionBarHeight(activity))
                            }
                        } else {
                            // Expanded layout: the height animates from two action bar heights to
                            // the drawable's intrinsic height. Then maxHeight is taken from the
                            // collapsing-toolbar dimension and the padding is removed.
                            if (limitHeight) {
                                startAnimation(HeightAnimation(this, DimensionUtils.getActionBarHeight(activity) * 2, resource.intrinsicHeight))
                            }
                            maxHeight = activity.resources.getDimensionPixelSize(R.dimen.collapsing_toolbar_imaged_height)
                            setPadding(0, 0, 0, 0)
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    }
                }
            }
        }
    }

    object ListenerFactory {

        @JvmStatic
        fun <T : ImageView> createListener(
            context: Context,
            target: T,
            transformation: Transformation<Bitmap>,
            textView: AppCompatTextView,
            urls: List<String>,
            texts: List<String>
        ): RequestListener<Drawable> =
            UrlFallbackListener(urls, context, target, transformation, texts, textView)

        /**
         * index points into urls and is the listener's only state. RetryUrlRunnable passes this
         * same listener to each retry, so index keeps advancing across attempts.
         */
        class UrlFallbackListener(
            private val urls: List<String>,
            private val context: Context,
            private val view: ImageView,
            private val transformation: Transformation<Bitmap>,
            private val texts: List<String>,
            private val textView: AppCompatTextView
        ) : RequestListener<Drawable> {
            private var index = 0
            private val handler = Handler()
            // For urls [a, b], a failing advances index to 1 and posts a retry with b. If b then
            // fails, index reaches 2, nothing more is retried, and texts[0] is shown if present.
            // For an empty urls list, the first failure loads the default placeholder instead.
            // Returning false lets Glide still apply its own error drawable.
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                if (urls.size < index + 1) {
                    handler.post(object : Runnable {
                        override fun run() {
                            ImageLoader(context, "").loadWithPlaceholderAndError(view)
                        }
                    })
                } else {
                    index++
                    if (urls.size > index) {
                        handler.post(RetryUrlRunnable(index))
                    } else if (texts.isNotEmpty()) {
                        textView.text = texts[0]
                    }
                }
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // The reload of urls[index] carries no listener, so its outcome never reaches this
                // listener again and the success path cannot loop.
                if (index < urls.size) {
                    handler.post(RetryCurrentRunnable())
                }
                // The caption follows the URL that succeeded, for example texts[1] when the second
                // URL loaded.
                if (index < texts.size) {
                    textView.text = texts[index]
                }
                return false
            }

            inner class RetryUrlRunnable(private val position: Int) : Runnable {
                override fun run() {
                    // Passing this listener makes a further failure continue from position rather
                    // than start over.
                    ImageLoader(
                        context,
                        urls[position].orEmpty(),
                        listener = this@UrlFallbackListener
                    ).loadWithTransform(view, transformation)
                }
            }

            inner class RetryCurrentRunnable : Runnable {
                override fun run() {
                    ImageLoader(context, urls[index].orEmpty()).loadWithTransform(view, transformation)
                }
            }
        }
    }

    /**
     * An inner class, because it reads the enclosing loader's url and mainHandler. Models that
     * left url null or "" never trigger a reload.
     */
    inner class HttpsFallbackListener<T : ImageView>(
        private val view: T,
        private val resId: Int,
        private val borderSizeInPx: Int,
        private val color: Int
    ) :
        RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            url?.let {
                // Reloads only URLs containing "https" that do not also contain the string
                // returned by AppConfigHandler().resolveKey("").
                if (it.contains("https") && !it.contains(AppConfigHandler().resolveKey(""))) {
                    mainHandler.post(HttpsReloadRunnable(it))
                }
            }

            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        inner class HttpsReloadRunnable(private val fallbackUrl: String) : Runnable {
            override fun run() {
                ImageLoader(
                    this@ImageLoader,
                    fallbackUrl.replace("https", "http")
                ).loadWithBorder(view, resId, borderSizeInPx, color)
            }
        }
    }
}
