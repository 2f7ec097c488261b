package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Reading a KeyInfo element into its parts and handing its key data to a CertificateBuilder. */
class KeyInfoParserTest {
    @Test
    void readsTheKeyInfoParts() {
        String xml = "<Signature><KeyInfo id='k1'><KeyName>alice</KeyName>"
                + "<RetrievalMethod URI='#x' Type='t'><Transforms>"
                + "<Transform Algorithm='http://www.w3.org/2000/09/xmldsig#enveloped-signature'/>"
                + "<Transform Algorithm='http://www.w3.org/2001/10/xml-exc-c14n#'/>"
                + "</Transforms></RetrievalMethod>"
                + "<KeyValue><RSAKeyValue/></KeyValue>"
                + "<X509Data><X509Certificate>MIIB</X509Certificate></X509Data></KeyInfo></Signature>";
        KeyInfoParser p = new KeyInfoParser();
        CertificateBuilder cert = new CertificateBuilder();
        p.parseKeyInfo(null, new XmlWriter(), xml, "/Signature", cert, true);
        assertEquals("k1", p.keyInfoId.getText());
        assertEquals("alice", p.keyNameValue.getText());
        assertEquals("#x", p.retrievalUri.getText());
        assertEquals("t", p.retrievalType.getText());
        assertEquals("enveloped-signature,xml-exc-c14n", p.transformAlgorithms.getText());
        assertEquals("<RSAKeyValue/>", p.keyValueData.getText());
        String x509 = "<X509Data><X509Certificate>MIIB</X509Certificate></X509Data>";
        assertEquals(x509, p.x509Data.getText());
        // X509Data goes to the builder before KeyValue.
        assertEquals(x509, new String(cert.store, StandardCharsets.UTF_8));
        assertEquals(17, cert.storeType);
        assertTrue(p.certificateParsed);
    }

    @Test
    void refusesPgpDataAndReportsMissingKeyData() {
        KeyInfoParser p = new KeyInfoParser();
        CompressionException e = assertThrows(CompressionException.class, () -> p.parseKeyInfo(null,
                new XmlWriter(), "<KeyInfo><PGPData/></KeyInfo>", "", new CertificateBuilder(), false));
        assertEquals(602, e.getCode());

        List<String> errors = new ArrayList<>();
        p.certificateParsed = true;
        p.parseKeyInfo((code, msg) -> errors.add(code + " " + msg), new XmlWriter(),
                "<KeyInfo><KeyName>a</KeyName></KeyInfo>", "", new CertificateBuilder(), true);
        assertEquals(List.of("611 Failed to parse certificate: KeyInfo does not contain X509Data or KeyValue."), errors);
        assertFalse(p.certificateParsed);
        assertEquals("", p.x509Data.getText());
    }
}
