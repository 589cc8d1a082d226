package com.aldenor.orpheodroidui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.ViewGroup
import android.widget.ImageView
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): with the content stand-in running, launches the launcher activity and
 * writes the first screen to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {
    @Test
    fun start() {
        // Robolectric's native graphics were seen to abort ("Class not found: java/nio/LongBuffer")
        // when first used by the threads that decode the home's images: use them here first.
        BitmapFactory.decodeFile("stubs/content/sample/images/red.png")
        val home = launchHome()
        val firstLine = home.findViewById<ViewGroup>(R.id.home_layout).getChildAt(0) as ViewGroup
        // The block's background image arrives asynchronously. Without this wait the image would
        // be missing from the picture.
        waitFor { firstLine.getChildAt(0).findViewById<ImageView>(R.id.home_block_img_background).drawable != null }
        val root = home.window.decorView
        // The bitmap has the size of the laid-out window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality 100 is ignored.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
