/*
 * Holds key material, input and output sources and settings for verifying a signature over some
 * input, with an engine holder doing the cryptographic work. Callers set values through
 * handleProperty, which stores keys through applyBuffer or decodeInto and fills the path, data and
 * signature buffers. verifySignature then loads a key with queueBlock and opens streams with
 * openStreams. It reads the input in 256 KiB chunks, either into a stream engine, into memory for
 * a direct verify, or through a digest into transformedInput, and finishes with the engine's
 * verify. closeStreams runs in a finally block, and the open flags decide which streams this
 * object closes. reportProgress and reportError forward events to the listener when one is
 * present.
 */
package tls2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Most state is in public mutable fields shared by all methods, so the order of calls matters:
 * keys and sources must be set before verifySignature or flushBlock.
 */
public class BufferedCodec extends CodecBase
{

  /**
   * Filled once in the static block and copied into workBuffer by the constructor.
   */
  public static final String          DEFAULT_MODE;
  public static final String          MODE_NAME_0;
  public static final String          MODE_NAME_1;
  public static final String          MODE_NAME_2;
  public static final String          MODE_NAME_10;
  public static final String          MODE_NAME_9;
  public static final String          MODE_NAME_8;
  public static final String          MODE_NAME_7;
  public static final String          MODE_NAME_3_5;
  public static final String          MODE_NAME_4_6;

  /**
   * Filled by applyBuffer, but only when the engine's finished key info has bytes; flushBlock
   * falls back to primaryBlock when this is empty.
   */
  public KeyHandle             pendingInputBuffer = new KeyHandle ();
  /**
   * The primary and secondary handles are always refilled by applyBuffer; queueBlock picks between
   * them and secondaryBlock.
   */
  public KeyHandle             pendingPrimaryBuffer = new KeyHandle ();
  public KeyHandle             pendingSecondaryBuffer = new KeyHandle ();
  /**
   * Must be non-empty for every verify path. It holds base64 text when useBase64 is set and raw
   * bytes otherwise.
   */
  public TextBuffer            signatureBuffer = new TextBuffer ();
  /**
   * Receives the digest of the input in verifySignature. When no input is configured, the content
   * from an earlier run is verified again.
   */
  public TextBuffer            transformedInput = new TextBuffer ();
  public TextBuffer            transformedOutputBuffer = new TextBuffer ();
  public TextBuffer            outputBytesBuffer = new TextBuffer ();
  public TextBuffer            workBuffer = new TextBuffer ();
  /**
   * Receives the bytes of an in-memory output stream when closeStreams closes it.
   */
  public TextBuffer            outputSink = new TextBuffer ();
  /**
   * When set and no outputStream is supplied, openStreams writes to this file path.
   */
  public TextBuffer            outputPathBuffer = new TextBuffer ();
  public ProgressListener      listener = null;
  /**
   * The open flags below mark streams this object must close itself; a supplied stream counts as
   * open only when the matching autoClose setting is true.
   */
  public InputStream           inputStream = null;
  public OutputStream          outputStream = null;
  public boolean               outputIsOpen = false;
  public TextBuffer            inputPathBuffer = new TextBuffer ();
  public TextBuffer            inputDataBuffer = new TextBuffer ();
  /**
   * Parsed blocks used by flushBlock and queueBlock in place of an empty pending handle.
   */
  public Asn1Node              primaryBlock = null;
  public Asn1Node              secondaryBlock = null;
  public boolean               inputIsOpen = false;
  public TextBuffer            headerBuffer = new TextBuffer ();
  public TextBuffer            trailerBuffer = new TextBuffer ();
  public TextBuffer            dictionaryBuffer = new TextBuffer ();
  public TextBuffer            commentBuffer = new TextBuffer ();
  public TextBuffer            extraBuffer = new TextBuffer ();
  public TextBuffer            resultBuffer = new TextBuffer ();
  public TextBuffer            nameBuffer = new TextBuffer ();
  public TextBuffer            pathBuffer = new TextBuffer ();
  public TextBuffer            linkBuffer = new TextBuffer ();
  public TextBuffer            symlinkBuffer = new TextBuffer ();
  public TextBuffer            attributeBuffer = new TextBuffer ();
  public TextBuffer            passwordBuffer = new TextBuffer ();
  public TextBuffer            mimeBuffer = new TextBuffer ();
  public TextBuffer            charsetBuffer = new TextBuffer ();

  // # settings
  // ##############################################################

  public int                   compressionLevel;
  /**
   * Default 256 from the constructor, readable and writable through handleProperty.
   */
  public int                   blockSize;
  public int                   windowBits;
  public boolean               autoCloseInput;
  public boolean               autoCloseOutput;

  public boolean               storeFlag;
  public EngineHolder          engine;

