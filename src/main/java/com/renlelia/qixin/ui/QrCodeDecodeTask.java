/*
 * Decodes one camera preview frame for a barcode off the UI thread and reports the outcome to the
 * scanner's capture handler. onPreExecute builds the reader's format hints. decodeFrame rotates
 * the frame, crops it to the activity's framing rectangle and runs the reader. showResult posts
 * decode_succeeded with the Result, or decode_failed. One task handles one frame, and its data
 * reference is dropped after reporting.
 */
package com.renlelia.qixin.ui;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renlelia.qixin.scan.ScanFormats;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class QrCodeDecodeTask extends AsyncTask<Void, Void, Result> {
	final ScannerActivity activity;
	private int formats = 512;
	private byte[] data;
	private final MultiFormatReader reader;
	private final Map<DecodeHintType, Object> hints;

	public QrCodeDecodeTask(ScannerActivity activity, int formats, byte[] data) {
		super();
		this.activity = activity;
		this.formats = formats;
		this.data = data;
		reader = new MultiFormatReader();
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	}

	@Override
	protected void onPreExecute() {
		Collection<BarcodeFormat> formatsList = new ArrayList<BarcodeFormat>();
		formatsList.addAll(EnumSet.of(BarcodeFormat.AZTEC));
		formatsList.addAll(EnumSet.of(BarcodeFormat.PDF_417));
		// AZTEC and PDF_417 are always allowed. 256 adds the QR formats, 512 the bar formats and
		// 768 both; any other value leaves only those two.
		switch (formats) {
		case 256:
			formatsList.addAll(ScanFormats.getQrCodeFormats());
			break;

		case 512:
			formatsList.addAll(ScanFormats.getBarCodeFormats());
			break;

		case 768:
			formatsList.addAll(ScanFormats.getQrCodeFormats());
			formatsList.addAll(ScanFormats.getBarCodeFormats());
			break;
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formatsList);
		reader.setHints(hints);
	}

	protected Result decodeFrame(Void... params) {
		Result result =null;
		Camera.Size size = null;
		try{
			size = activity.cameraManager.getPreviewSize();
			// A missing preview size or a RuntimeException from the camera manager ends the
			// attempt with a null result, which is reported as decode_failed.
			if(size == null){
				return result;
			}
		}catch(RuntimeException e){
			return result;
		}
		// 将预览帧旋转90度
		byte[] rawResult = new byte[data.length];
		// Rotates the luminance plane a quarter turn clockwise. With width 4 and height 2, source
		// pixel x 1, y 0 at index 1 lands at 1*2 + 2 - 0 - 1 = 3. Bytes past width times height
		// stay zero.
		for(int y = 0; y < size.height; ++y){
			for(int x = 0; x < size.width; ++x){
				rawResult[x * size.height + size.height - y - 1] = data[x + y * size.width];
			}
		}
		int width = size.width;
		// Swaps width and height on the returned size object so the source matches the rotated
		// layout.
		size.width = size.height;
		size.height = width;
		
		PlanarYUVLuminanceSource source = createSource(rawResult, size.width,
				size.height);
		if(source != null){
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try{
				result = reader.decodeWithState(bitmap);
			}catch(ReaderException re){
				// 未识别到条码
			}finally{
				// The reset runs whether or not decoding threw, so each decode starts from a reset
				// reader.
				reader.reset();
			}
		}
		return result;
	}
	protected void showResult(Result result){
		if(result != null){
			Message msg = Message.obtain(activity.captureHandler,R.id.decode_succeeded,result);
			msg.sendToTarget();
		}else{
			Message msg = Message.obtain(activity.captureHandler, R.id.decode_failed);
			msg.sendToTarget();
		}
		data = null;
	}
	public PlanarYUVLuminanceSource createSource(byte[] data,int width, int heightl){
		Rect rect = activity.getFramingRect();
        if (rect == null) {
          return null;
        }
        // Go ahead and assume it's YUV rather than die.
        return new PlanarYUVLuminanceSource(data,width, heightl,rect.left, rect.top,
                rect.width(), rect.height(), false);
	}
	@Override
	protected Result doInBackground(Void... params) {
		return  decodeFrame(params);
	}
   @Override
   protected void onPostExecute(Result result) {
	   showResult(result);
   }
}
