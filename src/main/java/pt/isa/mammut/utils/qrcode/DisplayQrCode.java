/*
 * Parses a colon-split display QR code into radio ID, serial number, ERP reference and a
 * type/media pair taken from the fourth field. QrCodeLogic creates it with the display type and
 * calls DeSerialize once with the split array. The getters then expose the parsed values, and
 * GetType returns the type given at construction.
 */
package pt.isa.mammut.utils.qrcode;

public class DisplayQrCode extends AQrCode implements IQrCode {
    //Radio ID:Serial No (BarCode):ERP Reference:[Type Comunication Media]
    private String radioID;
    private String serialNumber;
    private String erpReference;
    private String type;
    private String communicationMedia;

    /**
     * Protected, so instances are created from this package or by subclasses, as QrCodeLogic does.
     */
    protected DisplayQrCode(QrCodeTypeEnum qrType) {
        super(qrType);
    }

    @Override
    public IQrCode DeSerialize(String[] qrCodeText) {
        try {
            this.setRadioID(qrCodeText[0]);
            this.setSerialNumber(qrCodeText[1]);
            this.setErpReference(qrCodeText[2]);

            String typeAndComm = qrCodeText[3];
            // Type is the first character and media the last character of the fourth field, so
            // "KW" gives type "K" and media "W". An empty field throws and makes the method return
            // null.
            this.setType(String.valueOf(typeAndComm.charAt(0)));
            this.setCommunicationMedia(typeAndComm.substring(typeAndComm.length() - 1));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        return this;
    }

    public String getRadioID() {
        return radioID;
    }

    public void setRadioID(String radioID) {
        this.radioID = radioID;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getErpReference() {
        return erpReference;
    }

    public void setErpReference(String erpReference) {
        this.erpReference = erpReference;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommunicationMedia() {
        return communicationMedia;
    }

    public void setCommunicationMedia(String communicationMedia) {
        this.communicationMedia = communicationMedia;
    }

    @Override
    public QrCodeTypeEnum GetType() {
        return this.getQrCodeType();
    }
}
