package pt.isa.mammut.utils.qrcode;

public interface IQrCode {
    // returns null on error
    IQrCode DeSerialize(String[] qrCodeText);

    QrCodeTypeEnum GetType();
}
