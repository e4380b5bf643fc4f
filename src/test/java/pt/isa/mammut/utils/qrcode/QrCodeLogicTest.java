/*
 * Checks that QrCodeLogic.DeSerialize turns a scanned text of colon-separated fields into the
 * matching QR code object and fills its getters. One QrCodeLogic instance serves every case.
 */
package pt.isa.mammut.utils.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class QrCodeLogicTest {

    @Test
    public void tellsLoggerRtuAndDisplayCodesApart() {
        QrCodeLogic logic = new QrCodeLogic();

        // A text led by a 15-digit value and followed by ERP reference, phone and protocol gives a
        // LoggerQrCode. The trailing fields are not checked here.
        LoggerQrCode logger = (LoggerQrCode) logic.DeSerialize("356938035643809:ERP-LOG-01:912345678:R:ROJ;MAG:1");
        assertEquals(QrCodeTypeEnum.LoggerQrCode, logger.GetType());
        assertEquals("356938035643809", logger.getImei());
        assertEquals("ERP-LOG-01", logger.getErpReference());
        assertEquals("912345678", logger.getPhone());
        assertEquals("R", logger.getProtocol());

        RtuQrCode rtu = (RtuQrCode) logic.DeSerialize("1970081209:987654321:ERP-0002:TW");
        assertEquals(QrCodeTypeEnum.RtuQrCode, rtu.GetType());
        assertEquals("1970081209", rtu.getRadioID());
        assertEquals("987654321", rtu.getSerialNumber());
        assertEquals("ERP-0002", rtu.getErpReference());
        // A further field after "TW" still gives an RtuQrCode. The display text below differs in
        // its last field, "kw", and in its radio id.
        assertEquals(QrCodeTypeEnum.RtuQrCode, logic.DeSerialize("1970081209:987654321:ERP-0002:TW:868").GetType());

        DisplayQrCode display = (DisplayQrCode) logic.DeSerialize("1970081210:123456789:ERP-0001:kw");
        assertEquals(QrCodeTypeEnum.DisplayQrCode, display.GetType());
        assertEquals("1970081210", display.getRadioID());
        assertEquals("123456789", display.getSerialNumber());
        assertEquals("ERP-0001", display.getErpReference());

        // Too few fields and null both give null rather than throwing.
        assertNull(logic.DeSerialize("1970081209:987654321:ERP-0002"));
        assertNull(logic.DeSerialize(null));
    }
}