  public int                   inputMode;
  /**
   * Chooses the digest mechanism in verifySignature and the algorithm name in stream mode. The
   * constructor sets it to 2.
   */
  public int                   methodIndex;

  // # progress tracking
  // ##############################################################

  public long totalInputSize;
  public long bytesProcessed;
  /**
   * When true, signatureBuffer is treated as base64 text and the digest in transformedInput is
   * base64 encoded.
   */
  public boolean useBase64;
  /**
   * When true, openStreams skips the check that rejects an output path that already exists.
   */
  public boolean allowEmptyOutput;

  static
  {
    // some decoded entries are not kept
    StringDecoder.decode(0, 4, 48);
    // Each call takes an offset, a length and a third argument. The results not stored are
    // discarded.
    DEFAULT_MODE = StringDecoder.decode(4, 4, 20);
    MODE_NAME_0 = StringDecoder.decode(8, 9, 83);
    MODE_NAME_1 = StringDecoder.decode(17, 9, 28);
    MODE_NAME_2 = StringDecoder.decode(26, 9, 20);
    MODE_NAME_10 = StringDecoder.decode(35, 9, 97);
    MODE_NAME_9 = StringDecoder.decode(44, 9, 100);
    MODE_NAME_8 = StringDecoder.decode(53, 9, 55);
    MODE_NAME_7 = StringDecoder.decode(62, 9, 112);
    StringDecoder.decode(71, 7, 23);
    StringDecoder.decode(78, 5, 7);
    StringDecoder.decode(83, 6, 81);
    StringDecoder.decode(89, 4, 62);
    MODE_NAME_3_5 = StringDecoder.decode(93, 10, 119);
    MODE_NAME_4_6 = StringDecoder.decode(103, 8, 31);
  }

  /**
   * Both parameters are plain Objects; a listener that is not a ProgressListener leaves listener
   * null, so progress and errors go unreported.
   */
  public BufferedCodec
    (
    Object listener, // ProgressListener
    Object config
    )
  {
    super(config);

    if (listener instanceof ProgressListener)
      this.listener = (ProgressListener) listener;

    trailerBuffer.clear();
    headerBuffer.clear();
    dictionaryBuffer.clear();
    extraBuffer.clear();
    commentBuffer.clear();
    nameBuffer.clear();
    pathBuffer.clear();
    linkBuffer.clear();
    symlinkBuffer.clear();
    attributeBuffer.clear();
    passwordBuffer.clear();

    // apply defaults for various settings
    //////////////////////////////////////////////////////////////// ####
    {
      compressionLevel = 0;
      blockSize = 256;
      windowBits = 0;
      autoCloseInput = true;
      autoCloseOutput = true;

      storeFlag = false;

      // The engine must exist before setFlush runs, because setFlush calls engine.setFinal and
      // would fail on a null engine.
      Object codec =
        ResourceUtil.resolveEngine(StringDecoder.decode(111, 5, 24));


      engine = new EngineHolder(codec);
      // false enables the superclass state and marks the engine as not final.
      setFlush(false);
      engine.reset();
      pendingInputBuffer.reset();
      pendingPrimaryBuffer.reset();
      pendingSecondaryBuffer.reset();

      transformedInput.clear();
      signatureBuffer.clear();

      transformedOutputBuffer.clear();
      inputDataBuffer.clear();

      inputPathBuffer.clear();
      outputPathBuffer.clear();
      outputBytesBuffer.clear();
      engine.setStrict(false);
    }
    //////////////////////////////////////////////////////////////// ####


    closeStreams();

    workBuffer.setText(DEFAULT_MODE);

    // The input mode and method index defaults set here are changed only by direct field writes,
    // since handleProperty has no branch for them.
    inputMode = 1;
    methodIndex = 2;

    totalInputSize = 0;
    bytesProcessed = 0;
    useBase64 = false;
    allowEmptyOutput = false;

    return;
  }

  /**
   * Used by flushBlock and queueBlock when a parsed block stands in for an empty pending handle.
   */
  public static KeyInfo toKeyInfo
    (
    Asn1Node input
    )
  {
    try
    {
      // Any failure during conversion is reported as CryptoException code 121, and the cause is
      // dropped.
      return KeyCodec
          .toEcKeyData (input);

    } catch (final Exception e)
    {
      throw new CryptoException
        (
        121,
        StringDecoder.decode(575, 61, 74)
        );
    }
  }

  // ---------------------------------------------------------
  // Sets the superclass state to the inverse of the flag and
  // passes the flag on to the engine.
  public void setFlush
    (
    boolean isFinal
    )
  {
    // Called from the constructor, from the stream-mode switch and from the flush property, each
    // time with the inverse relation between superclass state and engine flag.
    setEnabled (!isFinal);
    engine.setFinal (isFinal);

    return;
  }

