/*
 * Parses a six-field, colon-split logger QR code into IMEI, ERP reference, phone, protocol, a list
 * of sensor types and a wireless flag kept as text. QrCodeLogic creates it with the logger type
 * when the split yields six fields and calls DeSerialize once. The getters then read the stored
 * values.
 */
package pt.isa.mammut.utils.qrcode;

import java.util.ArrayList;
import java.util.List;

public class LoggerQrCode extends AQrCode implements IQrCode {
    //IMEI:ERP REFERENCE:TEL. NUMBER:PROTOCOL:SENSORTYPE (LIST):WIRELESS
    private String imei;
    private String erpReference;
    private String phone;
    private String protocol;
    private String isWireless;
    private List<String> sensorType;

    protected LoggerQrCode(QrCodeTypeEnum qrType) {
        super(qrType);
    }

    @Override
    public IQrCode DeSerialize(String[] qrCodeText) {
        try {
            this.setImei(qrCodeText[0]);
            this.setErpReference(qrCodeText[1]);
            this.setPhone(qrCodeText[2]);
            this.setProtocol(qrCodeText[3]);
            String sensors = qrCodeText[4];
            // This field is read before the sensor list is built, so an array shorter than six
            // throws here and the method returns null.
            this.setIsWireless(qrCodeText[5]);

            List<String> sensorsList = new ArrayList<String>();
            // Sensor types are separated by semicolons within the fifth field, so "T;P" becomes
            // the list [T, P]. A field with no semicolon yields a one-element list.
            String[] separatedSensor = sensors.split(";");
            for (String sens : separatedSensor) {
                sensorsList.add(sens);
            }
            this.setSensorType(sensorsList);
        }
        catch (Exception ex)
        {
            // Fields set before the failure remain on this instance, but the caller only receives
            // null.
            ex.printStackTrace();
            return null;
        }
        return this;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getErpReference() {
        return erpReference;
    }

    public void setErpReference(String erpReference) {
        this.erpReference = erpReference;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public List<String> getSensorType() {
        return sensorType;
    }

    public void setSensorType(List<String> sensorType) {
        this.sensorType = sensorType;
    }

    public String getIsWireless() {
        return isWireless;
    }

    public void setIsWireless(String isWireless) {
        this.isWireless = isWireless;
    }

    @Override
    public QrCodeTypeEnum GetType() {
        return this.getQrCodeType();
    }
}
