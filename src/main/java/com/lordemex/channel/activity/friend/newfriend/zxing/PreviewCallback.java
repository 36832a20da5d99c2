/*
 * Decodes camera preview frames into barcode text and reports the outcome to a Handler. Each
 * preview frame starts a new DecodeAsyncTask sized to the camera's current preview size. In the
 * background, the task crops the frame to the CameraManager's bounding rectangle and runs the
 * shared reader over it. Back on the main thread, it sends a DECODED message carrying the text, or
 * a DECODED_FAILED message with no data.
 */
package com.lordemex.channel.activity.friend.newfriend.zxing;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class PreviewCallback implements Camera.PreviewCallback {

    /**
     * Used as Message.what values, so the receiving handler tells the two outcomes apart by these
     * numbers.
     */
    public static int DECODED = 1;
    public static int DECODED_FAILED = 2;

    /**
     * One reader is shared by every task this callback starts. It is reset after each attempt, so
     * no state carries over from one frame to the next.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    private Handler handler;
    private CameraManager cameraManager;

    public PreviewCallback(Handler handler, CameraManager cameraManager) {
        this.handler = handler;
        this.cameraManager = cameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters p = camera.getParameters();
        Camera.Size size = p.getPreviewSize();
        // A fresh task per frame is needed because an AsyncTask instance can only be executed
        // once.
        DecodeAsyncTask task = new DecodeAsyncTask(size.width, size.height);
        task.execute(data);
    }

    private class DecodeAsyncTask extends AsyncTask<byte[], Void, Result> {

        private int width;
        private int height;

        private DecodeAsyncTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(byte[]... params) {

            Result rawResult = null;
            // With no camera, or no luminance source for the frame, the result stays null and a
            // failure message is sent.
            if (cameraManager.hasCamera()) {

                PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(params[0], width, height,
                        cameraManager.getBoundingRect());
                if (source != null) {
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    try {
                        // A ReaderException means no code was found in this frame; it is
                        // swallowed, leaving rawResult null.
                        rawResult = multiFormatReader.decodeWithState(bitmap);
                    } catch (ReaderException re) {
                        // DO NOTHING
                    } finally {
                        multiFormatReader.reset();
                    }
                }
            }
            return rawResult;
        }

        @Override
        protected void onPostExecute(Result result) {

            // onPostExecute runs on the main thread, so the message is sent from there. Nothing is
            // sent when no handler was given.
            if (result != null) {
                if (handler != null) {
                    Message message = Message.obtain(handler, DECODED);
                    Bundle bundle = new Bundle();
                    // The decoded text is stored in the message bundle under the key
                    // "decoded_data".
                    bundle.putString("decoded_data", result.toString());
                    message.setData(bundle);
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, DECODED_FAILED);
                    message.sendToTarget();
                }
            }
        }
    }
}