  public final void flushBlock
    (
    )
  {
    // The key source is primaryBlock when it is set and pendingInputBuffer is empty; otherwise it
    // is the pending input handle.
    boolean primaryIsSet = primaryBlock != null;

    if ((primaryIsSet == false) && pendingInputBuffer.isAbsent ())
    {
      // Fails with code 102 only when there is no primary block and the input handle reports
      // itself absent.
      throw new CryptoException
        (
        102,
        StringDecoder.decode(636, 17, 61)
        );
    }

    KeyInfo keyInfo = new KeyInfo ();
    int modeCode;

    if (primaryIsSet && pendingInputBuffer.isEmpty ())
    {
      keyInfo = toKeyInfo (primaryBlock);
      modeCode = keyInfo.type;
    } else
    {
      keyInfo.fillFrom (pendingInputBuffer.source, true);
      // The mode comes from the key's own type for a parsed block and from the handle's index
      // otherwise. It is set on the engine before the key is applied.
      modeCode = pendingInputBuffer.index();
    }

    setEngineMode (modeCode);

    try
    {
      engine.apply (keyInfo);
    } catch (
      final KeyLookupException e)
    {
      throw new CryptoException (e);
    }

    return;
  }

  // ---------------------------------------------------------
  // Releases the resources associated with the sources and
  // destinations for this transformer. A stream is closed and
  // set to *null* only when it is marked as open; in-memory
  // output is copied to the output sink before closing.
  public final void closeStreams
    (
    )
  {
    try
    {
      if (inputIsOpen)
      {
        InputStream stream = inputStream;
        if (stream != null)
        {
          stream.close ();
          // The field is cleared only after close succeeds; when close throws it keeps the old
          // stream.
          inputStream = null;
        }
      }

      if (outputIsOpen)
      {
        OutputStream stream = outputStream;
        if (stream != null)
        {
          // capture output from ByteArrayOutputStream before closing
          if (stream instanceof ByteArrayOutputStream)
            outputSink.writeBytes(((ByteArrayOutputStream) stream).toByteArray());
          // Closes the same object as stream; the sink copy above must come first, because the
          // bytes are read before the stream is released.
          outputStream.close ();
          outputStream = null;
        }
      }
    } catch (
      final IOException e)
    {
      // An IOException from either close becomes code 304. If the input close fails, the output
      // stream is left open.
      throw new CryptoException
        (
        304,
        StringDecoder.decode(943, 19, 88)
        );
    }

    return;
  }

  // ---------------------------------------------------------
  // Opens resources for input and/or output. Fallback
  // streams are used when sources/destinations were not
  // explicitely set.
  public final void openStreams
    (
    )
  {
    // The counters reset on each open, so progress covers only the current run.
    bytesProcessed = 0;
    totalInputSize = 0;

    // enforce overwrite policy
    if (outputStream == null && outputPathBuffer.length() > 0
        && !allowEmptyOutput
        && ResourceUtil.fileExists(outputPathBuffer.getText()))
    {
      throw new CryptoException
        (
        111,
        StringDecoder.decode(832, 49, 73)
        );
    }

    boolean usingFile = false;

    // Both flags start false; they become true for streams created here, or take the autoClose
    // setting for streams the caller supplied.
    outputIsOpen = false;
    inputIsOpen = false;

    if (inputStream == null)
    {
      inputIsOpen = true;

      // check if input should be drawn from path or memory
      if (inputPathBuffer.length() > 0)
      {
        try
        {
          inputStream =
            new FileInputStream
              (
              inputPathBuffer.getText ()
              );
          usingFile = true;

        } catch (final FileNotFoundException e)
        {
          throw new CryptoException
            (
            305,
            StringBuilderFactory.appendCause
              (
              e,
              new StringBuilder().append(StringDecoder.decode(881, 31, 83))
              )
            );
        }
      }
      else
      {
        // With no path, input comes from inputDataBuffer; an empty buffer gives a stream that is
        // at its end from the start.
        inputStream =
          new ByteArrayInputStream
            (
            inputDataBuffer.toBytes ()
            );
      }
    }
    else
    {
      inputIsOpen = autoCloseInput;
    }

    // determine input size for progress tracking
    try
    {
      // A file's length is taken from its path; other streams report available(), which may be an
      // estimate. Any exception leaves the size unknown (-1).
      totalInputSize = usingFile
        ? ResourceUtil.fileLength(inputPathBuffer.getText())
        : inputStream.available();
    }
    catch (final Exception e)
    {
      totalInputSize = -1; // unknown
    }

    if (outputStream == null)
    {
      outputIsOpen = true;

      // check if output should go to a path or to memory
      if (outputPathBuffer.length() > 0)
      {
        try
        {
          outputStream =
            new FileOutputStream
              (
              outputPathBuffer.getText ()
              );
        } catch (
          final FileNotFoundException e)
        {
          // Releases an input stream that was just opened before reporting that the output file
          // could not be created.
          closeStreams ();
          throw new CryptoException
            (
            306,
            StringBuilderFactory.appendCause
              (
              e,
              new StringBuilder().append(StringDecoder.decode(912, 31, 8))
              )
            );
        }
      } else
      {
        // In-memory output is kept until closeStreams copies it into outputSink.
        outputStream =
          new ByteArrayOutputStream ();
      }
    } else
    {
      outputIsOpen = autoCloseOutput;
    }

    return;
  }

