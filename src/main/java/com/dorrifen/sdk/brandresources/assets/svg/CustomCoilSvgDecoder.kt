/*
 * Renders SVG text into a bitmap for Coil without a full SVG engine. Factory picks this decoder
 * when the source is typed as SVG or its first bytes contain "<svg". decode reads all of the
 * source as UTF-8 into a fresh SvgParser, which walks the XML with a stack of inherited styles. It
 * turns each supported element into a Path in root user space, paired with its fill and stroke
 * Paints. targetSize picks the bitmap size, and SvgDocument.draw maps the viewBox onto that
 * bitmap.
 */
package com.dorrifen.sdk.brandresources.assets.svg

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.Xml
import androidx.core.graphics.PathParser
import coil.ImageLoader
import coil.decode.DecodeResult
import coil.decode.Decoder
import coil.decode.ImageSource
import coil.fetch.SourceResult
import coil.request.Options
import coil.size.Dimension
import kotlinx.coroutines.runInterruptible
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Coil decoder for the brand's SVG assets. It draws the SVG's shapes (path, rect, circle, ellipse,
 * line, polyline, polygon, with fill, stroke, opacity and transforms) into a bitmap of the
 * requested size, keeping the SVG's aspect ratio. Gradients and patterns are drawn in plain black.
 */
