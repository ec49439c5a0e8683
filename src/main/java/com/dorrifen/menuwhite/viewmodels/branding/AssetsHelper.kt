/*
 * Loads remote images into different Android views with Coil, and puts a caller-supplied default
 * drawable or resource in place when a load fails. Most overloads pass through the private
 * loadDrawable. It enqueues one request whose success and error callbacks put the result on that
 * particular view. The checkbox and order-type filter overloads work differently: they create an
 * AssetsLoaderViewModel and observe its state-list drawable LiveData through the view's lifecycle
 * owner, using the default whenever the emitted value is null. loadHeroImage and loadImage use
 * Coil's shared loader rather than one built by getCoilImageLoader.
 */
package com.dorrifen.menuwhite.viewmodels.branding

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.ScaleDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.findViewTreeLifecycleOwner
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.dorrifen.menuwhite.viewmodels.branding.assets.AssetsLoaderViewModel
import com.dorrifen.menuwhite.views.components.OrderTypeFilterButton
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.configureordertype.ConfigureOrderTypeView
import com.dorrifen.sdk.brandresources.assets.svg.CustomCoilSvgDecoder

/**
 * Holds no fields. Each call to getCoilImageLoader builds a new ImageLoader, so loaders are not
 * shared between calls.
 */
class AssetsHelper {

    fun loadRemoteDrawable(
        view: View,
        url: String,
        defaultDrawable: Drawable
    ) {
        // A successful load replaces the view's background. On error, the drawable Coil passes in
        // is ignored and defaultDrawable is used instead.
        loadDrawable(view, url, {
            view.background = it
        }, {
            view.background = defaultDrawable
        })
    }

    fun loadRemoteDrawable(
        imageView: ImageView,
        url: String,
        defaultDrawable: Drawable
    ) {
        loadDrawable(imageView, url, {
            imageView.setImageDrawable(it)
        }, {
            imageView.setImageDrawable(defaultDrawable)
        })
    }

    fun loadRemoteDrawable(
        imageView: ImageView,
        url: String,
        defaultDrawableId: Int
    ) {
        loadDrawable(imageView, url, {
            imageView.setImageDrawable(it)
        }, {
            imageView.setImageResource(defaultDrawableId)
        })
    }

    fun loadRemoteDrawable(
        imageView: ImageView,
        url: String,
        defaultDrawableId: Int,
        iconDimensions: Float
    ) {
        loadDrawable(imageView, url, {
            // The loaded icon is sized to iconDimensions pixels before it is shown. The fallback
            // resource is shown at its natural size.
            setDrawable(imageView, it, iconDimensions)
        }, {
            imageView.setImageResource(defaultDrawableId)
        })
    }

    fun loadRemoteDrawable(
        floatingActionButton: ExtendedFloatingActionButton,
        url: String,
        defaultDrawable: Drawable
    ) {
        loadDrawable(floatingActionButton, url, {
            floatingActionButton.icon = it
        }, {
            floatingActionButton.icon = defaultDrawable
        })
    }

    fun loadRemoteDrawable(
        imageButton: ImageButton,
        url: String,
        defaultDrawableId: Int,
        isWhiteIcon: Boolean
    ) {
        loadDrawable(imageButton, url, {
            // When isWhiteIcon is true, the loaded icon is tinted white. The fallback resource is
            // never tinted.
            setDrawable(imageButton, it, isWhiteIcon)
        }, {
            imageButton.setImageResource(defaultDrawableId)
        })
    }

    fun loadRemoteDrawable(
        imageButton: ImageButton,
        url: String,
        defaultDrawable: Drawable
    ) {
        loadDrawable(imageButton, url, {
            imageButton.setImageDrawable(it)
        }, {
            imageButton.setImageDrawable(defaultDrawable)
        })
    }

