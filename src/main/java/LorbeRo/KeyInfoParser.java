/*
 * Reads an XML KeyInfo element, found under a caller-given path prefix, into text buffers: the id
 * attribute, KeyName, the RetrievalMethod URI and Type, the inner XML of X509Data and KeyValue,
 * and a comma-separated list of resolved transform algorithm names. When a CertificateBuilder is
 * supplied, it is given the X509Data content, or else the KeyValue content, decoded from Base64,
 * and certificateParsed records whether that worked. The buffers keep their values between calls
 * until reset() clears them.
 */
package LorbeRo;

class KeyInfoParser extends XmlTransformBase
{
    public TextBuffer keyInfoId = new TextBuffer();
    public TextBuffer keyNameValue = new TextBuffer();
    public TextBuffer keyValueData = new TextBuffer();
    public TextBuffer x509Data = new TextBuffer();
    public TextBuffer retrievalType = new TextBuffer();
    public TextBuffer retrievalUri = new TextBuffer();
    public TextBuffer transformAlgorithms = new TextBuffer();
    public TextBuffer keyValueBuffer = new TextBuffer();
    public TextBuffer extraBuffer = new TextBuffer();
    public boolean certificateParsed = false;

    public KeyInfoParser()
    {
        reset();
    }

    @Override
    public void reset()
    {
        keyInfoId.clear();
        keyNameValue.clear();
        keyValueData.clear();
        x509Data.clear();
        retrievalType.clear();
        retrievalUri.clear();
        transformAlgorithms.clear();
        keyValueBuffer.clear();
        certificateParsed = false;
    }

    public void parseKeyInfo(
        ErrorListener errorListener,
        XmlWriter writer,
        String keyInfoElement,
        String path,
        CertificateBuilder certBuilder,
        boolean certificateRequired )
    {
        log("Parsing KeyInfo element:");
        log(keyInfoElement);

        writer.setBuildDom(true);
        writer.load(keyInfoElement);

        // PGPData is rejected with code 602 before any buffer is filled.
        if (writer.hasXPath(format("{0}{1}", path, "/KeyInfo/PGPData")))
            throw new CompressionException(602, "PGPData format is not supported.");

        readAttribute(writer, format("{0}{1}", path, "/KeyInfo"), "id", keyInfoId);
        readText(writer, format("{0}{1}", path, "/KeyInfo/KeyName"), keyNameValue);
        readAttribute(writer, format("{0}{1}", path, "/KeyInfo/RetrievalMethod"), "URI", retrievalUri);
        readAttribute(writer, format("{0}{1}", path, "/KeyInfo/RetrievalMethod"), "Type", retrievalType);
        readInnerXml(writer, format("{0}{1}", path, "/KeyInfo/X509Data"), x509Data);
        readInnerXml(writer, format("{0}{1}", path, "/KeyInfo/KeyValue"), keyValueData);

        // Wraps the inner XML back in its element. For example,
        // "<X509Certificate>…</X509Certificate>" becomes
        // "<X509Data><X509Certificate>…</X509Certificate></X509Data>".
        if (x509Data.length() > 0)
            x509Data.set(formatSingle("<X509Data>{0}</X509Data>", x509Data.getText()));

        // -1 means there is no Transforms element, so the loop below does not run.
        int nTransforms = -1;

        if (writer.hasXPath(format("{0}{1}", path, "/KeyInfo/RetrievalMethod/Transforms")))
        {
            writer.setXPath(format("{0}{1}", path, "/KeyInfo/RetrievalMethod/Transforms"));
            nTransforms = writer.getChildCount();
        }

        TextBuffer xpath = new TextBuffer();
        xpath.set(format("{0}{1}", path, "/KeyInfo/RetrievalMethod/Transforms"));
        // len marks the end of the base path. Each pass cuts the buffer back to it and appends a
        // 1-based child index, so the second transform is read from "<base>/[2]".
        int len = xpath.length();

        for (int i = 0; i < nTransforms; i++)
        {
            xpath.setLength(len);
            xpath.append(formatInt("/[{0}]", i + 1));
            writer.setXPath(xpath.getText());

            String algorithm = writer.getAttribute("Algorithm");
            TextBuffer algname = new TextBuffer();
            resolveAlgorithm(algorithm, algname);

            // Appends to existing content, so a second call without reset() adds to the previous
            // list.
            if (transformAlgorithms.length() > 0)
                transformAlgorithms.append(",");

            transformAlgorithms.append(algname.getText());
        }

        if (certBuilder != null)
        {
            if ((x509Data.length() > 0) || (keyValueData.length() > 0))
            {
                TextBuffer buf = new TextBuffer();

                // When both are present, X509Data wins and KeyValue is ignored.
                if (x509Data.length() > 0)
                {
                    buf.append(x509Data.getText());
                }
                else
                {
                    buf.append(keyValueData.getText());
                }

                try
                {
                    certBuilder.setStore(Base64Codec.toBytes(buf.getText()));
                    certBuilder.setStoreType(17);
                    certBuilder.setSubject("*");
                }

                catch(Exception ex)
                {
                    // Any exception from decoding or from the builder is reported as error 611
                    // when a listener is given, and the method returns with certificateParsed
                    // false.
                    if (errorListener != null)
                    {
                        errorListener.onError(611, "Failed to parse certificate: " + CompressionException.describe(ex));
                    }
                    certificateParsed = false;
                    return;
                }

                certificateParsed = true;
            }
            else
            {
                // If neither element is present and no certificate is required, certificateParsed
                // keeps its current value, which is false after reset(). With no certBuilder, none
                // of this runs.
                if (certificateRequired)
                {
                    if (errorListener != null)
                    {
                        errorListener.onError(611, "Failed to parse certificate: KeyInfo does not contain X509Data or KeyValue.");
                    }
                    certificateParsed = false;
                    return;
                }
            }
        }
    }
}
