/*
 * Supplies the barcode format sets used for scanning: one set with QR codes only, and one with the
 * one-dimensional product and industrial codes.
 */
package com.renlelia.qixin.scan;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * 扫描时可识别的码制：二维码一组，一维条码（商品码和工业码）一组。
 */
public final class ScanFormats {

    private ScanFormats() {
    }

    public static Collection<BarcodeFormat> getQrCodeFormats() {
        return EnumSet.of(BarcodeFormat.QR_CODE);
    }

    /**
     * EnumSet.of builds a new set on each call, so a caller can change its set without affecting
     * later calls.
     */
    public static Collection<BarcodeFormat> getBarCodeFormats() {
        return EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    }
}
