/*
 * Stores a QR code's type, fixed at construction, readable by subclasses and package classes.
 */
package pt.isa.mammut.utils.qrcode;

public abstract class AQrCode {
    private QrCodeTypeEnum qrCodeType;

    protected AQrCode(QrCodeTypeEnum qrType) {
        this.qrCodeType = qrType;
    }

    protected QrCodeTypeEnum getQrCodeType() {
        return qrCodeType;
    }
}