  // ---------------------------------------------------------
  // Cryptographic keys passed as blocks of bytes are
  // processed using this method.
  public void applyBuffer
    (
    String keyData
    )
  {
    final TextBuffer buffer = StringBuilderFactory.wrap (keyData);

    // detect raw forms
    {
      // When the first two bytes pass isHeaderByte, the buffer is refilled with keyData decoded
      // from base64; otherwise the text bytes are used as they are.
      if ((buffer.length () >= 2)
          && ResourceUtil.isHeaderByte (buffer.byteAt (0))
          && ResourceUtil.isHeaderByte (buffer.byteAt (1)))
      {
        buffer.clear ();
        ResourceUtil.decodeBase64Into (keyData, buffer);
      }

      // The engine is reset before the key, decoded or raw, is loaded, so state left from an
      // earlier key cannot mix with the new one.
      engine.reset ();
      byte[] keyBytes = buffer.toBytes ();
      // prepare runs before the codec is cast and given the key, the same order used by every
      // other access to engine.codec.
      engine.prepare ();
      ((EcSignatureEngine) engine.codec).loadKey (keyBytes);
    }

    try
    {
      // The finished key info always refills the primary and secondary handles, with the false
      // flag, but it refills the input handle only when it carries at least one byte.
      KeyInfo keyInfo = engine.finish (true);

      if ((keyInfo.bytes != null) && (keyInfo.bytes.length > 0))
      {
        pendingInputBuffer.source.fillFrom (keyInfo, true);
      }

      pendingPrimaryBuffer.source.fillFrom (keyInfo, false);
      pendingSecondaryBuffer.source.fillFrom (keyInfo, false);
    }
    catch (final KeyLookupException e)
    {
      throw new CryptoException (e);
    }

    return;
  }

