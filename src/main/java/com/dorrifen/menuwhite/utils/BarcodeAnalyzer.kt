/*
 * Sends each CameraX analysis frame to the ML Kit barcode scanner and passes the raw value of
 * every barcode found to the listener. Each frame is closed once the scan task completes, whether
 * it succeeded or failed.
 */
package com.dorrifen.menuwhite.utils

import android.annotation.SuppressLint

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

class BarcodeAnalyzer(private val barcodeListener: (barcode: String) -> Unit) : ImageAnalysis.Analyzer {

    private val scanner = BarcodeScanning.getClient()

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.image?.let { image ->
            val inputImage = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
            scanner.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    barcodes.forEach {
                        // A barcode with no raw value still reaches the listener, as an empty
                        // string.
                        barcodeListener(it.rawValue ?: "")
                    }
                }
                .addOnFailureListener {
                    // do nothing
                }
                .addOnCompleteListener {
                    // Closing the proxy releases the frame so the analysis pipeline can deliver
                    // the next one.
                    imageProxy.close()
                }
        }
    }
}
