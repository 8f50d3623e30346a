package tls2;

import java.util.ArrayList;
import java.util.List;

/**
 * A DER element that holds a list of elements made by newElement.
 */
public abstract class DerCollection extends AlgorithmParams {
    public final List<AlgorithmParams> elements = new ArrayList<>();

    public abstract AlgorithmParams newElement();

    public abstract void encodeTo(DerWriter writer);

    @Override
    public void encode(DerWriter writer) {
        encodeTo(writer);
    }

    @Override
    public int decode(byte[] data, int offset) {
        // As used here, header gives the tag, the content start and the content length.
        int[] header = DerWriter.readHeader(data, offset);
        if (header[0] != tag) {
            throw new CryptoException(222, "Expected DER tag " + tag + " at " + offset);
        }
        // For example, content starting at 2 with length 10 ends at 12.
        int end = header[1] + header[2];
        // Cleared only after the tag matches, so a wrong tag leaves the old elements in place.
        elements.clear();
        for (int next = header[1]; next < end; ) {
            AlgorithmParams element = newElement();
            // Each decode must return an offset past its own start, or this loop never ends.
            next = element.decode(data, next);
            elements.add(element);
        }
        present = true;
        // The offset just past this collection, where the caller reads on.
        return end;
    }
}
