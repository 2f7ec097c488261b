package LorbeRo;

/**
 * Decrypts input data. The filter methods onText and onEnd buffer the
 * input and decrypt it in blocks; decrypted data is passed on to the owner.
 */
class DecryptingFilter extends XmlTransformBase {
    /**
     * Receives each decrypted chunk through sendData.
     */
    private OutputTarget owner;
    
    // Name of algorithm
    private TextBuffer algorithmName = new TextBuffer();
    // Cipher for the selected algorithm
    private TripleValue desCipher;
    private AesCipher aesCipher;
    private TripleDesCipher tripleDesCipher;
    private int blockSize;
    
    private DataBuffer inputBuffer = new DataBuffer();
    private DataBuffer headerBuffer = new DataBuffer();
    // 0 means decrypting the header, 1 means decrypting the body.
    private int state;
    private TextBuffer result = new TextBuffer();
    
    public DecryptingFilter() {
        super(null, new Object());
    }

    /**
     * Prepares the decryption.
     * @param owner Receiver of the decrypted data.
     * @param key Key to use in the algorithm.
     * @param algorithm Name of algorithm.
     */
    public void init(
            OutputTarget owner,
            DataBuffer key,
            String algorithm) {
        // Clears headerBuffer and result, but inputBuffer is left as it is.
        this.owner = owner;
        setLogger(owner.getLogger());
        algorithmName.set(algorithm);

        headerBuffer.clear();

        result.clear();
        logInfo("Starting to decrypt data.");
        logInfo (format("Algorithm: {0}.", algorithm));
        
        state = 0;
        // Switch according to algorithm
        if (matches(algorithmName.get(), "AES128")
              || matches(algorithmName.get(), "AES192")
              || matches(algorithmName.get(), "AES256")) {
            aesCipher = new AesCipher(null, new Object());

            int aesKeyLength = 128; // Default is 128 bits, or 16 bytes
            if (matches(algorithmName.get(), "AES192")) {
                aesKeyLength = 192; // 24 bytes
            }
            if (matches(algorithmName.get(), "AES256")) {
                aesKeyLength = 256; // 32 bytes
            }
            aesCipher.setKeyLength(aesKeyLength);
            aesCipher.setKey(key.getBytes());
            blockSize = 16;
        }
        else if (matches(algorithmName.get(), "DES")) {
            desCipher = new TripleValue(null, new Object());
            desCipher.setKey(key.getBytes());
            blockSize = 8;
        }
        else {
            tripleDesCipher = new TripleDesCipher(null, new Object());
            tripleDesCipher.setKey(key.getBytes());
            blockSize = 8;
        }
    }
    
    @Override
    public void onText(String data) {
        // Text is buffered first, so partial groups wait for the next call.
        inputBuffer.append(data);
        processBuffer(false);
    }
    
    @Override
    public void onEnd() {
        processBuffer(true);
        logInfo("Decrypting finished.");
        logDebug(format("Decrypt result: {0}", result.get()));
    }
    
    private void processBuffer(boolean finishing) {
        // Only process groups of four; remainder is kept.
        int decryptBytes = (inputBuffer.length() / 4) * 4;
        
        DataBuffer toHandle = new DataBuffer();
        toHandle.append(inputBuffer.getBytes(), decryptBytes);
        toHandle.decode();
        // Remove block from inputBuffer
        removeLeading(inputBuffer, decryptBytes);
        
        switch (state) {
        // The first block is collected as the header
        case 0:
            // Takes the smaller of the decoded bytes and the space left in the header. With
            // blockSize 16, a 10-byte header and 20 decoded bytes, 6 are taken and 14 remain.
            int needBytes = (toHandle.length() > blockSize - headerBuffer.length())
                          ? blockSize - headerBuffer.length()
                          : toHandle.length();
            headerBuffer.append(toHandle.getBytes(), needBytes);
            // Remove these bytes from the toHandle block
            removeLeading(toHandle, needBytes);
            
            // If the header block is complete, pass to cipher.
            if (headerBuffer.length() == blockSize) {
                // The whole first block must reach the cipher as its header before any body data
                // is decrypted.
                updateCipher(headerBuffer.getBytes());
                // Switch to the decrypting the main blocks.
                state = 1;
            }
            else {
                // Wait for more characters
                break;
            }
            // Drop through to case 1, to handle remaining chars.
        case 1:
            // Note: decrypt even zero data to finish the cipher.
            finishCipher(toHandle.getBytes(), finishing);
            // While the header is incomplete nothing is decrypted, even when finishing.
            break;  
        }
    }
    
    private void updateCipher (byte[] data) {
        if (matches(algorithmName.get(), "AES128")
              || matches(algorithmName.get(), "AES192")
              || matches(algorithmName.get(), "AES256")) {
            aesCipher.processHeader(data);
        }
        else if (matches(algorithmName.get(), "DES")) {
            desCipher.processHeader(data);
        }
        else {
            tripleDesCipher.processHeader(data);
        }
    }
    
    /**
     * Must use the same algorithm dispatch as init and updateCipher.
     */
    private void finishCipher(byte[] data, boolean lastData) {
        byte[] result = null;
        if (matches(algorithmName.get(), "AES128")
              || matches(algorithmName.get(), "AES192")
              || matches(algorithmName.get(), "AES256")) {
            result = aesCipher.decrypt(data, lastData);
        }
        else if (matches(algorithmName.get(), "DES")) {
            result = desCipher.decrypt(data, lastData);
        }
        else {
            result = tripleDesCipher.decrypt(data, lastData);
        }
        
        // Zero-length results are not sent.
        if (result.length > 0) {
            appendResult(result);

            // Decrypted bytes are Base64-encoded before being sent to the owner.
            owner.sendData(
                0,
                Base64Codec.encode(result));
        }
    }
    
    private void appendResult(byte[] result) {
        // Only store the result at log level 3.
        if (getLogger() != null && getLogger().getLevel() == 3) {
            this.result.append(Base64Codec.encode(result));
        }
    }
}
