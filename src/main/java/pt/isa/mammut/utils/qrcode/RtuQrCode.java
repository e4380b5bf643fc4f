/*
 * Parses an RTU QR code of four or five colon-split fields: radio ID, serial number, ERP
 * reference, a type/media field and an optional frequency. QrCodeLogic creates it with the RTU
 * type and calls DeSerialize once. The getters then return what was parsed, and GetType returns
 * the type given at construction.
 */
package pt.isa.mammut.utils.qrcode;

public class RtuQrCode extends AQrCode implements IQrCode {
    //Radio ID:Serial No (BarCode):ERP Reference:[Type Comunication Media]:Frequency
    private String radioID;
    private String serialNumber;
    private String erpReference;
    private String type;
    private String communicationMedia;
    private String frequency;

    protected RtuQrCode(QrCodeTypeEnum qrType) {
        super(qrType);
    }

    @Override
    public IQrCode DeSerialize(String[] qrCodeText) {
        try {
            this.setRadioID(qrCodeText[0]);
            this.setSerialNumber(qrCodeText[1]);
            this.setErpReference(qrCodeText[2]);

            String typeAndComm = qrCodeText[3];
            // Type is the field's first character and media its last, so "RG" gives "R" and "G",
            // while a single character fills both. An empty field throws and yields null.
            this.setType(String.valueOf(typeAndComm.charAt(0)));
            this.setCommunicationMedia(typeAndComm.substring(typeAndComm.length() - 1));

            // With only four fields the frequency stays unset, which is null on a new instance.
            if (qrCodeText.length == 5) {
                this.setFrequency(qrCodeText[4]);
            }
        }
        catch (Exception ex)
        {
            // Any index or string error ends parsing here; earlier fields stay set, but the caller
            // gets null.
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

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setCommunicationMedia(String communicationMedia) {
        this.communicationMedia = communicationMedia;
    }

    @Override
    public QrCodeTypeEnum GetType() {
        return this.getQrCodeType();
    }
}