  // ---------------------------------------------------------
  // Processes requests using textual keys or values, handling
  // the known keys here and forwarding the rest to the
  // superclass.
  @Override
  public String handleProperty
    (
    Directive d
    )
  {
    // Each branch returns the current value as text for a query and stores the value otherwise,
    // and stores end at the final empty return. Branches guarded by !d.query are store-only, so a
    // query for those keys falls through to the superclass.
    if (d.is(StringDecoder.decode(116, 31, 21)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (autoCloseInput).toString ();
      }

      autoCloseInput = d.boolValue ();
    }
    else if (d.is(StringDecoder.decode(147, 32, 127)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (autoCloseOutput).toString ();
      }

      autoCloseOutput = d.boolValue ();
    }
    else if (d.query && d.is(StringDecoder.decode(179, 5, 18)))
    {
      StringBuilder sb = StringBuilderFactory.create ("");
      int currentMode = currentMode ();
      String modeLabel = "";
      {
        // Modes 3 and 5 share one label, as do 4 and 6. Any mode not listed returns an empty
        // string.
        if (currentMode == 0) modeLabel = MODE_NAME_0;
        else if (currentMode == 1) modeLabel = MODE_NAME_1;
        else if (currentMode == 2) modeLabel = MODE_NAME_2;
        else if (currentMode == 3 || currentMode == 5) modeLabel = MODE_NAME_3_5;
        else if (currentMode == 4 || currentMode == 6) modeLabel = MODE_NAME_4_6;
        else if (currentMode == 10) modeLabel = MODE_NAME_10;
        else if (currentMode == 9) modeLabel = MODE_NAME_9;
        else if (currentMode == 8) modeLabel = MODE_NAME_8;
        else if (currentMode == 7) modeLabel = MODE_NAME_7;
      }
      return sb.append (modeLabel).toString ();
    }
    else if (d.query &&
             d.is(StringDecoder.decode(184, 7, 63)))
    {
      StringBuilder sb = StringBuilderFactory.create ("");
      // The bit length is sizeOf times 8; for example a size of 32 gives 256. Mode 2 always
      // reports 521 instead.
      int bitLength = KeyInfo.sizeOf(currentMode ());

      final int pointBitLen = 521;
      return sb.append((currentMode () == 2)
          ? pointBitLen
          : bitLength * Byte.SIZE).toString();
    }
    else if (d.is(StringDecoder.decode(191, 13, 124)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (headerBuffer.getText ()).toString ();
      }

      headerBuffer.setText (d.value);
    }
    else if (d.is(StringDecoder.decode(204, 12, 81)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (trailerBuffer.getText ()).toString ();
      }

      trailerBuffer.setText (d.value);
    }
    else if (d.is(StringDecoder.decode(216, 8, 94)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (commentBuffer.getText ()).toString ();
      }

      commentBuffer.setText (d.value);
    }
    else if (d.is(StringDecoder.decode(224, 7, 123)))
    {
      if (d.query)
      {
        // A query returns dictionaryBuffer encoded as base64, while a store decodes its value with
        // decodeInto, which decodes base64 only when the first two bytes pass isHeaderByte.
        StringBuilder sb = StringBuilderFactory.create ("");
        TextBuffer buf = new TextBuffer ();
        ResourceUtil.encodeBase64
          (
            dictionaryBuffer.toBytes (),
            dictionaryBuffer.length (),
          buf
          );
        return sb.append(buf.getText()).toString();
      }

      decodeInto (d.value, dictionaryBuffer);
    }
    else if (d.is(StringDecoder.decode(231, 7, 71)) && !d.query)
    {
      decodeInto (d.value, extraBuffer);
    }
    else if (d.is(StringDecoder.decode(238, 7, 76)) && !d.query)
    {
      // This key writes the same dictionaryBuffer as the dictionary branch above.
      decodeInto (d.value, dictionaryBuffer);
    }
    else if (d.is(StringDecoder.decode(245, 11, 25)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (buildResult (true, false)).toString ();
      }

      // Both key branches store through applyBuffer and answer queries with buildResult, which
      // needs a key in the engine buffer or it throws.
      applyBuffer (d.value);
    }
    else if (d.is(StringDecoder.decode(256, 10, 126)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (buildResult (true, true)).toString ();
      }

      applyBuffer (d.value);
    }
    else if (d.is(StringDecoder.decode(266, 19, 104)))
    {
      if (d.query)
      {
        return super.handleProperty (d);
      }
      else if (CodecBase .streamMode
          != d.boolValue ())
      {
        super.handleProperty (d);
        // The new holder takes the place of the old engine, so any key loaded into it no longer
        // affects later calls.
        engine = new EngineHolder
          (
          ResourceUtil
          .resolveEngine (StringDecoder.decode(285, 5, 124)));
        setFlush (CodecBase.streamMode || flushMode == 0);
      }
    }
    else if (d.is(StringDecoder.decode(290, 17, 85)) && !d.query)
    {
      decodeInto (d.value, nameBuffer);
    }
    else if (d.is(StringDecoder.decode(307, 16, 56)) && !d.query)
    {
      decodeInto (d.value, pathBuffer);
    }
    else if (d.is(StringDecoder.decode(323, 16, 125)) && !d.query)
    {
      decodeInto (d.value, linkBuffer);
    }
    else if (d.is(StringDecoder.decode(339, 17, 91)) && !d.query)
    {
      decodeInto (d.value, symlinkBuffer);
    }
    else if (d.is(StringDecoder.decode(356, 18, 24)) && !d.query)
    {
      decodeInto (d.value, attributeBuffer);
    }
    else if (d.is(StringDecoder.decode(374, 19, 107)))
    {
      // The password is returned as stored, without encoding.
      if (d.query)
        return passwordBuffer.getText ();
      passwordBuffer.setText (d.value);
    }
    else if (d.is(StringDecoder.decode(393, 22, 40)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (flushMode).toString ();
      }
      else
      {
        // The engine is made final when the value is false, then the superclass records the
        // setting.
        setFlush (d.boolValue () == false);
        super.handleProperty (d);
      }
    }
    else if (d.is(StringDecoder.decode(415, 20, 92)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (compressionLevel).toString ();
      }
      else
      {
        compressionLevel = d.intValue ();
      }
    }
    else if (!d.query && d.is(StringDecoder.decode(435, 15, 93)))
    {
      decodeInto (d.value, mimeBuffer);
    }
    else if (!d.query && d.is(StringDecoder.decode(450, 16, 18)))
    {
      decodeInto (d.value, charsetBuffer);
    }
    else if (d.is(StringDecoder.decode(466, 19, 5)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (engine.isChecksum ()).toString ();
      }
      else
      {
        engine.setChecksum (d.boolValue ());
      }
    }
    else if (d.is(StringDecoder.decode(485, 17, 80)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (blockSize).toString ();
      }
      else
      {
        blockSize = d.intValue ();
      }
    }
    else if (d.is(StringDecoder.decode(502, 11, 10)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (windowBits).toString ();
      }
      else
      {
        windowBits = d.intValue ();
      }
    }
    else if ((!d.query) &&
             d.is(StringDecoder.decode(513, 12, 62)))
    {
      // Raw data is decoded like other values and assigned straight to the codec after prepare.
      TextBuffer buf = new TextBuffer ();
      decodeInto(d.value, buf);
      byte[] keyBytes = buf.toBytes();
      engine.prepare();
      ((EcSignatureEngine) engine.codec).rawData = keyBytes;
    }
    else if (d.is(StringDecoder.decode(525, 24, 0)))
    {
      if (d.query)
      {
        return StringBuilderFactory.create ("")
          .append (storeFlag).toString ();
      }
      else
      {
        storeFlag = d.boolValue ();
      }
    }
    else
    {
      // Unknown keys, and queries for store-only keys, are handled by the superclass.
      return super.handleProperty (d);
    }

    return "";
  }

