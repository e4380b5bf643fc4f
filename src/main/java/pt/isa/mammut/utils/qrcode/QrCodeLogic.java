/*
 * Chooses a parser by how many colon-separated fields the text has and returns that parser's
 * DeSerialize result. Null, empty or unrecognised input returns null.
 */
package pt.isa.mammut.utils.qrcode;

public class QrCodeLogic {

    public IQrCode DeSerialize(String qrCodeText) {
        if (qrCodeText != null && qrCodeText.length() > 0)
        {
            // String.split drops trailing empty fields, so "a:b:c:" counts as three fields and
            // falls through to null.
            String[] separated = qrCodeText.split(":");

            if (separated.length == 4) { // It's Display or RTU
                String typeAndComm = separated[3];
                // Only a fourth field equal to "KW", ignoring case, selects a display; any other
                // value is parsed as an RTU.
                if (typeAndComm.toUpperCase().equals("KW")) {//DISPLAY
                    DisplayQrCode display = new DisplayQrCode(QrCodeTypeEnum.DisplayQrCode);
                    return display.DeSerialize(separated);
                }
                else { //RTU
                    RtuQrCode rtu = new RtuQrCode(QrCodeTypeEnum.RtuQrCode);
                    return rtu.DeSerialize(separated);
                }
            }
            else if (separated.length == 5) {//RTU with a frequency
                RtuQrCode rtu = new RtuQrCode(QrCodeTypeEnum.RtuQrCode);
                return rtu.DeSerialize(separated);
            }
            else if (separated.length == 6) {//Logger
                LoggerQrCode logger = new LoggerQrCode(QrCodeTypeEnum.LoggerQrCode);
                return logger.DeSerialize(separated);
            }
        }
        return null;
    }
}
