/*
 * Encodes text as a SIZE by SIZE QR code with ZXing and shows it as a black-on-white bitmap in the
 * given view.
 */
package core.common.lib.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws the QR code of a text into an ImageView.
 */
public class QrCodeHelper {
    public static final int SIZE = 400;

    public static void loadQrCode(Context context, String text, ImageView view) {
        // Null or empty text leaves the view unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            // The array is row-major: the pixel at column x, row y goes to index y * SIZE + x, so
            // 400 by 400 gives 160000 entries.
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            view.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