  // ---------------------------------------------------------
  // Returns the engine output in text form; throws when the
  // first flag is unset or the engine buffer is empty.
  public String buildResult
    (
    boolean arg0,
    boolean arg1
    )
  {
    engine.prepare();
    EcSignatureEngine codec = (EcSignatureEngine) engine.codec;
    // A result is produced only when the first flag is set and the engine buffer holds the key.
    if ((arg0 == false) || codec.buffer.isEmpty ())
    {
      throw new CryptoException
        (
        702,
        StringHelper.decode(908, 16, 38)
        );

    }
    // The result is the engine buffer bytes followed by SPACE_TEXT, base64 encoded into
    // resultBuffer itself, so each call overwrites the previous result.
    resultBuffer.clear ();
    resultBuffer.writeBytes (codec.buffer.toByteArray ());
    resultBuffer.writeBytes (EcSignatureEngine.SPACE_TEXT);
    ResourceUtil.encodeBase64
      (
        resultBuffer.toBytes (),
        resultBuffer.length (),
      resultBuffer
      );

    return resultBuffer.getText ();
  }

  @Override
  public void reportError
    (
    int errCode, String message
    )
  {
    // With no listener, errors are dropped.
    if (listener != null)
    {
      listener.onError (errCode, message);
    }
  }

  public void reportProgress(long delta)
  {
    // Zero or negative deltas are ignored, so the final -1 or 0 from a read loop changes nothing.
    if (delta <= 0)
      return;

    bytesProcessed += delta;

    int percentage = -1;

    if (totalInputSize > 0)
    {
      // For example, 250 bytes processed of 1000 gives 25. The value is capped at 100 when more
      // bytes arrive than totalInputSize predicted.
      percentage =
          (int) ((bytesProcessed * 100) / totalInputSize);

      if (percentage > 100)
        percentage = 100;
    }

    if (listener != null)
    {
      listener.onProgress(bytesProcessed, percentage);
    }
  }

  // ---------------------------------------------------------
  // Used internally to parse and decode keys that might have
  // any of the supported encodings.
  public final void decodeInto
    (
    String data,
    TextBuffer destination
    )
  {
    // Applies the same two-byte test as applyBuffer: the text is kept as is unless both leading
    // bytes pass isHeaderByte, in which case it is replaced by its base64 decoding.
    destination.setText (data);

    if ((destination.length () >= 2)
        && ResourceUtil.isHeaderByte (destination.byteAt (0))
        && ResourceUtil.isHeaderByte (destination.byteAt (1)))
    {
      destination.clear ();
      ResourceUtil.decodeBase64Into (data, destination);
    }

    return;
  }

  public void setEngineMode
    (
    int mode // codec ID
    )
  {
    engine.setMode (mode);

    return;
  }

  public boolean isBusy
    (
    )
  {
    // verifySignature uses this to choose between the direct verify path and the prehash mechanism
    // names.
    return engine.isPending ();
  }