class CustomCoilSvgDecoder(
    private val source: ImageSource,
    private val options: Options
) : Decoder {

    /**
     * runInterruptible lets a cancelled request interrupt the blocking read, parse and draw.
     */
    override suspend fun decode(): DecodeResult = runInterruptible {
        val document = SvgParser().parse(source.source().use { it.readUtf8() })
        val (width, height) = targetSize(document)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        document.draw(Canvas(bitmap), width, height)
        // Marked as sampled because the bitmap is drawn at the size of the request, not at one
        // fixed size.
        DecodeResult(BitmapDrawable(options.context.resources, bitmap), isSampled = true)
    }

    /**
     * Fits the SVG inside the requested pixel box and keeps its ratio: a 24x24 SVG with a 96x48
     * request gives scale min(4, 2) = 2, so 48x48. A side without a pixel size counts as
     * unbounded, so a 100 px width alone on a 50x25 SVG gives 100x50. Each side is at least 1 px,
     * as createBitmap needs.
     */
    private fun targetSize(document: SvgDocument): Pair<Int, Int> {
        val width = document.width
        val height = document.height
        val requestedWidth = (options.size.width as? Dimension.Pixels)?.px
        val requestedHeight = (options.size.height as? Dimension.Pixels)?.px
        if (requestedWidth == null && requestedHeight == null) {
            return Pair(width.roundToInt().coerceAtLeast(1), height.roundToInt().coerceAtLeast(1))
        }
        val scale = min(
            requestedWidth?.let { it / width } ?: Float.MAX_VALUE,
            requestedHeight?.let { it / height } ?: Float.MAX_VALUE
        )
        return Pair((width * scale).roundToInt().coerceAtLeast(1), (height * scale).roundToInt().coerceAtLeast(1))
    }

    class Factory : Decoder.Factory {
        override fun create(result: SourceResult, options: Options, imageLoader: ImageLoader): Decoder? {
            // Returning null lets Coil try its other decoders; the sniff also accepts an SVG sent
            // with another MIME type.
            if (result.mimeType != MIME_TYPE_SVG && !startsLikeSvg(result.source)) {
                return null
            }
            return CustomCoilSvgDecoder(result.source, options)
        }

        private fun startsLikeSvg(source: ImageSource): Boolean {
            val peek = source.source().peek()
            peek.request(SNIFF_BYTES)
            // Reading through a peek and a clone of its buffer leaves the bytes in place for
            // decode. It takes at most SNIFF_BYTES, or fewer when the source is shorter.
            val head = peek.buffer.clone().readUtf8(min(peek.buffer.size, SNIFF_BYTES))
            return head.contains("<svg")
        }
    }

    private class Shape(val path: Path, val fill: Paint?, val stroke: Paint?)

    private class SvgDocument(val width: Float, val height: Float, val viewBox: RectF, val shapes: List<Shape>) {
        fun draw(canvas: Canvas, targetWidth: Int, targetHeight: Int) {
            // Canvas steps act on points in reverse order, so a point is shifted by the viewBox
            // origin and then scaled. With viewBox 10 10 20 20 on a 40x40 bitmap, (10,10) lands at
            // (0,0) and (30,30) at (40,40). Each axis scales on its own.
            canvas.scale(targetWidth / viewBox.width(), targetHeight / viewBox.height())
            canvas.translate(-viewBox.left, -viewBox.top)
            for (shape in shapes) {
                // Fill goes before stroke so the outline sits on top, and later shapes cover
                // earlier ones.
                shape.fill?.let { canvas.drawPath(shape.path, it) }
                shape.stroke?.let { canvas.drawPath(shape.path, it) }
            }
        }
    }

    /**
     * The resolved state of one element: a copy of its parent's, changed by its own attributes,
     * with SVG's initial values as defaults. opacity is the product along the tree, and matrix
     * maps the element's coordinates to root user space.
     */
    private data class Style(
        val fill: Int? = Color.BLACK,
        val stroke: Int? = null,
        val strokeWidth: Float = 1f,
        val opacity: Float = 1f,
        val fillOpacity: Float = 1f,
        val strokeOpacity: Float = 1f,
        val evenOdd: Boolean = false,
        val matrix: Matrix = Matrix()
    )

    /**
     * Holds its results in fields, so each parse needs a new instance, as decode makes.
     */
    private class SvgParser {
        private val shapes = ArrayList<Shape>()
        private var width = DEFAULT_SIZE
        private var height = DEFAULT_SIZE
        private var viewBox: RectF? = null

        fun parse(text: String): SvgDocument {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(text))
            val styles = ArrayList<Style>()
            // Depth inside a skipped element; while it is above zero nothing is drawn and no style
            // is pushed or popped.
            var skipDepth = 0
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        val parent = styles.lastOrNull() ?: Style()
                        val name = parser.name
                        // Elements that are neither skipped nor shapes, such as g, still push a
                        // style, so their fill and transform reach their children.
                        if (skipDepth > 0 || name in SKIPPED_ELEMENTS) {
                            skipDepth++
                        } else {
                            val style = readStyle(parser, parent)
                            styles.add(style)
                            // Only the outermost svg sets the size and viewBox; a nested svg acts
                            // as a group.
                            if (name == "svg" && styles.size == 1) {
                                readRoot(parser)
                            } else {
                                shapeOf(parser, name)?.let { path ->
                                    path.transform(style.matrix)
                                    path.fillType = if (style.evenOdd) Path.FillType.EVEN_ODD else Path.FillType.WINDING
                                    shapes.add(Shape(path, fillPaint(style), strokePaint(style)))
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (skipDepth > 0) {
                            skipDepth--
                        } else if (styles.isNotEmpty()) {
                            // Pops the style that the matching start tag pushed, so the stack
                            // stays as deep as the open elements.
                            styles.removeAt(styles.size - 1)
                        }
                    }
                }
                event = parser.next()
            }
            val box = viewBox ?: RectF(0f, 0f, width, height)
            return SvgDocument(width, height, box, shapes)
        }

        /**
         * With viewBox "0 0 24 12", width="48" and no height, the ratio is 2 and the height is 24.
         * With neither width nor height the size is 24x12. With no viewBox either, it is
         * DEFAULT_SIZE square.
         */
        private fun readRoot(parser: XmlPullParser) {
            val values = parser.getAttributeValue(null, "viewBox")?.let { numbers(it) }
            // A viewBox with zero or negative size is ignored, which keeps the ratio and the draw
            // scale from dividing by zero.
            if (values != null && values.size == 4 && values[2] > 0f && values[3] > 0f) {
                viewBox = RectF(values[0], values[1], values[0] + values[2], values[1] + values[3])
            }
            val widthAttr = rootLength(parser.getAttributeValue(null, "width"))
            val heightAttr = rootLength(parser.getAttributeValue(null, "height"))
            val box = viewBox
            val ratio = box?.let { it.width() / it.height() }
            width = when {
                widthAttr != null -> widthAttr
                heightAttr != null && ratio != null -> heightAttr * ratio
                else -> box?.width() ?: DEFAULT_SIZE
            }
            height = when {
                heightAttr != null -> heightAttr
                widthAttr != null && ratio != null -> widthAttr / ratio
                else -> box?.height() ?: DEFAULT_SIZE
            }
        }

        /**
         * A root width or height in user units; percentages count as not given.
         */
        private fun rootLength(value: String?): Float? =
            if (value == null || value.trim().endsWith("%")) null else length(value)?.takeIf { it > 0f }

        private fun shapeOf(parser: XmlPullParser, name: String): Path? {
            // A missing or unreadable attribute counts as 0.
            fun attr(key: String) = length(parser.getAttributeValue(null, key)) ?: 0f
            return when (name) {
                "path" -> parser.getAttributeValue(null, "d")?.let {
                    try {
                        // Bad path data throws; returning null drops this element instead of the
                        // whole decode.
                        PathParser.createPathFromPathData(it)
                    } catch (e: RuntimeException) {
                        null
                    }
                }
                "rect" -> Path().apply {
                    val rect = RectF(attr("x"), attr("y"), attr("x") + attr("width"), attr("y") + attr("height"))
                    // Each corner radius falls back to the other, so ry="4" alone gives 4 by 4
                    // corners, and neither gives sharp corners.
                    val rx = length(parser.getAttributeValue(null, "rx")) ?: length(parser.getAttributeValue(null, "ry")) ?: 0f
                    val ry = length(parser.getAttributeValue(null, "ry")) ?: rx
                    addRoundRect(rect, rx, ry, Path.Direction.CW)
                }
                "circle" -> Path().apply { addCircle(attr("cx"), attr("cy"), attr("r"), Path.Direction.CW) }
                "ellipse" -> Path().apply {
                    addOval(RectF(attr("cx") - attr("rx"), attr("cy") - attr("ry"), attr("cx") + attr("rx"), attr("cy") + attr("ry")), Path.Direction.CW)
                }
                "line" -> Path().apply {
                    moveTo(attr("x1"), attr("y1"))
                    lineTo(attr("x2"), attr("y2"))
                }
                "polyline", "polygon" -> {
                    val points = numbers(parser.getAttributeValue(null, "points") ?: "")
                    // Fewer than two points give no shape, and an odd trailing number is left out.
                    // "0,0 10,0 10,10" draws from 0,0 to 10,0 to 10,10.
                    if (points.size < 4) null else Path().apply {
                        moveTo(points[0], points[1])
                        var i = 2
                        while (i + 1 < points.size) {
                            lineTo(points[i], points[i + 1])
                            i += 2
                        }
                        if (name == "polygon") close()
                    }
                }
                else -> null
            }
        }

        /**
         * Attributes are read first and style declarations after, so style="fill:red" wins over
         * fill="blue". Any property not set here keeps the parent's value.
         */
        private fun readStyle(parser: XmlPullParser, parent: Style): Style {
            val properties = HashMap<String, String>()
            for (i in 0 until parser.attributeCount) {
                properties[parser.getAttributeName(i)] = parser.getAttributeValue(i)
            }
            parser.getAttributeValue(null, "style")?.split(';')?.forEach { declaration ->
                val parts = declaration.split(':', limit = 2)
                if (parts.size == 2) properties[parts[0].trim()] = parts[1].trim()
            }
            var style = parent.copy()
            // A "none" color is null and turns that paint off for this element and, through
            // inheritance, for its children.
            properties["fill"]?.let { style = style.copy(fill = color(it)) }
            properties["stroke"]?.let { style = style.copy(stroke = color(it)) }
            properties["stroke-width"]?.let { value -> length(value)?.let { style = style.copy(strokeWidth = it) } }
            // opacity multiplies with the parent's (0.5 inside 0.5 gives 0.25), while fill-opacity
            // and stroke-opacity replace the inherited value.
            properties["opacity"]?.toFloatOrNull()?.let { style = style.copy(opacity = parent.opacity * it) }
            properties["fill-opacity"]?.toFloatOrNull()?.let { style = style.copy(fillOpacity = it) }
            properties["stroke-opacity"]?.toFloatOrNull()?.let { style = style.copy(strokeOpacity = it) }
            properties["fill-rule"]?.let { style = style.copy(evenOdd = it == "evenodd") }
            properties["transform"]?.let { transform ->
                val matrix = Matrix(parent.matrix)
                matrix.preConcat(transformMatrix(transform))
                style = style.copy(matrix = matrix)
            }
            return style
        }

        private fun fillPaint(style: Style): Paint? = style.fill?.let {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.style = Paint.Style.FILL
                color = it
                // The color's own alpha is scaled by both opacities: alpha 128 with opacity 0.5
                // gives 64.
                alpha = (Color.alpha(it) * style.opacity * style.fillOpacity).roundToInt().coerceIn(0, 255)
            }
        }

        private fun strokePaint(style: Style): Paint? = style.stroke?.let {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.style = Paint.Style.STROKE
                color = it
                // The path is already transformed, so the width is scaled by the matrix's mean
                // scale for one unit: width 3 under scale(2) becomes 6.
                strokeWidth = style.strokeWidth * style.matrix.mapRadius(1f)
                alpha = (Color.alpha(it) * style.opacity * style.strokeOpacity).roundToInt().coerceIn(0, 255)
            }
        }

        /**
         * Functions combine left to right by preConcat, so the rightmost one acts on points first.
         * Names the regex does not match, such as skewX, are passed over.
         */
        private fun transformMatrix(transform: String): Matrix {
            val matrix = Matrix()
            TRANSFORM.findAll(transform).forEach { match ->
                val values = numbers(match.groupValues[2])
                val step = Matrix()
                when (match.groupValues[1]) {
                    "matrix" -> if (values.size == 6) {
                        // matrix(a b c d e f) fills the rows a c e, b d f, 0 0 1; any other count
                        // of values leaves this step as identity.
                        step.setValues(floatArrayOf(values[0], values[2], values[4], values[1], values[3], values[5], 0f, 0f, 1f))
                    }
                    "translate" -> step.setTranslate(values.getOrElse(0) { 0f }, values.getOrElse(1) { 0f })
                    "scale" -> step.setScale(values.getOrElse(0) { 1f }, values.getOrElse(1) { values.getOrElse(0) { 1f } })
                    "rotate" -> if (values.size >= 3) {
                        // rotate(angle cx cy) turns about that point, in degrees as Android's
                        // Matrix takes them.
                        step.setRotate(values[0], values[1], values[2])
                    } else {
                        step.setRotate(values.getOrElse(0) { 0f })
                    }
                }
                matrix.preConcat(step)
            }
            return matrix
        }

        private fun color(value: String): Int? {
            val text = value.trim()
            if (text == "none" || text == "transparent") return null
            if (text == "currentColor") return Color.BLACK
            // The short hex form is doubled per digit: "#abc" becomes "#aabbcc".
            if (text.startsWith("#") && text.length == 4) {
                val r = text[1]
                val g = text[2]
                val b = text[3]
                return Color.parseColor("#$r$r$g$g$b$b")
            }
            if (text.startsWith("rgb(")) {
                val channels = numbers(text.substring(4, text.length - 1))
                if (channels.size == 3) {
                    return Color.rgb(channels[0].toInt(), channels[1].toInt(), channels[2].toInt())
                }
            }
            // Anything parseColor rejects, such as a url() paint reference, is drawn black.
            return try {
                Color.parseColor(text)
            } catch (e: IllegalArgumentException) {
                Color.BLACK
            }
        }

        /**
         * Takes the first number and drops any unit, so " 12.5px" gives 12.5; returns null when
         * there is no number.
         */
        private fun length(value: String?): Float? =
            value?.trim()?.let { NUMBER.find(it)?.value?.toFloatOrNull() }

        /**
         * Any text between numbers separates them, so "0,0 10-5" gives 0, 0, 10, -5.
         */
        private fun numbers(value: String): List<Float> =
            NUMBER.findAll(value).mapNotNull { it.value.toFloatOrNull() }.toList()
    }

    companion object {
        private const val MIME_TYPE_SVG = "image/svg+xml"
        private const val SNIFF_BYTES = 1024L
        private const val DEFAULT_SIZE = 512f
        private val SKIPPED_ELEMENTS = setOf("defs", "clipPath", "mask", "pattern", "linearGradient", "radialGradient", "symbol", "style", "title", "desc", "metadata")
        private val NUMBER = Regex("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?")
        private val TRANSFORM = Regex("(matrix|translate|scale|rotate)\\s*\\(([^)]*)\\)")
    }
}