    fun loadRemoteDrawable(
        menuButton: MenuButton,
        url: String,
        defaultDrawable: Drawable?
    ) {
        // defaultDrawable may be null here and is passed to setIconDrawable unchanged.
        loadDrawable(menuButton, url, {
            menuButton.setIconDrawable(it)
        }, {
            menuButton.setIconDrawable(defaultDrawable)
        })
    }

    fun loadRemoteDrawable(
        orderTypeFilterButton: OrderTypeFilterButton,
        activeUrl: String,
        passiveUrl: String,
        defaultDrawable: Drawable,
    ) {
        // The view model emits a state-list drawable built from the active and passive URLs. It is
        // scoped to this call and referenced only by the listener below.
        val imageLoader = getCoilImageLoader(orderTypeFilterButton.context)
        val viewModel = AssetsLoaderViewModel(imageLoader, ImageRequest.Builder(orderTypeFilterButton.context))

        // The observer is attached when the view attaches to a window and removed when it
        // detaches, so updates follow the view's presence on screen.
        orderTypeFilterButton.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // If the view has no lifecycle owner in its tree, nothing observes and the icon is
                // left unchanged.
                orderTypeFilterButton.findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
                    viewModel.getStateListDrawableData().observe(lifecycleOwner) { drawable ->
                        orderTypeFilterButton.setIcon(drawable ?: defaultDrawable)
                    }
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                orderTypeFilterButton.findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
                    viewModel.getStateListDrawableData().removeObservers(lifecycleOwner)
                }
            }
        })

        // Loading starts at once, even before the view is attached. LiveData hands its latest
        // value to an observer that becomes active later, so a result that arrives early is still
        // shown.
        viewModel.loadActivatedStateDrawable(activeUrl, passiveUrl)
    }

    fun loadRemoteDrawable(
        configureOrderTypeView: ConfigureOrderTypeView,
        url: String,
        defaultDrawable: Drawable
    ) {
        loadDrawable(configureOrderTypeView, url, {
            // The loaded drawable is not used here. On success the view is given the URL and
            // default, and on error only the default.
            configureOrderTypeView.setConfigureImage(url, defaultDrawable)
        }, {
            configureOrderTypeView.setConfigureImage(defaultDrawable)
        })
    }

    fun loadRemoteDrawable(
        checkBox: CheckBox,
        activeUrl: String,
        passiveUrl: String,
        defaultDrawable: Drawable
    ) {
        val imageLoader = getCoilImageLoader(checkBox.context)
        val viewModel = AssetsLoaderViewModel(imageLoader, ImageRequest.Builder(checkBox.context))

        // The lifecycle owner is looked up once, when this method is called. If the checkbox has
        // none yet, no observer is registered and the loaded drawable never reaches it.
        checkBox.findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            viewModel.getStateListDrawableData().observe(lifecycleOwner) { stateListDrawable ->
                checkBox.buttonDrawable = stateListDrawable ?: defaultDrawable
                // Refreshes the drawable state so the new state-list drawable shows the checkbox's
                // current checked state.
                checkBox.refreshDrawableState()
            }
        }

        viewModel.loadCheckboxStateDrawable(
            activeUrl,
            passiveUrl
        )
    }

    fun loadRemoteDrawable(
        checkBox: CheckBox,
        activeUrl: String,
        activeDisabledUrl: String,
        passiveUrl: String,
        defaultDrawable: Drawable
    ) {
        val imageLoader = getCoilImageLoader(checkBox.context)
        val viewModel = AssetsLoaderViewModel(imageLoader, ImageRequest.Builder(checkBox.context))

        checkBox.findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            viewModel.getStateListDrawableData().observe(lifecycleOwner) { stateListDrawable ->
                checkBox.buttonDrawable = stateListDrawable ?: defaultDrawable
                checkBox.refreshDrawableState()
            }
        }

        // Same flow as the two-URL overload, with a third URL for the active-disabled state.
        viewModel.loadCheckboxFullStateDrawable(
            activeUrl,
            activeDisabledUrl,
            passiveUrl
        )
    }

    private fun setDrawable(imageView: ImageView, drawable: Drawable, iconDimensions: Float) {
        val scaledDrawable = setDrawableDimensions(imageView.context, drawable, iconDimensions)
        // If scaling yields null, the unscaled drawable is shown.
        imageView.setImageDrawable(scaledDrawable ?: drawable)
    }

    private fun setDrawableDimensions(
        context: Context,
        drawable: Drawable,
        iconDimensions: Float,
    ): Drawable? {
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so 24f stays 24f
        // whatever the display density.
        val dimensions = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            iconDimensions,
            context.resources.displayMetrics
        )

        val scaledDrawableDimensionsObject: ScaleDrawable = ScaleDrawable(
            drawable, Gravity.NO_GRAVITY, dimensions, dimensions
        )

        // Returns the drawable wrapped inside the ScaleDrawable, not the ScaleDrawable itself,
        // with bounds set to the truncated size. For example, 24.7f gives bounds 0,0,24,24.
        return scaledDrawableDimensionsObject.drawable?.apply {
            setBounds(0, 0, dimensions.toInt(), dimensions.toInt())
        }
    }

    private fun setDrawable(imageButton: ImageButton, drawable: Drawable, isWhiteIcon: Boolean) {
        // PorterDuff.Mode.SRC_IN keeps the icon's alpha and replaces its color, so when
        // isWhiteIcon is true the loaded icon draws in white.
        if (isWhiteIcon) {
            drawable.colorFilter =
                PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }
        imageButton.setImageDrawable(drawable)
    }

    /**
     * All single-URL overloads go through this method. onError receives Coil's error drawable,
     * which may be null, and every caller above ignores it and uses its own default.
     */
    private fun loadDrawable(view: View, url: String, onSuccess: (Drawable) -> Unit, onError: (Drawable?) -> Unit) {
        getCoilImageLoader(view.context).enqueue(
            ImageRequest.Builder(view.context)
                .data(url)
                .target(
                    onError = {
                        onError(it)
                    },
                    onSuccess = {
                        onSuccess(it)
                    }
                )
                .build()
        )
    }

    /**
     * Uses Coil's shared loader and hands the LiveData to preloadHeroImage unchanged, for that
     * method to report on.
     */
    fun loadHeroImage(context: Context, url: String, imageLoaded: MutableLiveData<Boolean>) {
        val imageLoader = Coil.imageLoader(context)
        AssetsLoaderViewModel(imageLoader, ImageRequest.Builder(context)).preloadHeroImage(
            context,
            url,
            imageLoaded
        )
    }

    /**
     * Uses the loader that includes the custom SVG decoder, so SVG URLs can be decoded. The result
     * goes straight into the ImageView with no fallback on failure.
     */
    fun loadSvg(imageView: ImageView, url: String) {
        val svgImageLoader = getCoilImageLoader(imageView.context)
        val request = ImageRequest.Builder(imageView.context)
            .data(url)
            .target(imageView)
            .build()

        svgImageLoader.enqueue(request)
    }

    fun getCoilImageLoader(context: Context): ImageLoader {
        return ImageLoader.Builder(context)
            .components {
                // Registers the custom SVG decoder factory, which is the only way this loader
                // differs from a default one.
                add(CustomCoilSvgDecoder.Factory())
            }
            .build()
    }

    /**
     * Coil's shared loader does not have the custom SVG decoder that getCoilImageLoader adds. A
     * failed load leaves the ImageView as Coil sets it, with no default applied.
     */
    fun loadImage(imageView: ImageView, url: String) {
        val coilImageLoader = Coil.imageLoader(imageView.context)

        val request = ImageRequest.Builder(imageView.context)
            .data(url)
            .target(imageView)
            .build()

        coilImageLoader.enqueue(request)
    }
}