  // ---------------------------------------------------------
  // Reads the configured input and verifies it against the
  // signature held in signatureBuffer.
  public boolean verifySignature
    (
    )
  {
    if (CodecBase.streamMode)
    {
      // In stream mode the data goes straight to the stream engine without a digest step or
      // progress reports.
      StreamEngine streamHolder = (StreamEngine) engine.codec;
      String algorithm =
        ResourceUtil.nameForMode(methodIndex);

      // The chunk size is 256 KiB (262144 = 256 × 1024).
      byte[] chunk = new byte[262144];

      queueBlock(false);

      if (signatureBuffer.length() <= 0)
        throw new CryptoException(
          124,
          StringDecoder.decode(744, 28, 53));

      // At least one input source, whether path, in-memory data or a supplied stream, must be
      // present; otherwise the call throws code 113.
      if ((inputPathBuffer.length() <= 0) && (inputDataBuffer.length() <= 0)
          && (inputStream == null))
        throw new CryptoException(
          113,
          StringDecoder.decode(803, 29, 124));

      openStreams();

      try
      {
        streamHolder.open(algorithm, false, false, -1);

        int bytesRead;

        // Reading stops at the first call that returns 0 or -1.
        do
        {
          bytesRead = inputStream.read(chunk);

          if (bytesRead > 0)
          {
            streamHolder.write(chunk, 0, bytesRead);
          }
        } while (bytesRead > 0);

        // The signature is decoded from base64 text only when useBase64 is set.
        if (useBase64)
        {
          return streamHolder.finish(TextCodec.decode(signatureBuffer.getText()));
        }
        else
        {
          return streamHolder.finish(signatureBuffer.toBytes());
        }
      }
      catch (final KeyLookupException e)
      {
        throw new CryptoException(e);
      }
      catch (final IOException e)
      {
        throw new CryptoException(
          104,
          StringDecoder.decode(772, 31, 62) + CryptoException.describe(e));
      }
      finally
      {
        closeStreams();
      }
    }

    queueBlock (false);

    boolean allowPrehash = false;
    int mode = currentMode ();
    // Modes 3 and 4 with an idle engine verify the whole input directly, without a digest.
    if (((mode == 3) || (mode == 4))
        && !isBusy())
    {
      allowPrehash = true;
    }

    if (allowPrehash)
    {
      TextBuffer dataBuf = new TextBuffer ();
      TextBuffer signatureBuf = new TextBuffer ();

      // Queues the primary key again before the signature check.
      queueBlock (false);

      if (signatureBuffer.length() <= 0)
      {
        throw new CryptoException (
          124,
          StringDecoder.decode(1025, 32, 9));
      }

      if (useBase64)
      {
        ResourceUtil.decodeBase64Into (signatureBuffer.getText (), signatureBuf);
      }
      else
      {
        signatureBuf.appendRange (signatureBuffer.toBytes (), signatureBuffer.length ());
      }

      try
      {
        openStreams ();

        {
          // Reads the whole input into memory, so this path needs the complete data to fit there.
          ResourceUtil.readInto (inputStream, dataBuf);
          byte[] data = dataBuf.toBytes ();
          byte[] signature = signatureBuf.toBytes();
          engine.prepare();
          EcSignatureEngine codec = (EcSignatureEngine) engine.codec;
          return codec.verify(data, signature);
        }
      } catch (final KeyLookupException e)
      {
        throw new CryptoException (e);
      }
      finally
      {
        closeStreams ();
      }
    }

    // With no input configured, the digest kept from an earlier run is verified; if there is none,
    // the call throws code 113.
    if ((inputPathBuffer.length () <= 0) && (inputDataBuffer.length () <= 0)
        && (inputStream == null))
    {
      if (transformedInput.length () <= 0)
      {
        throw new CryptoException (
          113,
          StringDecoder.decode(702, 42, 1));

      }
    }
    else
    {
      // A new input replaces the digest of the one before.
      transformedInput.clear();

      String mechanism;

      int currentMode = currentMode ();
      // Modes 3 and 4 while the engine is busy use their own mechanism names and ignore
      // methodIndex.
      if ((currentMode == 3) && isBusy())
        mechanism =
            StringDecoder.decode(1130, 6, 8);
      else if ((currentMode == 4) && isBusy())
        mechanism =
            StringDecoder.decode(1136, 8, 72);
      else
      {
        switch (methodIndex)
        {
          case 0:
            mechanism =
                StringDecoder.decode(1144, 4, 32);
            break;
          case 1:
            mechanism =
                StringDecoder.decode(1148, 6, 77);
            break;
          case 2:
            mechanism =
                StringDecoder.decode(1154, 6, 38);
            break;
          case 3:
            mechanism =
                StringDecoder.decode(1160, 6, 50);
            break;
          case 4:
            mechanism =
                StringDecoder.decode(1166, 6, 57);
            break;
          case 5:
            mechanism =
                StringDecoder.decode(1172, 3, 56);
            break;
          case 6:
            mechanism =
                StringDecoder.decode(1175, 3, 16);
            break;
          case 7:
            mechanism =
                StringDecoder.decode(1178, 3, 31);
            break;
          case 8:
            mechanism =
                StringDecoder.decode(1181, 7, 46);
            break;
          case 9:
            mechanism =
                StringDecoder.decode(1188, 9, 60);
            break;
          // A methodIndex outside 0 to 9 yields an empty mechanism name, which is passed to
          // createDigest as it is.
          default:
            mechanism = "";
            break;
        }
      }

      // The input is digested chunk by chunk into transformedInput, and progress is reported after
      // each read.
      byte[] chunk = new byte[262144];

      openStreams();

      try
      {
        DigestHandle digest = DigestFactory.createDigest(mechanism);

        int readSize;

        // The loop ends when read returns 0 or -1. reportProgress ignores that last count.
        do
        {
          readSize = inputStream.read(chunk);

          if (readSize > 0)
          {
            ResourceUtil.transformInto(digest, chunk, readSize, false, transformedInput);
          }

          // advance the progress indicator
          reportProgress(readSize);
        } while (readSize > 0);

        // After the read loop ends, one last call with the final flag set flushes whatever the
        // digest still holds into transformedInput. Without it the tail of the output would be
        // lost.
        ResourceUtil.transformInto(digest, CodecBase.FLUSH_FINAL, 0, true,
            transformedInput);
      }
      catch (final IOException e)
      {
        // Read errors become code 104 and digest lookup errors code 106. The finally block closes
        // the streams in both cases.
        throw new CryptoException(
          104,
          StringDecoder.decode(962, 31, 21) + CryptoException.describe(e));
      }
      catch (final KeyLookupException e)
      {
        throw new CryptoException(106,
            CryptoException.describe(e));
      }
      finally
      {
        closeStreams();
      }

      // With base64 on, transformedInput is encoded in place after the streams close. It is
      // decoded again below as the signed data.
      if (useBase64)
      {
        ResourceUtil.encodeBase64 (this.transformedInput.toBytes (),
          this.transformedInput.length (), this.transformedInput);
      }
    }

    {

      // The signature check comes after the input has been digested, so a missing signature is
      // found only after the whole input has been read.
      TextBuffer dataBuf = new TextBuffer ();
      TextBuffer signatureBuf = new TextBuffer ();

      if (signatureBuffer.length() <= 0)
      {
        throw new CryptoException (
          124,
          StringDecoder.decode(993, 32, 45));
      }

      // With base64 on, both buffers hold text and are decoded into the byte buffers; the digest
      // comes back as the same bytes that were encoded above.
      if (useBase64)
      {
        ResourceUtil.decodeBase64Into (
          transformedInput.getText (), dataBuf);
        ResourceUtil.decodeBase64Into (
          signatureBuffer.getText (), signatureBuf);
      }
      else
      {
        dataBuf.appendRange (transformedInput.toBytes (),
          transformedInput.length ());
        signatureBuf.appendRange (signatureBuffer.toBytes (),
          signatureBuffer.length ());
      }

      try
      {
        byte[] data = dataBuf.toBytes ();
        byte[] signature = signatureBuf.toBytes ();
        // The engine verifies the digest bytes against the signature with the key queued at the
        // start.
        return engine.verify (data, signature);
      } catch (final KeyLookupException e)
      {
        throw new CryptoException (e);
      }
    }
  }

