package tls2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HtmlTokenizerTest {
    /** Records the events; consecutive text is joined, since where text is split may vary. */
    static class Recorder implements TokenHandler {
        final List<String> events = new ArrayList<>();

        void add(String event) {
            int last = events.size() - 1;
            if (event.startsWith("text:") && last >= 0 && events.get(last).startsWith("text:")) {
                // substring(5) drops the "text:" prefix of the joined event.
                events.set(last, events.get(last) + event.substring(5));
            } else {
                events.add(event);
            }
        }

        public void startElement(String ns, String local, String name, boolean selfClosing) { add("<" + name + (selfClosing ? "/" : "")); }
        public void endElement(String ns, String local, String name, boolean selfClosing) { add("</" + name); }
        public void characters(String text) { add("text:" + text); }
        public void ignorableWhitespace(String text) { add("ws:" + text.length()); }
        public void comment(String text) { add("comment:" + text); }
        public void processingInstruction(String content) { add("pi:" + content); }
        public void declaration(String text) { add("decl:" + text); }
        public void markedSection(String keyword, String text) { add("section:" + keyword + ":" + text); }
        public void resolveEntity(String name, String[] state) { add("entity:" + name); }
        public void startPrefixMapping(String prefix, String uri) { add("ns:" + prefix); }
        public void endPrefixMapping(String uri) { add("/ns"); }
        public void error(int code, String message) { add("error:" + code); }
    }

    /**
     * "</ b" is not an end tag and stays text. The newline and two spaces after <br/> are reported
     * as 3 characters of ignorable whitespace.
     */
    private static final String DOC = "<?xml version='1.0'?><!DOCTYPE html><html lang=\"en\"><body>"
            + "<!-- note --><p class=x>Fish &amp; chips</p><br/>\n  <p>a</ b</p></body></html>after";

    private static List<String> feed(String doc, int pieceSize) {
        Recorder recorder = new Recorder();
        HtmlTokenizer tokenizer = new HtmlTokenizer(recorder, null);
        // The last piece may be shorter; Math.min keeps it inside the string.
        for (int i = 0; i < doc.length(); i += pieceSize) {
            tokenizer.appendInput(doc.substring(i, Math.min(doc.length(), i + pieceSize)));
        }
        return recorder.events;
    }

    @Test
    public void aDocumentFedInPiecesGivesTheSameTokensAsFedWhole() {
        List<String> whole = feed(DOC, DOC.length());
        // Outside tree mode, an entity is reported and its text keeps the raw reference. A
        // self-closing tag also gives an end event. Text after </html> is still reported.
        assertEquals("[pi:xml version='1.0', decl:DOCTYPE html, <html, <body, comment: note , <p, text:Fish ,"
                + " entity:amp, text:&amp; chips, </p, <br/, </br, ws:3, <p, text:a</ b, </p, </body, </html, text:after]",
                whole.toString());
        // With pieces of one character, every token is cut at every possible point.
        assertEquals(whole, feed(DOC, 1));
        assertEquals(whole, feed(DOC, 7));
    }

    @Test
    public void theTreeIsBuiltAndFoundByPathWithReferencesDecoded() {
        HtmlTokenizer tokenizer = new HtmlTokenizer(null, null);
        tokenizer.setTreeMode(true);
        tokenizer.appendInput("<r><a><b>x &lt;&#x1F600;&#65;</b></a><c/></r>");
        assertEquals("x <\uD83D\uDE00A", tokenizer.findNode("/r/a/b").text);
        assertEquals("c", tokenizer.findNode("/r/c").name.localName);
        assertNull(tokenizer.findNode("/r/b"));
        assertNull(tokenizer.findNode("/x"));
        // The relative path "b" below is resolved from the node set here.
        tokenizer.navigateTo("/r/a");
        assertEquals("b", tokenizer.findNode("b").name.localName);
        // Unlike findNode, which gives null, navigating to a missing path throws code 207.
        assertEquals(207, assertThrows(CryptoException.class, () -> tokenizer.navigateTo("/r/z")).code);
    }

    @Test
    public void unquotedAttributeValuesKeepTheirTextAroundReferences() {
        HtmlTokenizer tokenizer = new HtmlTokenizer(null, null);
        tokenizer.setTreeMode(true);
        // "&amp" without a semicolon is still decoded. For example, "ab&amp;cd&lt;e" gives
        // "ab&cd<e" and "x&amp" gives "x&".
        tokenizer.appendInput("<r><a v=ab&amp;cd&lt;e w=x&amp y=&amp;z/></r>");
        StringBuilder values = new StringBuilder();
        for (Object attribute : tokenizer.findNode("/r/a").attributes) {
            values.append(((Attribute) attribute).name).append('=').append(((Attribute) attribute).value).append(' ');
        }
        assertEquals("v=ab&cd<e w=x& y=&z ", values.toString());
    }

    @Test
    public void aLenientCommentEndsOnceAtWhitespaceAfterItsDashes() {
        // In the first comment, the whitespace and '>' after "--" are consumed. In the second,
        // there is no '>', so the comment ends at the space and "c" is text.
        String doc = "<r><!-- a -- \n >x<!-- b -- c</r>";
        for (int pieceSize : new int[] {doc.length(), 1}) {
            Recorder recorder = new Recorder();
            HtmlTokenizer tokenizer = new HtmlTokenizer(recorder, null);
            tokenizer.lenientComment = true;
            for (int i = 0; i < doc.length(); i += pieceSize) {
                tokenizer.appendInput(doc.substring(i, Math.min(doc.length(), i + pieceSize)));
            }
            assertEquals("[<r, comment: a , text:x, comment: b , text:c, </r]", recorder.events.toString());
        }
    }

    @Test
    public void resetStartsTheNextDocumentWithNoOpenTags() {
        HtmlTokenizer tokenizer = new HtmlTokenizer(null, null);
        tokenizer.setTreeMode(true);
        tokenizer.appendInput("<r><a>");
        // r and a are still open because the first document was left unfinished.
        assertEquals(2, tokenizer.tagStack.size());
        tokenizer.reset();
        tokenizer.appendInput("<s></s>");
        // The tags left open before reset are not carried into the next document.
        assertEquals(0, tokenizer.tagStack.size());
        assertEquals("s", tokenizer.findNode("/s").name.localName);
    }

    @Test
    public void settingsAreReadAndSetByNameAndUnknownNamesRefused() {
        Recorder recorder = new Recorder();
        HtmlTokenizer tokenizer = new HtmlTokenizer(recorder, null);
        String noEntities = StringTable.decode(408, 17, 51);
        // A bare name reads the setting; "name=value" sets it and answers "".
        assertEquals("false", tokenizer.config(noEntities));
        assertEquals("", tokenizer.config(noEntities + "=true"));
        tokenizer.appendInput("a&amp;b<x>");
        // Once set, "&amp;" stays in the text and no entity event is sent.
        assertEquals("[text:a&amp;b, <x]", recorder.events.toString());
        assertEquals(101, assertThrows(CryptoException.class, () -> tokenizer.config("NoSuchSetting=1")).code);
    }
}
