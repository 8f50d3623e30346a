package tls2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Runs a configurable cipher engine over streams or in-memory buffers.
 *
 * <p>Fields can be read and set by name through {@link #handleField(Directive)}.
 * Keys and IVs are either supplied directly or derived, and data is processed
 * chunk by chunk through the engine's transform.
 *
 * <p><b>Threading:</b> Not thread-safe. Each instance keeps mutable state
 * (pending IV, buffers, streams) without synchronization.
 */
public class CipherStream extends ComponentBase {

    /**
     * Creates a new CipherStream with the given progress listener and configuration.
     *
     * <p>Sets default configuration values, creates the cipher engine,
     * clears all internal buffers and resets counters. The {@code listener}
     * parameter is stored only if it implements {@link StatusListener};
     * otherwise it is ignored.</p>
     *
     * @param listener a {@link StatusListener} to receive status and progress updates,
     *                 or another type if no listener is desired
     * @param config   the configuration passed to the superclass
     */
    public CipherStream(Object listener, Object config) {
        super(config);
        // A listener of any other type is ignored.
        if (listener instanceof StatusListener) {
            progressListener = (StatusListener) listener;
        }

        operation = 0;
        includeIv = false;
        authenticate = false;
        realtime = false;
        feedbackFlag = false;
        closeInputFlag = true;
        closeOutputFlag = true;
        keySize = 0;
        blockSize = 0;
        counterSize = 12;
        rounds = 20;
        bufferSize = 512;
        initialCounter = 0L;

        setKdfName(ErrorStrings.lookup(0, 3, 23));
        // The engine is created here for operation 0, the default set above.
        createEngine();    // Create the cipher engine based on the current operation
        resetCounter();

        // Initialize all buffers
        inputData.clear();
        outputData.clear();
        inputFile.clear();
        outputFile.clear();
        activeBlock.reset();
        workBlock.reset();
        keyBytes.clear();
        pendingIv.clear();
        currentIv.clear();
        lastKey.clear();
        passphrase.clear();
        saltBuffer.clear();
        headerBuffer.clear();
        tagBuffer.clear();
        headerHex.clear();
        tagHex.clear();

        // Reset streams
        closeStreams();

        // Reset sizes
        totalSize = 0L;
        processedSize = 0L;

        // Remaining defaults
        tagBits = 128;
        overwrite = false;
        hexText = false;
        blockMode = 0;
        headerType = 0;
        counterValue = 0L;
        macAlgorithm = 0;
        presetValue = 64;
        streamCipher = 0;
        // -1 marks iterations as unset, so configureEngine picks the default.
        iterations = -1;
        compressionLevel = 1;
        blockMode = 0;
    }

    // =====================================================================
    // State
    // =====================================================================

    public int currentOperation;          // Streaming state: 0 idle, 1 reading the IV, 2 encrypting, 3 decrypting.
    public int operation;                 // Selects the engine created by createEngine().
    public boolean includeIv;             // If true, the IV is written before the output on encryption and read from the input on decryption.
    public boolean authenticate;          // If true, the tag is appended on encryption and read from the end of the input on decryption.
    public boolean realtime;              // Selects the alternative engine when strict checks are off.
    public boolean feedbackFlag;          // With operation 11, use the block engine and set its counter.
    public boolean closeInputFlag;        // If true, close a caller-supplied input stream after use.
    public boolean closeOutputFlag;       // If true, close a caller-supplied output stream after use.
    public int keySize, blockSize, counterSize, rounds, bufferSize;
    public int tagBits, iterations, compressionLevel, macAlgorithm, presetValue;
    public int blockMode, streamCipher = 0;
    public long initialCounter, totalSize, processedSize;
    public long counterValue;
    public boolean overwrite;             // If true, an existing output file may be overwritten.
    public boolean hexText;               // If true, the encrypted side of the stream is hex text.
    public int headerType;

    public ByteBuffer pendingIv = new ByteBuffer();   // IV staged for the next engine setup
    public ByteBuffer currentIv = new ByteBuffer();   // IV in use by the engine
    public ByteBuffer keyBytes = new ByteBuffer();    // key bytes
    public ByteBuffer inputData = new ByteBuffer();
    public ByteBuffer outputData = new ByteBuffer();
    public ByteBuffer inputFile = new ByteBuffer();
    public ByteBuffer outputFile = new ByteBuffer();
    public ByteBuffer passphrase = new ByteBuffer();

    // Engine and streams
    public CipherInstance engine;         // Cipher engine
    public CipherState transform;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public ByteBlock activeBlock = new ByteBlock();
    public ByteBlock workBlock = new ByteBlock();

    // Headers
    public ByteBuffer headerBuffer = new ByteBuffer();
    public ByteBuffer tagBuffer = new ByteBuffer();

    // Hex forms and verification
    public ByteBuffer headerHex = new ByteBuffer();
    public ByteBuffer tagHex = new ByteBuffer();
    public ByteBuffer lastKey = new ByteBuffer();

    // Listeners
    public StatusListener progressListener = null;

    // Misc
    public boolean closeInput = false, closeOutput = false;

    // Key derivation
    public ByteBuffer kdfName = new ByteBuffer();

    // Salt
    public ByteBuffer saltBuffer = new ByteBuffer();

    // =====================================================================
    // Accessors and mutators
    // =====================================================================

    /**
     * Returns the engine's native value backing {@link #getBlockSize()}.
     *
     * @return the engine value in bits
     */
    public int getEngineBlockSize() {
        return CipherFactory.blockSizeOf(engine);
    }

    /** Sets the symmetric cipher mode. */
    public final void setEngineMode(int mode) {
        resetCounter();
        int algCode;
        switch (mode) {
            // Unknown modes pass -1 to the factory.
            default:
                algCode = -1;
                break;
            case 0:
                algCode = 2;
                break;
            case 1:
                algCode = 3;
                break;
            case 2:
                algCode = 1;
                break;
            case 3:
                algCode = 4;
                break;
            case 4:
                algCode = 5;
                break;
        }
        CipherFactory.setMode(engine, algCode);
    }

    /**
     * Configures the engine with all per-operation parameters before processing.
     *
     * @param encrypt true to set up for encryption, false for decryption
     */
    public final void configureEngine(boolean encrypt) {
        // Strict checks allow only operations 0 and 8, reject header types 2 and 4, and accept a
        // passphrase only with one of the listed derivation names.
        if (strictChecks) {
            if (operation != 0 && operation != 8) {
                throw new CryptoException(501, ErrorStrings.lookup(1237, 37, 0));
            }
            if (headerType == 4 || headerType == 2) {
                throw new CryptoException(501, ErrorStrings.lookup(1274, 53, 2));
            }
            if (passphrase.length() > 0 && !kdfName.equalsIgnoreCase(ErrorStrings.lookup(1327, 9, 114))
                    && !kdfName.equalsIgnoreCase(ErrorStrings.lookup(1336, 11, 65))
                    && !kdfName.equalsIgnoreCase(ErrorStrings.lookup(1347, 11, 4))
                    && !kdfName.equalsIgnoreCase(ErrorStrings.lookup(1358, 11, 43))
                    && !kdfName.equalsIgnoreCase(ErrorStrings.lookup(1369, 4, 115))) {
                ByteBuffer message = new ByteBuffer();
                message.appendFormat(ErrorStrings.lookup(1373, 116, 87), new Object[]{kdfName.asString()});
                message.append(ErrorStrings.lookup(1489, 6, 83));
                message.append(ErrorStrings.lookup(1495, 53, 117));
                throw new CryptoException(501, message.asString());
            }
        }
        if (operation == 7) {
            // For cipher type 0, keys over 2048 bits are refused with block modes 0, 3 and 4.
            if (streamCipher == 0 && getKeySize() > 2048) {
                if (blockMode == 0 || blockMode == 3 || blockMode == 4) {
                    throw new CryptoException(119, ErrorStrings.lookup(578, 20, 51));
                }
            }
            setPreset(presetValue);
            if (streamCipher == 1) {
                ((StreamEngine) engine).macSize = macAlgorithm;
            }
        } else if (operation == 12) {
            ((RoundEngine) engine).level = getCompressionLevel();
            try {
                ((RoundEngine) engine).setRounds(rounds);
            } catch (EngineException e) {
                throw new CryptoException(130, ErrorStrings.lookup(598, 42, 98));
            }
        }

        // Both flags are read before the engine is replaced, from the operation and header
        // settings alone.
        boolean authed = isAeadMode();
        boolean blockEngine = getEngineKind() != 2;
        // Block engines (kinds 0 and 1) replace the engine here. If creation fails, the previous
        // engine stays in place.
        if (blockEngine) {
            try {
                if (authed) {
                    if (!strictChecks && realtime) {
                        engine = CipherFactory.create(ErrorStrings.lookup(770, 7, 100), 3);
                        setPaddingBlock(256);
                    } else {
                        engine = CipherFactory.create(ErrorStrings.lookup(777, 7, 70));
                    }
                } else {
                    engine = CipherFactory.create(ErrorStrings.lookup(784, 17, 125));
                }
            } catch (EngineException e) {
                // the current engine is kept
            }
        } else if (operation == 0 && !strictChecks && realtime) {
            try {
                engine = CipherFactory.create(ErrorStrings.lookup(801, 3, 45), 3);
            } catch (EngineException e) {
                throw new CryptoException(101, e.getMessage());
            }
        }
        // Both calls also reset the streaming state.
        setEngineType(headerType);
        setEngineMode(blockMode);

        // Set block size or keysize first to make key size correct value if it is not
        // the default
        if (hasCustomBlock()) setPaddingBlock(blockSize);
        if (hasCustomKeySize()) setKeyBits(keySize);

        try {
            // Calculate key and IV sizes from current engine (correct after setPaddingBlock and setKeyBits)
            int keyLen = getBlockSize() / 8;
            int ivLength = getIvLength(getKeySize());

            // Derive key and IV in a single pass
            if (passphrase.length() > 0) {
                byte[] generatedKey = new byte[keyLen];
                byte[] derivedIv = new byte[ivLength];
                validateAlgorithm();

                // Normalize: remove dashes/underscores, uppercase
                ByteBuffer normalizedName = new ByteBuffer();
                normalizedName.set(kdfName.asString());
                normalizedName.replace("-", "");
                normalizedName.replace("_", "");
                // The root locale keeps uppercasing independent of the default locale, for example
                // a Turkish default.
                normalizedName.set(normalizedName.asString().toUpperCase(new Locale("")));

                // Use custom iterations if set, otherwise default based on normalized name
                int effectiveIterations = iterations == -1 ? 10 : iterations;
                if (iterations == -1 && normalizedName.indexOf(ErrorStrings.lookup(804, 4, 30)) >= 0)
                    effectiveIterations = 10000;

                // Decode hex salt if present
                ByteBuffer saltFinal = new ByteBuffer();
                // The salt is hex-decoded only when its first two characters are hex digits.
                // Otherwise no salt is assigned, and the derivation object keeps its own.
                if (saltBuffer.length() >= 2 && BlockCipherOps.isHexChar(saltBuffer.byteAt(0)) && BlockCipherOps.isHexChar(saltBuffer.byteAt(1))) {
                    saltFinal.setBytes(StringUtil.decode(8, saltBuffer.bytes()));
                }

                PasswordKeyDerivation keyDerivation = new PasswordKeyDerivation();
                if (saltFinal.length() > 0)
                    keyDerivation.salt = saltFinal.bytes();
                keyDerivation.algorithm = normalizedName.asString();
                keyDerivation.passphrase = passphrase.asString();
                // Key and IV come from one derivation. The derived IV replaces any IV staged with
                // setIvBytes.
                keyDerivation.deriveKeys(effectiveIterations, generatedKey, derivedIv, false);

                pendingIv.store(derivedIv, ivLength);
                keyBytes.store(generatedKey, keyLen);
            }

            // Check if IV is reused with same key
            if (authed && encrypt && currentIv.matches(pendingIv.bytes(), pendingIv.length()) && lastKey.matches(keyBytes.bytes(), keyBytes.length())) {
                throw new CryptoException(129, ErrorStrings.lookup(808, 39, 53));
            }

            // Set the key on the engine
            if (keyBytes.length() > 0) {
                CipherFactory.setKey(engine, keyBytes.bytes());
                currentIv.set(pendingIv);
            } else {
                throw new CryptoException(102, ErrorStrings.lookup(847, 17, 48));
            }

            // Generate a random IV when none is provided
            if (operation != 6 && headerType != 1 && headerType != 9 && (currentIv.length() <= 0)) {
                if (encrypt) BlockCipherOps.fillRandom(currentIv, ivLength);
                else{ throw new CryptoException(103, ErrorStrings.lookup(864, 21, 106)); }
            }

            // Set IV on the engine
            if (currentIv.length() > 0) {
                // The block engine reports a rejected IV through the return value, which becomes
                // error 123.
                if (blockEngine) {
                    if (!((AeadCipher) engine).setIvChecked(currentIv.bytes()))
                        throw new CryptoException(123, ErrorStrings.lookup(885, 52, 9));
                } else engine.setIv(currentIv.bytes());
            }

            // Set block size on the engine
            setEngineBlock();

            // Configure header, tag, and tag bits for the block engine
            if (blockEngine) {
                // A header given as hex overrides the header bytes and is decoded into
                // headerBuffer. The header is set on the block engine even when empty.
                if (headerHex.length() > 0) {
                    if (!BlockCipherOps.isHex(headerHex.asString())) {
                        throw new CryptoException(127, ErrorStrings.lookup(937, 39, 45));
                    }
                    headerBuffer.clear(); // Reset for reuse
                    BlockCipherOps.hexDecode(headerHex.asString(), headerBuffer);
                }
                ((AeadCipher) engine).setHeader(headerBuffer.bytes());

                if (encrypt) {
                    // Setting up for encryption
                    if (authed) {
                        lastKey.set(keyBytes.asString());
                    }
                } else {
                    // For decryption, a tag set in advance is used. Without one, and with the tag
                    // not in the stream, a positive tagBits is an error.
                    if (tagBuffer.length() > 0) {
                        ((AeadCipher) engine).expectedTag = tagBuffer.bytes();  //for decryption
                    } else if (!authenticate && tagBits > 0) {
                        throw new CryptoException(126, ErrorStrings.lookup(976, 26, 112));
                    }
                }

                // A negative tagBits leaves the engine's tag length as it is.
                if (tagBits >= 0) {
                    ((AeadCipher) engine).setTagBits(tagBits);
                }
            }

            // Set counter and create the transform
            if (!blockEngine) {
                if (operation == 11) {
                    ((ModeEngine) engine).counter = counterValue;
                }
                transform = encrypt ? engine.encryptor() : engine.decryptor();
                // Buffered mode also hands bufferSize and initialCounter to the transform.
                if (isBufferedMode()) {
                    BufferedCipherState state = (BufferedCipherState) transform;
                    state.bufferSize = bufferSize;
                    state.initialCounter = initialCounter;
                }
            } else {
                if (feedbackFlag) {
                    ((FeedbackEngine) engine).counter = counterValue;
                }
                transform = encrypt ? ((AeadCipher) engine).encryptor() : ((AeadCipher) engine).decryptor();
            }
        } catch (EngineException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Returns the effective key size in bits.
     *
     * <p>If a custom key size has been configured, returns it.
     * Otherwise, returns the engine's native key size property.</p>
     *
     * @return the key size in bits
     */
    public int getKeySize() {
        return (keySize == 0) ? getEngineKeySize() : keySize;
    }

    /** Returns true when header type 6 is used with operation 0. */
    public final boolean isAeadMode() {
        return headerType == 6 && operation == 0;
    }

    /** Returns true for operations 6, 11 and 12, which process all buffered data at once. */
    public final boolean isStreamOperation() {
        return operation == 6 || operation == 11 || operation == 12;
    }

    /**
     * Returns the compression level.
     *
     * @return the compression level
     */
    public int getCompressionLevel() {
        return compressionLevel;
    }

    /**
     * Returns the bytes written to the in-memory output.
     *
     * @return the output bytes
     */
    public byte[] getOutputData() {
        return outputData.bytes();
    }

    /**
     * Processes the entire input through decryption, writing to the output.
     */
    public void processStream() {
        processFile(false);
    }

    /** Sets the key size on the engine and resizes the IV buffers to match. */
    public final void setKeyBits(int keyLen) {
        try {
            engine.setKeySize(keyLen);
        } catch (EngineException e) {
            throw new CryptoException(107, ErrorStrings.lookup(1194, 43, 64));
        }

        // Calculate block size and IV for the new key size
        int bytecount = getIvLength(keyLen);
        // The IV buffers are resized to the IV length for the new key size.
        pendingIv.setLength(bytecount);
        currentIv.setLength(bytecount);
        engine.setBlockSize(keyLen);
    }

    /**
     * Processes the entire input through encryption, writing to the output.
     */
    public void processStreamEncrypt() {
        processFile(true);
    }

    /** Sets the block size for the padding engine. */
    public void setPaddingBlock(int blkSize) {
        engine.setPadding(blkSize);
    }

    // =====================================================================
    // Streams
    // =====================================================================

    /** Opens input and output streams; throws an error if not available. */
    public final void openStreams() {
        processedSize = 0L;
        totalSize = 0L;
        // An existing output file is refused unless overwrite is set. This is checked before any
        // stream is opened.
        if (outputStream == null && outputFile.length() > 0) {
            if (!overwrite && BlockCipherOps.fileExists(outputFile.asString())) {
                throw new CryptoException(111, ErrorStrings.lookup(640, 49, 72));
            }
        }

        boolean fromFile = false;
        closeOutput = false;
        closeInput = false;

        if (inputStream == null) {
            // Streams this method creates are always closed afterwards. Caller-supplied streams
            // are closed only if their flag says so.
            closeInput = true;
            if (inputFile.length() > 0) {
                try {
                    inputStream = new FileInputStream(inputFile.asString());
                    fromFile = true;
                } catch (FileNotFoundException e) {
                    throw new CryptoException(305, TextUtil.describe(e, new StringBuilder().append(ErrorStrings.lookup(689, 31, 12))));
                }
            } else {
                inputStream = new ByteArrayInputStream(inputData.bytes());
            }
        } else {
            closeInput = closeInputFlag;
        }

        // Get input size
        try {
            if (fromFile) {
                totalSize = BlockCipherOps.fileLength(inputFile.asString());
            } else {
                // For in-memory input, available() gives the full size. A failure leaves totalSize
                // at -1, and progress then reports -1.
                totalSize = inputStream.available();
            }
        } catch (Exception e) {
            totalSize = -1L;
        }

        if (outputStream == null) {
            closeOutput = true;
            if (outputFile.length() > 0) {
                try {
                    outputStream = new FileOutputStream(outputFile.asString());
                } catch (FileNotFoundException e) {
                    // The input opened above is closed before the error is raised.
                    closeStreams();
                    throw new CryptoException(306, TextUtil.describe(e, new StringBuilder().append(ErrorStrings.lookup(720, 31, 54))));
                }
            } else {
                outputStream = new ByteArrayOutputStream();
            }
        } else {
            closeOutput = closeOutputFlag;
        }
    }

    /**
     * Sets the cipher type and creates the matching engine.
     *
     * @param type the cipher type (0, 1 or 2); other values leave the engine unchanged
     */
    public void setCipherType(int type) {
        // The type is stored even when it is unknown and the engine is left as it is.
        streamCipher = type;
        try {
            CipherInstance engine = null;
            switch (type) {
                default:
                    return;
                case 0:
                    engine = CipherFactory.create(ErrorStrings.lookup(85, 5, 119));
                    break;
                case 1:
                    engine = CipherFactory.create(ErrorStrings.lookup(90, 4, 109));
                    break;
                case 2:
                    engine = CipherFactory.create(ErrorStrings.lookup(94, 3, 13));
                    break;
            }
            this.engine = engine;
        } catch (EngineException e) {
            throw new CryptoException(101, e.getMessage());
        }
    }

    /**
     * Sets the name used for key derivation.
     *
     * @param name the name of the key derivation function
     */
    public void setKdfName(String name) {
        kdfName.set(name);
    }

    /** Returns true when header type 9 is used with operation 0. */
    public final boolean isBufferedMode() {
        return headerType == 9 && operation == 0;
    }

    /**
     * Reads or sets a field by name.
     *
     * @param d the directive specifying the field name and, when setting, the value
     * @return the field value when reading, an empty string when setting
     */
    @Override
    public String handleField(Directive d) {
        String result = "";
        if (d.is(ErrorStrings.lookup(97, 31, 26))) {
            if (!d.reading) {
                closeInputFlag = d.getBoolean();
                return result;
            } else {
                result = "" + closeInputFlag;
            }
        } else if (d.is(ErrorStrings.lookup(128, 32, 13))) {
            if (!d.reading) {
                closeOutputFlag = d.getBoolean();
                return result;
            } else {
                result = "" + closeOutputFlag;
            }
        } else if (d.is(ErrorStrings.lookup(160, 9, 100)) && !isStreamOperation()) {
            if (!d.reading) {
                keySize = d.getInt();
                return result;
            } else {
                result = "" + getKeySize();
            }
        } else if (d.is(ErrorStrings.lookup(169, 7, 29))) {
            if (!d.reading) {
                blockSize = d.getInt();
                return result;
            } else {
                result = "" + getBlockSize();
            }
        } else if (d.is(ErrorStrings.lookup(176, 9, 91)) && operation != 6) {
            if (!d.reading) {
                includeIv = d.getBoolean();
                return result;
            } else {
                result = "" + includeIv;
            }
        } else if (d.is(ErrorStrings.lookup(185, 14, 62))) {
            if (!d.reading) {
                authenticate = d.getBoolean();
                return result;
            } else {
                result = "" + authenticate;
            }
        } else if (d.is(ErrorStrings.lookup(199, 9, 111))) {
            if (!d.reading) {
                setPreset(d.getInt());
                return result;
            } else {
                result = "" + presetValue;
            }
        } else if (d.is(ErrorStrings.lookup(208, 13, 3))) {
            if (!d.reading) {
                macAlgorithm = d.getInt();
                return result;
            } else {
                result = "" + macAlgorithm;
            }
        } else if (d.is(ErrorStrings.lookup(221, 20, 19))) {
            if (!d.reading) {
                setKdfName(d.value);
                return result;
            } else {
                result = "" + kdfName.asString();
            }
        } else if (d.is(ErrorStrings.lookup(241, 19, 119))) {
            if (!d.reading) {
                // The engine is recreated only when the strict setting actually changes.
                if (strictChecks != d.getBoolean()) {
                    super.handleField(d);
                    createEngine();
                }
                return result;
            } else {
                return super.handleField(d);
            }
        } else if (d.is(ErrorStrings.lookup(260, 10, 44))) {
            if (!d.reading) {
                headerType = d.getInt();
                return result;
            } else {
                result = "" + headerType;
            }
        } else if (d.is(ErrorStrings.lookup(270, 15, 35))) {
            if (!d.reading) {
                saltBuffer.set(d.value);
                return result;
            } else {
                result = "" + saltBuffer.asString();
            }
        } else if (d.is(ErrorStrings.lookup(285, 24, 103)) || d.is(ErrorStrings.lookup(309, 21, 59))) {
            if (!d.reading) {
                iterations = d.getInt();
                return result;
            } else {
                result = "" + iterations;
            }
        } else if (d.is(ErrorStrings.lookup(330, 18, 11))) {
            if (d.reading) {
                // The hex form is built from headerBuffer only on read, and only when no hex was
                // set.
                if (headerHex.length() <= 0 && headerBuffer.length() > 0) {
                    BlockCipherOps.hexEncode(headerBuffer.bytes(), headerBuffer.length(), headerHex);
                }
                return headerHex.asString();
            }
            headerHex.set(d.value);
            return result;
        } else if (d.is(ErrorStrings.lookup(348, 7, 87))) {
            if (!d.reading) {
                String hex = d.value;
                // Setting the tag replaces tagBuffer and clears tagHex, so the next read encodes
                // the new bytes.
                tagBuffer.clear();
                tagHex.clear();
                BlockCipherOps.hexDecode(hex, tagBuffer);
                return result;
            }
            if (tagHex.length() <= 0 && tagBuffer.length() > 0) {
                BlockCipherOps.hexEncode(tagBuffer.bytes(), tagBuffer.length(), tagHex);
            }
            return tagHex.asString();
        } else if (d.is(ErrorStrings.lookup(355, 13, 109))) {
            if (!d.reading) {
                tagBits = d.getInt();
                return result;
            } else {
                result = "" + tagBits;
            }
        } else if (d.is(ErrorStrings.lookup(368, 14, 123))) {
            if (!d.reading) {
                counterValue = d.getLong();
                return result;
            } else {
                result = "" + counterValue;
            }
        } else if (d.is(ErrorStrings.lookup(382, 8, 62))) {
            if (!d.reading) {
                counterSize = d.getInt();
                return result;
            } else {
                result = "" + counterSize;
            }
        } else if (d.is(ErrorStrings.lookup(390, 10, 78))) {
            if (!d.reading) {
                feedbackFlag = d.getBoolean();
                return result;
            } else {
                result = "" + feedbackFlag;
            }
        } else if (d.is(ErrorStrings.lookup(400, 16, 23))) {
            if (!d.reading) {
                compressionLevel = d.getInt();
                return result;
            } else {
                result = "" + getCompressionLevel();
            }
        } else if (d.is(ErrorStrings.lookup(416, 11, 99))) {
            if (!d.reading) {
                rounds = d.getInt();
                return result;
            } else {
                result = "" + rounds;
            }
        } else if (d.is(ErrorStrings.lookup(427, 14, 126))) {
            if (!d.reading) {
                realtime = d.getBoolean();
                return result;
            } else {
                result = "" + realtime;
            }
        } else if (d.is(ErrorStrings.lookup(441, 17, 72))) {
            if (!d.reading) {
                bufferSize = d.getInt();
                return result;
            } else {
                result = "" + bufferSize;
            }
        } else if (d.is(ErrorStrings.lookup(458, 15, 82))) {
            if (!d.reading) {
                initialCounter = d.getLong();
                return result;
            } else {
                result = "" + initialCounter;
            }
        } else {
            return super.handleField(d);
        }
        return result;
    }

    @Override
    public void onStatus(int code, String message) {
        if (progressListener != null) {
            progressListener.onStatus(code, message);
        }
    }

    /**
     * Adds processed bytes and forwards progress to the listener.
     *
     * @param processed the number of bytes just processed; ignored unless positive
     */
    public void updateProgress(long processed) {
        if (processed > 0) {
            processedSize += processed;
            int p = -1;
            if (totalSize > 0) {
                // The percentage is capped at 100. Example: 50 of 200 bytes gives 25.
                p = (int) (100 * processedSize / totalSize);
                p = p > 100 ? 100 : p;
            }

            if (progressListener != null) {
                progressListener.onProgress(processedSize, p);
            }
        }
    }

    /**
     * Sets the header bytes.
     *
     * @param input the header bytes
     */
    public void appendInput(byte[] input) {
        // This replaces the header bytes rather than adding to them. A hex header set through the
        // header field takes precedence during setup.
        headerBuffer.setBytes(input);
    }

    /**
     * Runs a chunk of data through the transform, setting up the engine on the first chunk.
     *
     * @param encrypt true to encrypt, false to decrypt
     * @param data    the input bytes
     * @param length  the number of bytes of {@code data} to use
     * @param last    true for the final chunk
     * @return the output produced for this chunk
     */
    public final byte[] processBlock(boolean encrypt, byte[] data, int length, boolean last) {
        byte[] input = data;
        int tagLength = tagBits / 8;
        boolean aead = isAeadMode();
        boolean streamOperation = isStreamOperation();
        boolean blockEngine = getEngineKind() != 2;
        activeBlock.reset();
        // Switching between encrypting and decrypting mid-stream drops the state to 0, so the
        // engine is set up again for the new direction.
        if ((currentOperation == 2 || currentOperation == 3) && currentOperation != (encrypt ? 2 : 3)) {
            currentOperation = 0;
        }
        if (!encrypt && currentOperation == 1) {
            currentOperation = 0;
        }
        // The chunk size is the key size in bytes, for example 32 for a 256-bit key. Header type 9
        // uses bufferSize instead.
        int chunkSize = getKeySize() / 8;
        if (headerType == 9) {
            chunkSize = bufferSize;
        }
        int ivLength = getIvLength(getKeySize());
        if (currentOperation == 0 || currentOperation == 1) {
            if (includeIv && !encrypt) {
                // Collect the IV from the start of the input
                if (currentOperation == 0) {
                    pendingIv.clear();
                    currentOperation = 1;
                }
                int taken;
                // Bytes go to pendingIv only until it reaches the IV length. If the chunk is
                // shorter than that, nothing is output yet.
                for (taken = 0; pendingIv.length() < ivLength && taken < length; taken++) {
                    pendingIv.append(data[taken]);
                }
                if (pendingIv.length() < ivLength) {
                    return ComponentBase.EMPTY_BYTES;
                }
                // The bytes after the IV become this chunk's input.
                length -= taken;
                input = new byte[length];
                System.arraycopy(data, taken, input, 0, length);
            }
            // The engine is configured only once per stream, and only after any leading IV is
            // complete, because configuration consumes pendingIv.
            configureEngine(encrypt);
            workBlock.reset();
            if (includeIv && encrypt) {
                // The IV goes in front of the first output, where a decrypting instance with
                // includeIv reads it back.
                activeBlock.prepend(currentIv.bytes(), currentIv.length());
            }
            currentOperation = encrypt ? 2 : 3;
        }
        workBlock.append(input, length);
        // Keep the last chunk (and any trailing tag) back for the final call
        int available;
        int processable;
        // The last whole chunk, plus the trailing tag when it is in the stream, is held back for
        // the final call. Example: with a 32-byte chunk, a 16-byte tag and 100 buffered bytes,
        // available is 84, 84 / 32 = 2, so (2 - 1) * 32 = 32 bytes are processed and 68 stay
        // buffered. Under two chunks, processable is zero or negative and nothing is processed.
        if (aead && !encrypt && authenticate) {
            available = workBlock.size() - tagLength;
            processable = (available / chunkSize - 1) * chunkSize;
        } else if (blockEngine && !encrypt && authenticate) {
            available = workBlock.size() - tagBits / 8;
            processable = (available / chunkSize - 1) * chunkSize;
        } else if (streamOperation || headerType == 8 && blockMode == 2) {
            processable = workBlock.size();
        } else {
            available = workBlock.size();
            processable = (available / chunkSize - 1) * chunkSize;
        }
        if (processable > 0) {
            try {
                byte[] out = new byte[processable];
                int written = transform.update(workBlock.bytes(), 0, processable, out, 0);
                activeBlock.append(out, written);
            } catch (Exception e) {
                throw new CryptoException(105, CryptoException.describeCause(e));
            }
            workBlock.discard(processable);
        }
        if (last) {
            int remaining = workBlock.size();
            if (blockEngine && !encrypt && authenticate) {
                // Final input shorter than the tag is rejected before the tag is taken.
                if (remaining < tagLength) {
                    throw new CryptoException(128, ErrorStrings.lookup(1002, 17, 61));
                }
                // Only the bytes before the tag go to doFinal.
                remaining -= tagLength;
                ((AeadCipherState) transform).setTag(workBlock.tail(remaining));
            }
            try {
                byte[] out = transform.doFinal(workBlock.bytes(), 0, remaining);
                activeBlock.append(out, out.length);
            } catch (Exception e) {
                int code = CryptoException.codeOf(e);
                // This engine code is reported with the same code, 128, used for input too short
                // to hold a tag.
                if (code == 2001) {
                    throw new CryptoException(128, ErrorStrings.lookup(1019, 20, 126));
                }
                throw new CryptoException(code, CryptoException.describeCause(e));
            }
            // The stream has ended, so the next chunk sets the engine up again with a new key and
            // IV state.
            resetCounter();
            // After encryption the tag is always kept in tagBuffer, even when it is not appended,
            // so it can be read back through the tag field. tagHex is cleared so that read
            // re-encodes the new tag.
            if (blockEngine && encrypt) {
                tagBuffer.clear();
                tagHex.clear();
                byte[] tag = ((AeadCipherState) transform).getTag();
                if (authenticate) {
                    activeBlock.append(tag);
                }
                tagBuffer.store(tag, tag.length);
            }
        }
        return activeBlock.bytes();
    }

    /**
     * Returns the IV length in bytes for the current operation.
     *
     * @param keySize the key size in bits
     * @return the IV length in bytes
     */
    public int getIvLength(int keySize) {
        // Examples: AEAD mode uses 12 bytes; operation 11 uses counterSize (12 by default);
        // operation 12 uses 8 at level 0 and 24 at level 1; otherwise a 128-bit key gives 16.
        int len;
        if (isAeadMode()) {
            len = 12;
        } else if (operation == 11) {
            len = counterSize;
        } else if (operation == 12) {
            if (compressionLevel == 0) return 8;
            len = compressionLevel == 1 ? 24 : keySize / 8;
        } else {
            len = keySize / 8;
        }
        return len;
    }

    /**
     * Sets the in-memory input bytes.
     *
     * @param data the input bytes
     */
    public void setInputData(byte[] data) {
        // New input forces setup again on the next chunk.
        resetCounter();
        inputData.setBytes(data);
    }

    /** Resets the streaming state so the engine is set up again on the next chunk. */
    public final void resetCounter() {
        currentOperation = 0;
    }

    /** Creates the cipher engine for the current operation. */
    public void createEngine() {
        try {
            CipherInstance created;
            switch (operation) {
                case 0:
                    created = CipherFactory.create(ErrorStrings.lookup(473, 3, 8));
                    break;
                case 1:
                    created = CipherFactory.create(ErrorStrings.lookup(501, 8, 115));
                    break;
                case 2:
                    created = CipherFactory.create(ErrorStrings.lookup(516, 5, 76));
                    break;
                case 3:
                    created = CipherFactory.create(ErrorStrings.lookup(476, 3, 41));
                    break;
                case 4:
                    created = CipherFactory.create(ErrorStrings.lookup(479, 4, 21));
                    break;
                case 5:
                    created = CipherFactory.create(ErrorStrings.lookup(483, 3, 22));
                    break;
                case 6:
                    created = CipherFactory.create(ErrorStrings.lookup(486, 3, 88));
                    break;
                case 7: {
                    // Operation 7 accepts only cipher types 0 to 2 and builds its engine through
                    // setCipherType.
                    if (streamCipher != 0 && streamCipher != 1 && streamCipher != 2) {
                        throw new CryptoException(101, ErrorStrings.lookup(521, 21, 60));
                    }
                    setCipherType(streamCipher);
                    return;
                }
                case 8:
                    created = CipherFactory.create(ErrorStrings.lookup(497, 4, 113));
                    break;
                case 9:
                    created = CipherFactory.create(ErrorStrings.lookup(509, 7, 112));
                    break;
                case 10:
                    created = CipherFactory.create(ErrorStrings.lookup(542, 8, 115));
                    break;
                case 11:
                    created = CipherFactory.create(ErrorStrings.lookup(489, 8, 118));
                    break;
                case 12:
                    created = CipherFactory.create(ErrorStrings.lookup(550, 7, 61));
                    break;
                default:
                    throw new CryptoException(101, ErrorStrings.lookup(557, 21, 103));
            }
            engine = created;
        } catch (EngineException e) {
            throw new CryptoException(101, e.getMessage());
        }
    }

    /** Returns 0 for the AEAD mode, 1 for operation 11 with the feedback flag, 2 otherwise. */
    public final int getEngineKind() {
        // Kinds 0 and 1 are block engines; blockEngine elsewhere means kind != 2.
        return isAeadMode() ? 0 : operation == 11 && feedbackFlag ? 1 : 2;
    }

    /**
     * Returns the configured value, or the engine's native value when none is set.
     *
     * @return the size in bits
     */
    public int getBlockSize() {
        return (blockSize == 0) ? getEngineBlockSize() : blockSize;
    }

    /** Returns whether a custom key size has been set. */
    public final boolean hasCustomKeySize() {
        // A key size equal to the engine's own is not treated as custom, so setKeyBits is skipped
        // for it.
        return (keySize > 0) && (keySize != getEngineKeySize());
    }

    /**
     * Checks the configured name before key derivation.
     *
     * @throws CryptoException if the name is not accepted
     */
    public final void validateAlgorithm() {
        ByteBuffer name = new ByteBuffer();
        name.set(kdfName.asString());
        name.set(name.asString().toLowerCase(new Locale("")));
        // A name is accepted if it starts with the first text and contains one of the six others,
        // or if it ends with one of the three suffixes.
        if ((name.indexOf(ErrorStrings.lookup(1111, 4, 25)) != 0 || name.indexOf(ErrorStrings.lookup(1115, 9, 0)) < 0
                && name.indexOf(ErrorStrings.lookup(1124, 4, 84)) < 0 && name.indexOf(ErrorStrings.lookup(1128, 3, 22)) < 0
                && name.indexOf(ErrorStrings.lookup(1131, 6, 25)) < 0 && name.indexOf(ErrorStrings.lookup(1137, 6, 53)) < 0
                && name.indexOf(ErrorStrings.lookup(1143, 6, 32)) < 0 && name.indexOf(ErrorStrings.lookup(1149, 6, 125)) < 0)
                && !name.endsWith(ErrorStrings.lookup(1155, 4, 43)) && !name.endsWith(ErrorStrings.lookup(1159, 3, 21))
                && !name.endsWith(ErrorStrings.lookup(1162, 3, 63))) {
            throw new CryptoException(101, ErrorStrings.lookup(1165, 29, 34));
        }
    }

    /**
     * Sets the preset value and applies it to the engine if applicable.
     *
     * @param value the preset value
     */
    public void setPreset(int value) {
        presetValue = value;
        // The preset reaches the engine only for cipher types 1 and 2. Other types only store the
        // value.
        if (streamCipher == 2) {
            ((CounterEngine) engine).preset = value;
        } else if (streamCipher == 1) {
            ((StreamEngine) engine).preset = value;
        }
    }

    /** Returns whether a custom block size has been set. */
    public final boolean hasCustomBlock() {
        return (blockSize > 0) && (blockSize != getEngineBlockSize());
    }

    /** Applies the header type to the engine; type 6 leaves it unchanged. */
    public final void setEngineType(int type) {
        resetCounter();
        int code;
        switch (type) {
            case 0:
                code = 1;
                break;
            case 1:
                code = 2;
                break;
            case 2:
            // Types 2 and 5 share a code, and so do types 3 and 7. Unknown types are an error.
            case 5:
                code = 3;
                break;
            case 3:
            case 7:
                code = 4;
                break;
            case 4:
                code = 5;
                break;
            case 6:
                return;
            case 8:
                code = 6;
                break;
            case 9:
                code = 7;
                break;
            default:
                throw new CryptoException(101, ErrorStrings.lookup(1092, 19, 11));
        }
        CipherFactory.setType(engine, code);
    }

    /**
     * Processes the whole input through the cipher and writes the result to the output.
     *
     * @param encrypt true to encrypt, false to decrypt
     */
    public final void processFile(boolean encrypt) {
        byte[] buffer = new byte[262144];
        ByteBuffer text = new ByteBuffer();
        openStreams();
        try {
            int read;
            do {
                read = inputStream.read(buffer);
                if (read > 0) {
                    // With hexText, encrypted output is hex-encoded and decryption input is
                    // hex-decoded before processing.
                    if (hexText) {
                        text.clear();
                        if (encrypt) {
                            byte[] out = processBlock(encrypt, buffer, read, false);
                            BlockCipherOps.hexEncode(out, out.length, text);
                            outputStream.write(text.bytes(), 0, text.length());
                        } else {
                            text.append(StringUtil.decode(8, buffer, 0, read));
                            outputStream.write(processBlock(encrypt, text.bytes(), text.length(), false));
                        }
                    } else {
                        outputStream.write(processBlock(encrypt, buffer, read, false));
                    }
                }
                updateProgress(read);
            } while (read > 0);
            // Decryption that never reached state 3, for empty input or an incomplete leading IV,
            // is an error, except for operation 6.
            if (read <= 0 && !encrypt && currentOperation != 3 && operation != 6) {
                throw new CryptoException(112, ErrorStrings.lookup(1039, 22, 84));
            }
            // This final call with no data flushes held-back bytes and adds the tag when
            // encrypting.
            byte[] tail = processBlock(encrypt, ComponentBase.EMPTY_BYTES, 0, true);
            if (hexText && encrypt) {
                text.clear();
                BlockCipherOps.hexEncode(tail, tail.length, text);
            } else {
                text.setBytes(tail);
            }
            outputStream.write(text.bytes(), 0, text.length());
        } catch (IOException e) {
            throw new CryptoException(104, ErrorStrings.lookup(1061, 31, 60) + CryptoException.describeCause(e));
        } finally {
            // Streams are closed even when processing throws, which also captures in-memory
            // output.
            closeStreams();
        }
    }

    /** Returns the engine's native key size in bits. */
    public final int getEngineKeySize() {
        return CipherFactory.keySizeOf(engine);
    }

    /** Closes the streams opened or marked for closing; keeps in-memory output bytes. */
    public final void closeStreams() {
        try {
            if (closeInput) {
                InputStream in = inputStream;
                if (in != null) {
                    in.close();
                    inputStream = null;
                }
            }
            if (closeOutput) {
                OutputStream out = outputStream;
                if (out != null) {
                    // In-memory output is copied to outputData before closing, which is what
                    // getOutputData returns.
                    if (out instanceof ByteArrayOutputStream) {
                        outputData.setBytes(((ByteArrayOutputStream) out).toByteArray());
                    }
                    outputStream.close();
                    outputStream = null;
                }
            }
        } catch (IOException e) {
            throw new CryptoException(304, ErrorStrings.lookup(751, 19, 78));
        }
    }

    /** Sets the engine block size required by header types 2, 3, 5 and 7. */
    public final void setEngineBlock() {
        int size;
        // Types 5 and 7 use size 8, and types 2 and 3 use the key size. Other types leave the
        // engine block size unchanged.
        if (headerType != 5 && headerType != 7) {
            if (headerType != 2 && headerType != 3) {
                return;
            }
            size = getKeySize();
        } else {
            size = 8;
        }
        setEngineBlockSize(size);
    }

    /**
     * Sets the IV bytes staged for the next engine setup.
     *
     * @param iv the IV bytes
     */
    public void setIvBytes(byte[] iv) {
        // A new IV forces setup again on the next chunk.
        resetCounter();
        pendingIv.setBytes(iv);
    }

    /**
     * Sets the block size on the engine.
     *
     * @param size the block size in bits
     */
    public void setEngineBlockSize(int size) {
        engine.setBlockSize(size);
    }
}