  // Operational helpers
  // ##############################################################


  public final void queueBlock
    (
    boolean secondary
    )
  {
    // For a non-secondary request, the key comes from secondaryBlock when it is set and the
    // primary handle is empty, and otherwise from the primary handle.
    boolean isSecondarySet = secondaryBlock != null;

    // A secondary request needs a non-empty secondary handle; a primary request needs a secondary
    // block or a non-empty primary handle. Each case fails with code 102.
    if (secondary && pendingSecondaryBuffer.isEmpty())
    {
      throw new CryptoException
        (
        102,
        StringDecoder.decode(653, 26, 58)
        );
    }

    if ((secondary == false)
        && (isSecondarySet == false)
        && pendingPrimaryBuffer.isEmpty())
    {
      throw new CryptoException
        (
        102,
        StringDecoder.decode(679, 23, 35)
        );
    }

    KeyInfo key = new KeyInfo ();
    KeyHandle buffer;
    int type;

    if (secondary)
    {
      key.fillFrom (pendingSecondaryBuffer.source, false);
      buffer = pendingSecondaryBuffer;
      type = buffer.index();
    }
    else if (isSecondarySet && pendingPrimaryBuffer.isEmpty())
    {
      key =
        toKeyInfo (secondaryBlock);
      type = key.type;
    }
    else
    {
      key.fillFrom (pendingPrimaryBuffer.source, false);
      buffer = pendingPrimaryBuffer;
      type = buffer.index();
    }

    // The mode is set before the key is applied, as in flushBlock.
    setEngineMode (type);

    try
    {
      engine.apply (key);

    } catch (
      final KeyLookupException e)
    {
      throw new CryptoException (e);
    }

    return;
  }

  // ---------------------------------------------------------
  // Querying the engine might return a value different to
  // that set by a user (or set by default).
  public int currentMode
    (
    )
  {
    // Reads the mode back from the engine rather than from any field of this class.
    return engine.getMode ();
  }
}
