/*
 * Names the three QR code kinds that QrCodeLogic builds, one per parser class.
 */
package pt.isa.mammut.utils.qrcode;

public enum QrCodeTypeEnum {
    RtuQrCode,
    LoggerQrCode,
    DisplayQrCode;
}
