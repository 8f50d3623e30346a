/*
 * Tokenizes HTML or XML text that arrives in chunks, using a character state machine over a
 * growing buffer, and reports tags, text, entities, comments, declarations, processing
 * instructions and marked sections to an optional TokenHandler. appendInput appends a chunk, drops
 * content already reported when keepText is false and shifts every buffer offset by the same
 * amount, then tokenize resumes in the saved state, so a token may span chunks. emitTag and
 * endElement report elements; in tree or namespace mode they also resolve qualified names through
 * a namespace scope stack and a tag stack, and in tree mode they link ElementNode children under
 * currentNode. findNode and navigateTo walk the built tree by slash separated paths, and
 * processDirective reads and changes the options.
 */
package tls2;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Incremental HTML/XML tokenizer. Input is added with {@link #appendInput(String)}
 * and reported to a {@link TokenHandler}; optionally an {@link ElementNode} tree is
 * built that can be navigated with slash separated paths.
 */
public class HtmlTokenizer
        extends ComponentBase {

    /**
     * Matches the pseudo attributes of a processing instruction.
     */
    public static Pattern ATTRIBUTE_PATTERN =
            new Pattern(StringTable.decode(0, 54, 127), 0);

    /** Name of the element whose content is read as raw text. */
    public static final String RAW_TEXT_TAG = StringTable.decode(54, 6, 92);

    /** Attribute name prefix of a namespace declaration. */
    public static final String NAMESPACE_DECL_PREFIX = StringTable.decode(60, 5, 72);

    /**
     * Prefix of the message for a mismatched end tag.
     */
    public static final String ERROR_PREFIX = StringTable.decode(65, 24, 70);

    /**
     * Lookup table for character bit flags: 1 = whitespace, 2 = name start
     * character, 4 = name character.
     * @see #charFlags
     */
    public static final byte[] CHAR_FLAGS = new byte [0x10000];

    /**
     * Bit in featureFlags read by allowsUndeclaredPrefix; parseElementName reports an undeclared
     * attribute prefix instead of throwing when it is set. featureFlags starts as 3, so this bit
     * and the next are both on by default.
     */
    private static final int ALLOW_UNDEFINED_PREFIXES = 0x00000001;
    /**
     * Bit in featureFlags read by allowsEmptyNamespace; parseAttributeName reports an unresolved
     * element prefix, including the empty one, instead of throwing when it is set.
     */
    private static final int ALLOW_EMPTY_NAMESPACE = 0x00000002;

    /** initialize character flags */
    static {
        //-- white space --//
        CHAR_FLAGS[' ']  = (byte) (CHAR_FLAGS[' '] | 1);
        // The table has one entry per char value, so charFlags[c] is in range for any char. Bits
        // are ORed in, so a char listed in several groups keeps every bit it was given; these
        // whitespace chars get bit 1 only and are never name chars.
        CHAR_FLAGS['\t'] = (byte) (CHAR_FLAGS['\t'] | 1);
        CHAR_FLAGS['\n'] = (byte) (CHAR_FLAGS['\n'] | 1);
        CHAR_FLAGS['\r'] = (byte) (CHAR_FLAGS['\r'] | 1);
        CHAR_FLAGS['\f'] = (byte) (CHAR_FLAGS['\f'] | 1);
        //-- names --//
        CHAR_FLAGS[':']  = (byte) (CHAR_FLAGS[':'] | 6);
        // 6 is 2 | 4: the char may start a name and also continue one.
        CHAR_FLAGS['_']  = (byte) (CHAR_FLAGS['_'] | 6);
        // ASCII letters may start and continue names.
        for (int i = 'A'; i <= 'Z'; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 'a'; i <= 'z'; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        //-- latin-1 --//
        for (int i = 0xC0; i <= 0xD6; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        // The gaps at 0xD7 and 0xF7 leave those two chars out of names.
        for (int i = 0xD8; i <= 0xF6; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 0xF8; i <= 0x2FF; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 0x0370; i <= 0x037D; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 0x037F; i <= 0x1FFF; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 0x200C; i <= 0x200D; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 0x2070; i <= 0x218F; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 0x2C00; i <= 0x2FEF; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 0x3001; i <= 0xD7FF; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 0xF900; i <= 0xFDCF; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        for (int i = 0xFDF0; i <= 0xFFFD; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 6);
        //-- other name characters --//
        CHAR_FLAGS['-']  = (byte) (CHAR_FLAGS['-'] | 4);
        // Bit 4 only: '-' and '.' may continue a name but not start one, so "<-x>" is read back as
        // text in state 2.
        CHAR_FLAGS['.']  = (byte) (CHAR_FLAGS['.'] | 4);
        CHAR_FLAGS[0xB7] = (byte) (CHAR_FLAGS[0xB7] | 4);
        // Digits get bit 4 only; the digit-names directive adds bit 2 on a private copy of the
        // table so digits may also start names.
        for (int i = '0'; i <= '9'; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 4);
        for (int i = 0x0300; i <= 0x036F; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 4);
        for (int i = 0x203F; i <= 0x2040; i++)
            CHAR_FLAGS[i] = (byte) (CHAR_FLAGS[i] | 4);
    }

    //start of pending text
    public int textStart;

    //end of pending text
    public int textEnd;

    // Last path passed to findNode
    public String currentPath;

    // Number of characters removed from the front of the buffer
    public int discardedChars;

    //start of the current name or value
    public int nameStart;

    //position of last markup element parsed
    public int lastMarkupStart;

    // Node found by the last findNode call
    public ElementNode matchedNode;

    //buffer position up to which content has been reported
    public int flushPos;

    //position of end of entity
    public int entityEnd;

    //end of the current name or value
    public int valueEnd;

    //position of start of entity
    public int entityStart;

    // position of end of current token
    public int tokenEnd;

    /**
     * Internal handle to the set of character bit flags.
     * @see #CHAR_FLAGS
     */
    public byte[] charFlags = CHAR_FLAGS;

    /**
     * Parse state of the tokenizer:
     * 0 = text
     * 1 = element name after '<'
     * 2 = first character after '<'
     * 3 = inside a start tag, before an attribute or '>'
     * 4 = attribute name
     * 5 = after an attribute name
     * 6 = after '=', before the value
     * 7 = unquoted attribute value
     * 8 = after a tag, skipping whitespace
     * 11 = single quoted attribute value
     * 12 = double quoted attribute value
     * 13 = end tag name
     * 14 = entity in text
     * 15 = entity in an unquoted value
     * 16 = entity in a single quoted value
     * 17 = entity in a double quoted value
     * 18 = rest of an end tag up to '>'
     * 19 = after "<!-"
     * 20 = comment text
     * 21 = processing instruction
     * 22 = after "<!"
     * 23 = declaration
     * 24 = marked section content
     * 25 = marked section keyword
     * 26 = single quoted text in a declaration
     * 27 = double quoted text in a declaration
     * 28 = bracketed text in a declaration
     * 29 = after an end tag name
     * 30 = '-' seen in a comment
     * 31 = "--" seen in a comment
     */
    public int state = 0;

    /**
     * Creates the strings for names sliced from the buffer.  Recreated in {@link #reset()}.
     */
    public SliceBuilder sliceBuilder = null;

    // Current element's tag name.
    public String currentTagName = null;

    // Current attribute's name.
    public String attributeName = null;

    // Input buffer.
    public StringBuilder buffer = null;

    /** if true, element and attribute names are resolved against namespace declarations */
    public boolean namespaceAware = false;

    /** if true, the contents of the document will be available as a DOM tree */
    public boolean buildTree      = false;

    /**
     * If true, the whole input is kept in the buffer; otherwise content that
     * has been reported is dropped from the buffer.
     */
    public boolean keepText = true;

    /** If true, a '<' that does not start markup is an error in strict mode. */
    public boolean strictEnd = true;

    /** If true, the tokenizer does not throw for recoverable errors. */
    public boolean lenientParse = false;

    /**
     * If true, comments may also end at "--" followed by whitespace.
     */
    public boolean lenientComment = false;

    /** names of the open elements in namespace-aware mode */
    public Vector openTags = null;

    /**
     * Namespace declarations recorded by finishAttribute and the namespace directive while
     * recordNamespaces is true; handed to each new ElementNode in emitTag, swapped for a node's
     * own list by navigateTo, and cleared in reset.
     */
    public Vector namespaces   = null;
    /**
     * When true, each declared Namespace is also added to namespaces; declaring on namespaceStack
     * does not depend on it.
     */
    public boolean recordNamespaces = true;
    /**
     * When true, navigateTo calls select() on the node it moves to.
     */
    public boolean rememberNodes    = true;
    /**
     * Attributes of the start tag being read; a new Vector replaces it at each '<' unless
     * retainAttributes is set, and emitTag passes it to the new ElementNode.
     */
    public Vector attributes   = null;
    /**
     * The first node created without a parent in tree mode; absolute paths and relative paths with
     * no current node start here.
     */
    public ElementNode rootNode    = null;
    /**
     * Innermost open node in tree mode: emitTag moves it down to the new node and endElement moves
     * it back to the parent, but leaves it on the root when the root closes.
     */
    public ElementNode currentNode = null;

    //extra bit options for dynamic parse modes
    public int featureFlags = 0x00000003;

    /**
     * When true, each newline in text reports the pending text through emitPending(3), keeping
     * trailing whitespace pending.
     */
    public boolean handleNewlines = true;

    // True after a raw-text element was opened: markup other than an end tag is read as text.
    public boolean inRawText = false;

    /**
     * Changes several rules: whitespace after a tag is kept as text unless a '<' follows,
     * emitPending mode 2 does not split off trailing whitespace, whitespace-only element content
     * becomes the node's text, and appendInput shifts an open node's contentStart.
     */
    public boolean relaxedMode = false;

    /**
     * Only read and written through processDirective in this class.
     */
    public boolean reportDoctype = false;

    //position in the buffer being processed
    public int position = 0;

    //internal buffer for entity resolution (while processing)
    public StringBuffer entityBuffer = new StringBuffer();

    // True if buffering entity parts in a parse state that needs the buffer.
    public boolean entityBuffering = false;

    /**
     * Receives every report; each call site checks for null, so with no handler the tokenizer
     * still advances its state and builds the tree.
     */
    public TokenHandler handler = null;

    /**
     * When true, tokenize ends each call with flush, so text read so far is reported without
     * waiting for a newline or '<'.
     */
    public boolean autoFlush = true;

    /**
     * Records the digit-names mode; the matching change to charFlags is made in processDirective
     * at the same time.
     */
    public boolean digitNamesAllowed = false;

    /**
     * When true, '&' in text and in quoted attribute values is kept as a literal char instead of
     * starting an entity.
     */
    public boolean noEntities = false;

    /**
     * When false and names are not resolved through namespaces, stripPrefix drops the prefix
     * before names are reported or stored.
     */
    public boolean keepQualifiedNames = true;

    /**
     * When true, decodeEntity does not offer the entity to handler.resolveEntity.
     */
    public boolean filterEntities = false;

    /**
     * When true, the attribute list is not renewed at each '<', finishAttribute adds no Attribute,
     * and processing instructions neither add nor clear attributes.
     */
    public boolean retainAttributes = false;

    // 1 decodes the predefined entities also when no tree is built
    public int contentType = 0;

    /**
     * Resolved names of open elements in namespace mode: openOrCloseElement pushes at a start tag
     * and pops when an end tag's qualified name matches the top; the namespace directive rebinds
     * unbound entries.
     */
    public Stack<QualifiedName> tagStack = new Stack<>();

    /** namespace declarations in scope */
    public NamespaceStack namespaceStack;

    /**
     * @param input receives the tokens if it is a {@link TokenHandler}
     * @param output passed to the base class
     */
    public HtmlTokenizer(final Object input,
                         final Object output) {
        // output goes to the base class untouched.
        super(output);
        // Any other input leaves handler null, and every report is then skipped.
        if (input instanceof TokenHandler) {
            handler = (TokenHandler)input;
        }
        // reset calls clear on these containers, so they have to exist before it runs.
        this.openTags = new Vector<>();
        this.namespaceStack = new NamespaceStack();
        this.attributes     = new Vector<>();
        this.namespaces     = new Vector<>();
        // reset sets all offsets and the state to zero and creates the buffer and sliceBuilder, so
        // a fresh instance and a reset one start alike.
        reset();
    }

    /**
     * Reports a self-closing element as started and ended.
     */
    public final void endSelfClosing() {
        // The start is reported first so that, in tree mode, the node exists and is current when
        // endElement closes it; with endTag true endElement takes the name from currentTagName
        // rather than from the buffer.
        emitTag(true);
        endElement(true);
    }

    /**
     * Reports the start of the current element and, when building a tree, adds its node.
     * @param endTag true if the element is self-closing
     */
    public final void emitTag(final boolean endTag) {
        // A match with RAW_TEXT_TAG, ignoring case, sets inRawText, after which state 1 reads
        // every start tag as text until endElement sees the same name.
        if (currentTagName.length() == 6
            && StringUtil.matchesIgnoreCase(RAW_TEXT_TAG, currentTagName)) {
                inRawText = true;
        }

        // Plain mode: names are not resolved, the namespace URI passed is empty, and no node is
        // built.
        if (!buildTree && !namespaceAware) {
            final String name      = keepQualifiedNames ? currentTagName : stripPrefix(currentTagName);
            final String original  = currentTagName;
            if (handler != null) {
                handler.startElement("", name, original, endTag);
            }
        }
        else {
            // In namespace mode the name is resolved and pushed on tagStack; the lookup can throw
            // when the prefix, even the empty one, has no declaration and empty namespaces are not
            // allowed.
            final QualifiedName attributeInfo;
            if (namespaceAware) {
                attributeInfo = openOrCloseElement(currentTagName, true);
            }
            else {
                attributeInfo = new QualifiedName(keepQualifiedNames ? currentTagName : stripPrefix(currentTagName));
            }
            final String namespace = attributeInfo.namespaceURI;
            final String name      = attributeInfo.localName;
            final String original  = currentTagName;
            if (handler != null) {
                handler.startElement(namespace, name, original, endTag);
            }

            if (buildTree) {
                // The new node gets currentNode as its parent, the start tag's '<' offset and the
                // offset just past its '>'; it then becomes currentNode.
                currentNode = new ElementNode(currentNode,
                                              attributeInfo,
                                              attributes,
                                              namespaces,
                                              lastMarkupStart,
                                              position
                                              );
                // A node with no parent becomes the root, so a second top-level element replaces
                // rootNode.
                final ElementNode parent = currentNode.parent;
                if (parent == null) {
                    rootNode = currentNode;
                }
                else {
                    parent.addChild(currentNode);
                }

                // A new node may now match a path that failed before, so the cached path is
                // cleared and the next findNode call searches again instead of returning the
                // cached null.
                if (matchedNode == null && currentPath != null && currentPath.length() > 0) {
                    currentPath = "";
                }
            }
        }

        // Everything up to the end of the tag counts as reported, so appendInput may drop it when
        // keepText is false.
        this.flushPos = tokenEnd;
    }

    /**
     * Get the current text contents of this node
     */
    public String getCurrentText() {
        // No current node, as before the first start tag or outside tree mode, gives an empty
        // string.
        if (currentNode == null)
            return "";
        return currentNode.text.toString();
    }

    /**
     * Extracts the local name from a qualified name.
     */
    public final String stripPrefix(String tagName) {
        // Only a colon after the first char splits the name: "svg:rect" gives "rect", "a:b:c"
        // gives "b:c", and ":x" stays ":x".
        int index = tagName.indexOf(':');
        if (index > 0) {
            index++;
            tagName = tagName.substring(index);
        }
        return tagName;
    }

    /**
     * Resets the state of this instance back to what it would be as soon as it is returned
     * from the constructor.  State flags are re-set, generic containers cleared, etc.
     */
    public final void reset() {
        // Every scalar offset returns to 0 and the state to text, so leftover partial tokens from
        // earlier input are forgotten.
        this.state            = 0;
        this.inRawText        = false;
        this.currentTagName   = "";
        this.attributeName    = "";
        this.position         = 0;
        this.lastMarkupStart  = 0;
        this.flushPos         = 0;
        this.tokenEnd         = 0;
        this.discardedChars   = 0;
        this.textStart        = 0;
        this.textEnd          = 0;
        this.nameStart        = 0;
        this.valueEnd         = 0;
        this.entityStart      = 0;
        this.entityEnd        = 0;
        this.entityBuffering  = false;
        this.openTags.clear();
        this.tagStack.clear();
        // The namespace stack is emptied in place: no scopes, no current level, depth 0.
        final NamespaceStack stack = this.namespaceStack;
        stack.scopes.clear();
        stack.current = null;
        stack.depth = 0;
        this.rootNode         = null;
        this.currentNode      = null;
        this.attributes.clear();
        this.namespaces.clear();
        // New buffer and slice builder, so strings sliced before the reset are not affected by new
        // input.
        this.sliceBuilder     = new SliceBuilder();
        this.buffer           = new StringBuilder();
        // Applies the default option string through setOptions, so options changed by directives
        // go back to their defaults.
        setOptions(StringTable.decode(425, 5, 74));
    }

    /**
     * Reports a marked section with its keyword and content.
     */
    public final void emitText() {
        // The keyword is the slice from nameStart to valueEnd: state 25 sets valueEnd to the
        // second '[' or to the ']' before '>'. For "<![CDATA[x]]>" the keyword is "CDATA" and the
        // content is "x".
        final String tagName = getCurrentName();
        final String text = textEnd > textStart
            ? getTextSpan()
            : "";

        // The handler gets the keyword trimmed, while the tree test below compares the untrimmed
        // keyword.
        final String original  = tagName.trim();
        if (handler != null) {
            handler.markedSection(original, text);
        }

        // Only a section whose keyword equals one fixed name adds its content to the current
        // node's text.
        if (buildTree && tagName.equals(StringTable.decode(950, 5, 83)) && currentNode != null) {
            currentNode.text =
                TextUtil.concat(new StringBuilder(), currentNode.text, text);
        }

        this.flushPos  = tokenEnd;
        // Text after the section starts at the current position.
        this.textStart = nameStart = position;
    }

    /**
     * Finds a node by a slash separated path, absolute if it starts with '/'.
     */
    public ElementNode findNode(String expression) {
        // Optimize if consecutive calls have the same path
        if (expression.equals(currentPath) && currentPath.startsWith("/")) {
            // Only absolute paths are served from the cache, since a relative result depends on
            // currentNode, which changes between calls.
            return matchedNode;
        }

        currentPath = expression;
        boolean absolute = false;
        // A leading slash makes the path absolute and is removed before splitting.
        if (expression.startsWith("/")) {
            expression = expression.substring(1);
            absolute = true;
        }
        ElementNode node;
        // A relative path with no current node is resolved from the root.
        if (absolute || currentNode == null) {
            node = rootNode;
        } else {
            node = currentNode;
        }
        // StringTokenizer skips empty segments, so "a//b" splits into "a" and "b".
        StringTokenizer tokens = new StringTokenizer(expression, "/");
        // With no segments, as for "/", or with no tree, the start node itself (possibly null) is
        // returned without a search.
        if (tokens.hasMoreTokens() && node != null) {
            node = node.find(tokens, absolute);
        }
        // The result, null included, is cached with the path for the next call.
        matchedNode = node;
        return node;
    }

    /**
     * True indicates parser will allow elements whose prefix has no
     * namespace declaration.
     */
    public boolean allowsEmptyNamespace() {
        return (featureFlags & ALLOW_EMPTY_NAMESPACE) != 0;
    }

    /**
     * The text between nameStart and valueEnd.
     */
    public String getCurrentName() {
        // Used for comment, declaration and namespace declaration text, and for marked section
        // keywords; returns whatever lies between the two offsets set by the state that ended.
        return StringUtil.slice(buffer, nameStart, valueEnd);
    }

    /**
     * Accepts new input to process, triggering parsing of that input.
     */
    public void appendInput(final String input) {
        // New input can change the tree, so the cached path is cleared and the next findNode
        // searches again.
        currentPath = "";

        // When keepText is false, text already reported (everything before flushPos) is removed
        // from the front of the buffer and every offset shifts down by the same amount.
        if (!keepText) {
            // In text state, pending text that began before flushPos must survive, so only the
            // chars before textStart go. Example: flushPos 10 and textStart 6 delete 6 chars,
            // flushPos becomes 6 and the shift below moves textStart to 0.
            if (state == 0 && textStart < flushPos) {
                buffer.delete(0, textStart);
                flushPos = textStart;
                discardedChars += flushPos;
            }
            else if (flushPos > 0) {
                final int end = flushPos < buffer.length() ? flushPos : buffer.length();
                buffer.delete(0, end);
                discardedChars += end;
            }
            // Offsets that pointed into the removed part clamp to 0 instead of going negative;
            // with flushPos 10, a position of 25 becomes 15.
            if (flushPos > 0) {
                nameStart = (nameStart < flushPos)
                    ? 0
                    : nameStart - flushPos;
                valueEnd = (valueEnd < flushPos)
                    ? 0
                    : valueEnd - flushPos;
                textStart = (textStart < flushPos)
                    ? 0
                    : textStart - flushPos;
                textEnd = (textEnd < flushPos)
                    ? 0
                    : textEnd - flushPos;
                tokenEnd = (tokenEnd < flushPos)
                    ? 0
                    : tokenEnd - flushPos;
                position = (position < flushPos)
                    ? 0
                    : position - flushPos;
                lastMarkupStart = (lastMarkupStart < flushPos)
                    ? 0
                    : lastMarkupStart - flushPos;
                entityStart = (entityStart < flushPos)
                    ? 0
                    : entityStart - flushPos;
                entityEnd = (entityEnd < flushPos)
                    ? 0
                    : entityEnd - flushPos;

                // In relaxed tree mode an element still open (contentEnd 0) keeps a valid
                // contentStart by shifting it too, but only when it lies at or after flushPos.
                if(relaxedMode && buildTree && (currentNode != null)
                   && (currentNode.contentEnd == 0)) {
                    if(currentNode.contentStart >= flushPos) {
                        currentNode.contentStart = currentNode.contentStart - flushPos;
                    }
                }

                // The front of the buffer now is the old flushPos.
                flushPos = 0;
            }
        }

        // Add the next chunk to the buffer:
        buffer.append(input);
        // A tokenize call that returns normally stops with position at its limit, the old end of
        // the buffer, so adding the input length gives the new end.
        final int limit = position + input.length();
        tokenize(limit);
    }

    /**
     * Splits a qualified name into prefix and local name and resolves the
     * namespace of the prefix, also of the empty one.
     */
    public final QualifiedName parseAttributeName(final String qualifiedName) {
        // Resolves element names in namespace mode via openOrCloseElement.
        final String name;
        final String namespacePref;
        // A colon after the first char splits off a prefix; otherwise the prefix is empty.
        int index = qualifiedName.indexOf(':');
        if(index > 0) {
            name = qualifiedName.substring(index+1);
            namespacePref = qualifiedName.substring(0, index);
        }
        else {
            name = qualifiedName;
            namespacePref = "";
        }

        String namespaceURI = "";

        // The empty prefix is also looked up, so an unprefixed element needs a default namespace
        // declaration unless ALLOW_EMPTY_NAMESPACE is set.
        final Namespace ns = namespaceStack.lookup(namespacePref);
        if (ns != null) {
            namespaceURI = ns.uri;
        }
        else {
            final String message = StringTable.decode(955, 46, 31);
            // Without the flag the lookup failure throws 202; with it the failure goes to
            // reportError and the URI stays empty. Example: "x:item" with x undeclared and default
            // flags gives prefix "x", local name "item" and URI "".
            if (!allowsEmptyNamespace()) {
                throw new CryptoException(202, message);
            }
            reportError(202, message);
        }
        return new QualifiedName(namespacePref, name, namespaceURI, qualifiedName);
    }

    /**
     * True indicates parser will run in a more lenient mode, not throwing
     * exceptions for recoverable errors.
     */
    public final boolean isLenientMode() {
        // Strict checks apply only when names are resolved through namespaces and lenientParse is
        // off.
        return !namespaceAware || lenientParse;
    }

    /**
     * Decodes the entity between entityStart and entityEnd.
     */
    public final String decodeEntity(final char c) {
        // The entity name runs from entityStart, just after '&', to entityEnd, the char that ended
        // it, exclusive. The predefined names are decoded only in tree mode or when contentType is
        // 1.
        final StringBuffer entity = new StringBuffer(16);
        if (buildTree || contentType == 1) {
            final StringBuilder buffer = this.buffer;
            final int entityStart = this.entityStart;
            final int entityEnd   = this.entityEnd;
            final int entityLen = entityEnd - entityStart;
            // Chars are compared in place, so no substring is made for the common names.
            if (entityLen == 2
                && buffer.charAt(entityStart) == 'l' && buffer.charAt(entityStart+1) == 't') {
                entity.append('<');
            }
            else if (entityLen == 2
                && buffer.charAt(entityStart) == 'g' && buffer.charAt(entityStart+1) == 't') {
                entity.append('>');
            }
            else if (entityLen == 3
                     && buffer.charAt(entityStart) == 'a'
                     && buffer.charAt(entityStart+1) == 'm'
                     && buffer.charAt(entityStart+2) == 'p') {
                //amp
                entity.append('&');
            }
            else if (entityLen == 4
                     && buffer.charAt(entityStart) == 'a'
                     && buffer.charAt(entityStart+1) == 'p'
                     && buffer.charAt(entityStart+2) == 'o'
                     && buffer.charAt(entityStart+3) == 's') {
                entity.append('\'');
            }
            else if (entityLen == 4
                     && buffer.charAt(entityStart) == 'q'
                     && buffer.charAt(entityStart+1) == 'u'
                     && buffer.charAt(entityStart+2) == 'o'
                     && buffer.charAt(entityStart+3) == 't') {
                entity.append('"');
            }
            else if (entityLen > 0 && buffer.charAt(entityStart) == '#') {
                // A parse failure or an invalid code point leaves entity empty, so the raw form is
                // rebuilt below.
                try {
                    final int digit;
                    digit = (buffer.charAt(entityStart + 1) == 'x')

                        // Allows hex codes such as &#xA9;
                        ? StringUtil.parseHex(StringUtil.slice(buffer, entityStart+2, entityEnd))
                        : Integer.parseInt(StringUtil.slice(buffer, entityStart+1, entityEnd));
                    entity.appendCodePoint(digit);
                }
                catch(Exception ex) {
                    // Numeric format exception, &#xxx; is still to be printed below.
                }
            }
        }
        // An unresolved entity is rebuilt as '&' plus its name, with ';' only when ';' ended it:
        // "&foo;" stays "&foo;", while "&foo " gives "&foo" and tokenize reads the space again as
        // text.
        if (entity.length() == 0) {
            final String entityName = sliceBuffer(entityStart, entityEnd);
            // In strict mode an invalid name throws 204; the message includes the char before
            // entityStart, the '&'.
            if (!isLenientMode() && StringUtil.isInvalidEntityName(entityName)) {
                throw new CryptoException(204,
                                          StringTable.decode(911, 20, 76)
                                          + buffer.charAt(entityStart-1)
                                          + StringTable.decode(931, 11, 107));
            }
            entity.append('&');
            entity.append(entityName);
            if (c == ';') {
                entity.append(c);
            }
        }
        // The handler may replace the text by writing into the one-element array; its value,
        // whatever it is, becomes the result.
        if (!filterEntities) {
            final String entityName = sliceBuffer(entityStart, entityEnd);
            if (handler != null) {
                String[] state = new String[] { entity.toString() };
                handler.resolveEntity(entityName, state);
                entity.setLength(0);
                entity.append(state[0]);
            }
        }
        return entity.toString();
    }

    /**
     * Offsets are positions in the current buffer, which start after any text discarded by
     * appendInput.
     */
    public String sliceBuffer(final int start, final int end) {
        return StringUtil.slice(buffer, start, end);
    }

    /**
     * Queries or sets an option of this tokenizer; unknown options go to the base class.
     */
    @Override
    public String processDirective(final Directive directive) {
        // Each known directive name is tested in turn; a query returns the current value as a
        // string, a set changes the option and returns an empty string, and unknown names go to
        // the base class.
        String retVal = "";
        if (directive.named(StringTable.decode(89, 26, 91))) {
            int value = this.featureFlags;
            if (directive.query) {
                return TextUtil.newBuilder("").append(allowsUndeclaredPrefix()).toString();
            }
            // Only the ALLOW_UNDEFINED_PREFIXES bit changes; the other bits of featureFlags keep
            // their values.
            if (directive.booleanValue()) {
                value |= ALLOW_UNDEFINED_PREFIXES;
            }
            else {
                value &= ~ALLOW_UNDEFINED_PREFIXES;
            }
            this.featureFlags = value;
            return retVal;
        }
        if (directive.named(StringTable.decode(115, 24, 0))) {
            int value = this.featureFlags;
            if (directive.query) {
                return TextUtil.newBuilder("").append(allowsEmptyNamespace()).toString();
            }
            // Only the ALLOW_EMPTY_NAMESPACE bit changes.
            if (directive.booleanValue()) {
                value |= ALLOW_EMPTY_NAMESPACE;
            }
            else {
                value &= ~ALLOW_EMPTY_NAMESPACE;
            }
            this.featureFlags = value;
            return retVal;
        }
        if (directive.named(StringTable.decode(139, 12, 29))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(keepText).toString();
            }
            keepText = directive.booleanValue();
            return retVal;
        }
        if (directive.named(StringTable.decode(151, 22, 14))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(filterEntities).toString();
            }
            filterEntities = directive.booleanValue();
            return retVal;
        }
        if (directive.named(StringTable.decode(173, 12, 58))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(lenientComment).toString();
            }
            lenientComment = directive.booleanValue();
            return retVal;
        }
        if (directive.named(StringTable.decode(185, 17, 116))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(rememberNodes).toString();
            }
            rememberNodes = directive.booleanValue();
            return retVal;
        }
        // Declares a namespace from a value "prefix:uri", split at the first colon: "p:urn:x"
        // gives prefix "p" and URI "urn:x". A value without a colon does nothing, and a query
        // returns an empty string.
        if (directive.named(StringTable.decode(202, 15, 38))) {
            if (directive.query) {
                return retVal;
            }
            final String s = directive.value;
            final int index = s.indexOf(":");

            if (index > -1) {
                final String namespacePref = s.substring(0, index);
                final String namespaceURI  = s.substring(index+1);

                final Namespace ns = new Namespace(namespaceURI, namespacePref);
                if (recordNamespaces) {
                    this.namespaces.add(ns);
                }

                // With elements open, the declaration only binds open elements that use this
                // prefix and have no URI yet, and the method returns without declaring it on
                // namespaceStack.
                final int tagDepth = tagStack.size();
                if (tagDepth > 0) {
                    // Bind the open elements that use this prefix without a namespace
                    for (int i = 0; i < tagDepth; i++) {
                        final QualifiedName q = tagStack.get(i);
                        if (q.prefix.equals(namespacePref) && q.namespaceURI.equals("")) {
                            q.namespaceURI = namespaceURI;
                        }
                    }
                    return retVal;
                }
                // With no element open, the prefix is declared on namespaceStack and later names
                // can resolve it.
                this.namespaceStack.declare(ns);
            }

            return retVal;
        }
        if (directive.named(StringTable.decode(217, 18, 10))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(relaxedMode).toString();
            }
            relaxedMode = directive.booleanValue();
            return retVal;
        }
        if (directive.named(StringTable.decode(235, 16, 124))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(reportDoctype).toString();
            }
            reportDoctype = directive.booleanValue();
            return retVal;
        }
        // Path test: "true" only when a tree exists and findNode finds a node; null, empty and "."
        // give "false". It also updates findNode's cached path and matchedNode.
        if (directive.named(StringTable.decode(251, 8, 117)) && !directive.query) {
            final String v = directive.value;
            boolean result = true;
            if (v == null || v.equals("") || v.equals(".")
                || rootNode == null || findNode(v) == null) {
                result = false;
            }
            return TextUtil.newBuilder("").append(result).toString();
        }
        if (directive.named(StringTable.decode(259, 21, 53))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(autoFlush).toString();
            }
            autoFlush = directive.booleanValue();
            return retVal;
        }
        if (directive.named(StringTable.decode(280, 17, 80))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(digitNamesAllowed).toString();
            }
            final boolean mode = directive.booleanValue();

            // Allowing digit names copies the shared static table first, so other instances keep
            // the default flags, then gives digits bit 2 so names may start with one.
            if (mode) {
                // Copy the shared table before changing it
                if (charFlags == CHAR_FLAGS) {
                    charFlags = new byte[CHAR_FLAGS.length];
                    System.arraycopy(CHAR_FLAGS, 0, charFlags, 0, CHAR_FLAGS.length);
                }
                for (int i = '0'; i <= '9'; i++) {
                    charFlags[i] |= 2;
                }
            }
            else {
                // Turning the mode off goes back to the shared table, dropping the copy.
                charFlags = CHAR_FLAGS;
            }

            digitNamesAllowed = mode;

            return retVal;
        }
        // Returns the current node's content from the buffer, only while keepText is set, because
        // otherwise those offsets may point at text already removed.
        if (directive.named(StringTable.decode(297, 9, 8)) && directive.query) {
            if (currentNode != null && keepText) {
                retVal = StringUtil.slice(buffer, currentNode.contentStart, currentNode.contentEnd);
            }
            return retVal;
        }
        if (directive.named(StringTable.decode(306, 7, 104)) && directive.query) {
            // The raw text of the last token, from the end of what was reported to tokenEnd.
            return buffer.substring(flushPos, tokenEnd);
        }
        if (directive.named(StringTable.decode(313, 23, 86))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(contentType).toString();
            }
            contentType = directive.intValue();
            return retVal;
        }
        if (directive.named(StringTable.decode(336, 20, 83)) && directive.query) {
            if (!keepText) {
                // When text is dropped, the discarded count turns the buffer offset of the last
                // '<' into an offset in the whole input: 500 chars discarded and lastMarkupStart
                // 12 give "512".
                return TextUtil.newBuilder("").append(discardedChars + lastMarkupStart).toString();
            }
            return TextUtil.newBuilder("").append(lastMarkupStart).toString();
        }
        if (directive.named(StringTable.decode(356, 20, 32))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(strictEnd).toString();
            }
            strictEnd = directive.booleanValue();
            return retVal;
        }
        if (directive.named(StringTable.decode(376, 23, 70))) {
            if (directive.query) {
                // This query answers with one of two fixed strings instead of appending the
                // boolean.
                return lenientParse
                    ? StringTable.decode(399, 4, 36)
                    : StringTable.decode(403, 5, 75);
            }
            lenientParse = directive.booleanValue();
            return retVal;
        }
        if (directive.named(StringTable.decode(408, 17, 51))) {
            if (directive.query) {
                return TextUtil.newBuilder("").append(noEntities).toString();
            }
            noEntities = directive.booleanValue();
            return retVal;
        }
        return super.processDirective(directive);
    }

    /**
     * Resolves the name of an opened element and pushes it, or matches the name
     * of a closed element against the innermost open one and pops it.
     */
    public final QualifiedName openOrCloseElement(final String tagName,
                                                  final boolean openTag) {
        // An opened element's name is resolved through parseAttributeName and pushed on tagStack.
        QualifiedName tagInfo;
        if (openTag) {
            tagInfo = parseAttributeName(tagName);
            tagStack.push(tagInfo);
        }
        else { // Close tag
            // Stack.peek throws EmptyStackException on an empty stack, which becomes error 201
            // with ERROR_PREFIX and the end tag's name.
            try {
                tagInfo = tagStack.peek();
            }
            catch (final Exception ex) {
                throw new CryptoException(201,
                                   TextUtil.concat(new StringBuilder(), ERROR_PREFIX, tagName));
            }
            // A match by qualified name pops the open element and reuses its resolved name; on a
            // mismatch the stack is kept and the name is resolved anew, and endElement then checks
            // the name against openTags.
            if (tagInfo.qualifiedName.equals(tagName)) {
                tagStack.pop();
            }
            else {
                tagInfo = parseAttributeName(tagName);
            }
        }
        return tagInfo;
    }

    /**
     * Passes a recoverable error to the handler.
     */
    @Override
    public void reportError(final int errorCode,
             final String message) {
        // Without a handler the error is dropped.
        if (handler != null) {
            handler.error(errorCode, message);
        }
    }

    /**
     * Releases the buffers and the tree held by this instance.
     */
    @Override
    public void release(final boolean recurse) {
        // Only scalar fields, tagStack and entityBuffer keep their values; reset and tokenize use
        // the containers nulled here, so the instance is not used again afterwards.
        this.openTags        = null;
        this.namespaceStack  = null;
        this.attributes      = null;
        this.namespaces      = null;
        this.sliceBuilder    = null;
        this.rootNode        = null;
        this.currentNode     = null;
        this.buffer          = null;
    }

    /**
     * Reports the pending text between textStart and textEnd.
     * @param mode 0 = as text, 1 = as ignorable whitespace, 2 = trailing
     *             whitespace as ignorable, 3 = text without trailing whitespace
     */
    public final void emitPending(final int mode) {
        // An empty span reports nothing; textStart moves to the current position except after a
        // tag in non-relaxed mode, where state 8 sets the span itself.
        if (textStart >= textEnd) {
            if (relaxedMode || this.state != 8) {
                this.textStart = this.position;
            }
            return;
        }

        String text;

        final StringBuilder buffer = this.buffer;
        switch(mode) {
        // Mode 0 reports the whole span as text and, in tree mode, appends it to the current
        // node's text.
        case 0: {
            text = getTextSpan();
            emitTextSegment(text);
            if (buildTree) {
                if(currentNode != null) {
                    currentNode.text =
                        TextUtil.concat(new StringBuilder(), currentNode.text, text);
                }
            }
        } break;

        // Mode 1 reports the span as ignorable whitespace; the node text is not changed.
        case 1: {
            text = getTextSpan();
            if (handler != null) {
                handler.ignorableWhitespace(text);
            }
        } break;

        // Mode 2 runs before a '<': trailing whitespace is split off and reported as ignorable, so
        // "abc  " gives "abc" as text and "  " as ignorable. In relaxed mode the whole span is
        // text.
        case 2: {
            int whiteEnd = textEnd;
            if (!relaxedMode) {
                // Strip off trailing white space starting from end of span.
                while (whiteEnd > textStart
                       && (charFlags[buffer.charAt(whiteEnd-1)] & 1) != 0) {
                    whiteEnd--;
                }
            }
            if(whiteEnd > textStart) {
                text = StringUtil.slice(buffer, textStart, whiteEnd);
                emitTextSegment(text);
                if (buildTree) {
                    if(currentNode != null) {
                        currentNode.text =
                            TextUtil.concat(new StringBuilder(), currentNode.text, text);
                    }
                }
            }
            if(whiteEnd < textEnd) {
                final String paddingText = StringUtil.slice(buffer, whiteEnd, textEnd);
                if (handler != null) {
                    handler.ignorableWhitespace(paddingText);
                }
            }
        } break;

        // Mode 3 serves newlines and flush: the text up to the last non-whitespace char is
        // reported and textStart moves to where the whitespace begins, so "ab \n" reports "ab" and
        // leaves " \n" pending. The early return skips the shared ending, so flushPos moves only
        // when text was reported.
        case 3: {
            // the trailing whitespace stays pending
            int end = textEnd;
            while (end > textStart && (charFlags[buffer.charAt(end-1)] & 1) != 0) {
                end--;
            }
            if(end > textStart) {
                text = StringUtil.slice(buffer, textStart, end);
                emitTextSegment(text);
                this.flushPos = this.tokenEnd;
                if (buildTree) {
                    if(currentNode != null) {
                        currentNode.text =
                            TextUtil.concat(new StringBuilder(), currentNode.text, text);
                    }
                }
            }
            this.textStart = end;
        } return;

        default:
            break;
        }
        // Modes 0 to 2 mark everything through tokenEnd as reported and empty the pending span.
        this.flushPos = this.tokenEnd;
        this.textStart = this.textEnd;
    }

    /**
     * The pending text between textStart and textEnd.
     */
    public String getTextSpan() {
        // An empty or inverted span gives an empty string instead of a slice.
        return textEnd <= textStart
            ? ""
            : StringUtil.slice(buffer, textStart, textEnd);
    }

    /**
     * Splits a qualified name into prefix and local name and resolves the
     * namespace of a non-empty prefix.
     */
    public final QualifiedName parseElementName(final String tagName) {
        // Resolves attribute names for finishAttribute.
        final int index = tagName.indexOf(':');
        final String namespacePref;
        final String flatTagName;
        if (index > 0) {
            namespacePref = tagName.substring(0, index);
            if (namespacePref.equals(StringTable.decode(1049, 3, 24))) {
                StringTable.decode(1052, 36, 111);
            }
            flatTagName = tagName.substring(index+1);
        }
        else {
            flatTagName = tagName;
            namespacePref = "";
        }

        String namespaceURI = "";

        // Only a non-empty prefix is looked up, so an unprefixed attribute gets an empty namespace
        // URI.
        if (namespacePref.length() != 0) {
            final Namespace ns = namespaceStack.lookup(namespacePref);
            if (ns != null) {
                namespaceURI = ns.uri;
            }
            else {
                final String message = StringTable.decode(1001, 48, 7);
                // An undeclared prefix throws 203 unless ALLOW_UNDEFINED_PREFIXES is set, in which
                // case it is reported and the URI stays empty; finishAttribute catches the throw
                // and keeps the raw name.
                if (!allowsUndeclaredPrefix()) {
                    throw new CryptoException(203, message);
                }
                reportError(203, message);
            }
        }
        return new QualifiedName(namespacePref, flatTagName, namespaceURI, tagName);
    }

    /**
     * Reports the comment between nameStart and valueEnd.
     */
    public final void emitComment() {
        // Pending text goes out first so the handler sees text and comment in document order.
        emitPending(0);
        // nameStart is just after "<!--" and valueEnd at the first '-' of the closing "--": for
        // "<!--hi-->" these are 4 and 6, giving "hi".
        final String t = getCurrentName();
        if (handler != null) {
            handler.comment(t);
        }

        // The comment counts as reported up to its end, so appendInput may drop it.
        flushPos = tokenEnd;
    }

    /**
     * Takes the incoming string and passes it along to the Handler.
     * @param text String to send to the handler object.
     */
    public void emitTextSegment(final String text) {
        if (handler != null) {
            handler.characters(text);
        }
    }

    /**
     * True indicates parser will allow attributes with namespace prefixes
     * that have not been declared.
     */
    public boolean allowsUndeclaredPrefix() {
        return (featureFlags & ALLOW_UNDEFINED_PREFIXES) != 0;
    }

    /**
     * Processes the buffered input up to the given position.
     * @param limit Stop processing once this position has been read.
     */
    public final void tokenize(final int limit) {
        // Each step reads the char at position and advances first, so position - 1 is the index of
        // c and position - 2 the char before it. Inner loops check the limit before reading on and
        // break out with the state unchanged, so the next call resumes in the same state; a state
        // that falls through into the next case passes the same c along.
        scan:
        while (position != limit) {
            char c = buffer.charAt(position);
            position++;

            switch(state) {
            // Whitespace after a tag is skipped until a non-whitespace char arrives, possibly in a
            // later call.
            case 8: {
                // skip whitespace after a tag
                while ((charFlags[c] & 1) != 0) {
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                // At '<', or in non-relaxed mode, the skipped whitespace ends just before c and is
                // reported as ignorable; in relaxed mode, before other text, it stays pending and
                // becomes part of that text.
                if (c == '<' || !relaxedMode) {
                    tokenEnd = position - 1;
                    textEnd = tokenEnd;
                    nameStart = tokenEnd;
                    emitPending(1);
                }
                state = 0;
            }
            // the current char is text: fall through
            case 0: {
                // Chars are added to the pending span from textStart; only a newline, '&' or '<'
                // stops the scan before the limit.
                while (true) {
                    // The newline belongs to the span, and emitPending(3) keeps the span's
                    // trailing whitespace, the newline included, pending.
                    if (c == '\n') {
                        if (handleNewlines) {
                            tokenEnd = textEnd = position;
                            emitPending(3);
                        }
                    }
                    else if (c == '&') {
                        // The text before '&' ends at the '&', and the entity name starts after
                        // it.
                        if (!noEntities) {
                            textEnd = position - 1;
                            entityStart = position;
                            state = 14;
                            continue scan;
                        }
                    }
                    else if (c == '<') {
                        // The pending text ends before '<'; emitPending(2) reports it and splits
                        // off trailing whitespace as ignorable. The tag name starts after '<'.
                        tokenEnd = textEnd = position - 1;
                        nameStart = position;
                        emitPending(2);
                        state = 2;
                        // A new Vector for each tag, so the list handed to the previous tag's node
                        // is not the one filled by this tag.
                        if (!retainAttributes) {
                            attributes = new Vector<>();
                        }
                        continue scan;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
            }

            // lastMarkupStart is the index of the '<', since c follows it.
            case 2: {
                lastMarkupStart = position - 2;
                // A '<' not followed by a name start char, '/', '?' or '!' is text: for "a < b"
                // the '<' becomes the start of the pending span and stepping position back reads
                // the space again in state 0.
                if ((charFlags[c] & 2) == 0 && c != '/' && c != '?' && c != '!') {
                    // not markup: back to text
                    textStart = lastMarkupStart;
                    state = 0;
                    position--;
                    // In strict mode with strictEnd set, such a '<' throws 204.
                    if (!isLenientMode() && strictEnd && buffer.charAt(position - 1) == '<') {
                        throw new CryptoException(204, StringTable.decode(1141, 32, 92));
                    }
                    continue scan;
                }
                // c is the first name char and is handled by state 1 below.
                state = 1;
            }
            // the current char starts the tag name: fall through
            case 1: {
                // Name chars (bit 4) extend the name; the first other char decides what the markup
                // is.
                while (state == 1) {
                    if ((charFlags[c] & 4) != 0) {
                        if (position == limit) {
                            break scan;
                        }
                        c = buffer.charAt(position);
                        position++;
                        continue;
                    }
                    tokenEnd = position;
                    // "<!" starts a comment, declaration or marked section; pending text is
                    // reported and nameStart is set just after the '!'.
                    if (c == '!') {
                        nameStart = position;
                        emitPending(0);
                        state = 22;
                        continue;
                    }
                    // "<?" starts a processing instruction whose content begins after the '?'.
                    if (c == '?') {
                        nameStart = position;
                        emitPending(0);
                        state = 21;
                        continue;
                    }
                    // Only a '/' right after '<' starts an end tag; a '/' after a name, as in
                    // "<br/>", ends the name and is handled in state 3.
                    if (c == '/' && buffer.charAt(position - 2) == '<') {
                        state = 13;
                        nameStart = position;
                        continue;
                    }
                    // Inside a raw-text element any start tag is text, from its '<' on. Stepping
                    // position back re-reads the char that ended the name in state 0.
                    if (inRawText) {
                        textStart = lastMarkupStart;
                        state = 0;
                        position--;
                        continue;
                    }
                    // The name ends before the char that stopped it: "<p class" gives "p".
                    valueEnd = position - 1;
                    final String tagName = currentTagName = sliceBuilder.slice(buffer, nameStart, valueEnd);
                    nameStart = position;
                    attributeName = "";
                    if (namespaceAware) {
                        final NamespaceStack stack = namespaceStack;
                        // Each start tag opens a namespace level. endElement lowers depth and
                        // drops the level again, so start and end calls must stay paired or the
                        // scope stack drifts.
                        stack.current = new ArrayList<>();
                        stack.scopes.add(stack.current);
                        stack.depth++;
                        // The qualified name is recorded so endElement can check that end tags
                        // close the innermost open element.
                        openTags.addElement(tagName);
                    }
                    // A '>' right after the name ends the start tag with no attributes, and text
                    // starts after it.
                    if (c == '>') {
                        textStart = position;
                        if (buffer.charAt(position - 2) == '/') {
                            endSelfClosing();
                        }
                        else {
                            emitTag(false);
                        }
                        state = 8;
                        continue;
                    }
                    // Whitespace or '/' after the name leads to the attributes.
                    state = 3;
                }
                continue scan;
            }

            // Whitespace and '/' are skipped, so for "<br/>" the '>' is reached with a '/' before
            // it and the element is reported as self-closing.
            case 3: {
                // inside a start tag, before an attribute or '>'
                while ((charFlags[c] & 1) != 0 || c == '/') {
                    textStart = position;
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                if (c == '>') {
                    tokenEnd = textStart = position;
                    if (buffer.charAt(position - 2) == '/') {
                        endSelfClosing();
                    }
                    else {
                        emitTag(false);
                    }
                    state = 8;
                    continue scan;
                }
                // In strict mode an attribute must begin with a name start char, else 204 is
                // thrown.
                if (!isLenientMode() && (charFlags[c] & 2) == 0) {
                    throw new CryptoException(204,
                                              StringTable.decode(1173, 18, 6)
                                              + c
                                              + StringTable.decode(1191, 27, 55));
                }
                // c is the first char of the attribute name.
                nameStart = position - 1;
                state = 4;
                continue scan;
            }

            // The name runs until whitespace, '>', '=' or '/'; in strict mode each of its chars
            // must be a name char.
            case 4: {
                // attribute name
                while (state == 4) {
                    final boolean whitespace = (charFlags[c] & 1) != 0;
                    final boolean tagEnd     = c == '>';
                    final boolean assign     = c == '=';

                    if (!whitespace && !tagEnd && !assign && c != '/') {
                        if (!isLenientMode() && (charFlags[c] & 4) == 0) {
                            throw new CryptoException(204,
                                                      StringTable.decode(1218, 18, 126)
                                                      + c
                                                      + StringTable.decode(1236, 27, 21));
                        }
                        if (position == limit) {
                            break scan;
                        }
                        c = buffer.charAt(position);
                        position++;
                        continue;
                    }
                    // The attribute name ends before the char that stopped it, and nameStart moves
                    // past that char.
                    valueEnd = position - 1;
                    attributeName = sliceBuilder.slice(buffer, nameStart, valueEnd);
                    nameStart = position;
                    // Whitespace may still be followed by '=', which state 5 looks for.
                    if (whitespace) {
                        state = 5;
                        continue;
                    }
                    if (assign) {
                        state = 6;
                        continue;
                    }
                    // attribute without a value
                    valueEnd = position - 1;
                    finishAttribute();
                    if (tagEnd) {
                        textStart = position;
                        if (buffer.charAt(position - 2) == '/') {
                            endSelfClosing();
                        }
                        else {
                            emitTag(false);
                        }
                        state = 8;
                        continue;
                    }
                    // A '/' also ends the name; state 5 reads what follows it.
                    state = 5;
                }
                continue scan;
            }

            case 5: {
                // after an attribute name
                while ((charFlags[c] & 1) != 0) {
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                // nameStart points at c, the first char after the whitespace.
                nameStart = position - 1;
                if (c == '=') {
                    state = 6;
                    continue scan;
                }
                if (c != '>') {
                    // the previous attribute has no value; c starts the next one
                    valueEnd = position - 1;
                    finishAttribute();
                    nameStart = position - 1;
                    state = 4;
                    continue scan;
                }
                // '>' after a valueless attribute completes it and ends the start tag.
                tokenEnd = position;
                valueEnd = position - 1;
                finishAttribute();
                if (buffer.charAt(position - 2) == '/') {
                    endSelfClosing();
                }
                else {
                    emitTag(false);
                }
                state = 8;
                continue scan;
            }

            case 6: {
                // after '=', before the value
                while ((charFlags[c] & 1) != 0) {
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                // A double quote starts a value that begins just after it.
                if (c == '"') {
                    state = 12;
                    nameStart = position;
                    continue scan;
                }
                // '>' right after '=' throws 204 in namespace mode; otherwise the attribute is
                // completed from the offsets it has and the tag ends.
                if (c == '>') {
                    if (namespaceAware) {
                        throw new CryptoException(204, StringTable.decode(1263, 19, 88));
                    }
                    tokenEnd = position;
                    valueEnd = tokenEnd - 1;
                    finishAttribute();
                    if (buffer.charAt(position - 2) == '/') {
                        endSelfClosing();
                    }
                    else {
                        emitTag(false);
                    }
                    state = 8;
                    continue scan;
                }
                if (c == '&') {
                    state = 15;
                    entityStart = position;
                    // An unquoted value that begins with an entity starts buffering here; state 7
                    // starts it for an entity after literal chars.
                    entityBuffering = true;
                    entityBuffer.setLength(0);
                    continue scan;
                }
                // A single quote starts a value that begins just after it.
                if (c == '\'') {
                    state = 11;
                    nameStart = position;
                    continue scan;
                }
                // Any other char is the first char of an unquoted value.
                nameStart = position - 1;
                state = 7;
                continue scan;
            }

            case 7: {
                // unquoted attribute value
                while (state == 7) {
                    // An unquoted value ends at whitespace or '>'.
                    final boolean tagEnd = c == '>';
                    if (c == '&') {
                        // The literal part before the '&' ends at valueEnd; state 15 adds it and
                        // the decoded entity to entityBuffer.
                        if (!entityBuffering) {
                            entityBuffering = true;
                            entityBuffer.setLength(0);
                        }
                        valueEnd = position - 1;
                        state = 15;
                        entityStart = position;
                        continue;
                    }
                    if ((charFlags[c] & 1) == 0 && !tagEnd) {
                        if (position == limit) {
                            break scan;
                        }
                        c = buffer.charAt(position);
                        position++;
                        continue;
                    }
                    valueEnd = position - 1;
                    // A '/' right before '>' belongs to the tag, not the value: for "<a href=x/>"
                    // the value is "x" and the element is self-closing.
                    final boolean selfClosing = buffer.charAt(position - 2) == '/';
                    // Strip off trailing '/' of a self-closing tag:
                    if (tagEnd && selfClosing) {
                        valueEnd = position - 2;
                    }
                    tokenEnd = position;
                    finishAttribute();
                    if (tagEnd) {
                        textStart = position;
                        if (selfClosing) {
                            endSelfClosing();
                        }
                        else {
                            emitTag(false);
                        }
                        state = 8;
                        continue;
                    }
                    // Whitespace after the value goes back to state 3 for the next attribute or
                    // the end of the tag.
                    state = 3;
                }
                continue scan;
            }

            case 11: {
                // single quoted attribute value
                while (state == 11) {
                    // Quoted values may hold whitespace and '>'; only the closing quote ends them,
                    // and '&' splits the value around an entity unless noEntities is set.
                    if (c == '&') {
                        if (!noEntities) {
                            if (!entityBuffering) {
                                entityBuffering = true;
                                entityBuffer.setLength(0);
                            }
                            valueEnd = position - 1;
                            entityStart = position;
                            state = 16;
                            continue;
                        }
                    }
                    else if (c == '\'') {
                        // valueEnd is the index of the closing quote, which is left out of the
                        // value.
                        valueEnd = position - 1;
                        finishAttribute();
                        state = 3;
                        continue;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            case 12: {
                // double quoted attribute value
                while (state == 12) {
                    // The closing double quote ends the value and is left out of it.
                    if (c == '"') {
                        valueEnd = position - 1;
                        finishAttribute();
                        state = 3;
                        continue;
                    }
                    // An entity splits the value: the literal part ends before '&', and state 17
                    // adds it and the decoded entity to entityBuffer.
                    if (c == '&' && !noEntities) {
                        if (!entityBuffering) {
                            entityBuffering = true;
                            entityBuffer.setLength(0);
                        }
                        valueEnd = position - 1;
                        entityStart = position;
                        state = 17;
                        continue;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            case 13: {
                // "</" not followed by a name is text
                if (buffer.charAt(position - 2) == '/' && (charFlags[c] & 2) == 0) {
                    textStart = lastMarkupStart;
                    state = 0;
                    position--;
                    continue scan;
                }
                // The end tag name runs over name chars from just after "</".
                while ((charFlags[c] & 4) != 0) {
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                // valueEnd stops before the char after the name, so "</div>" gives "div"; c then
                // falls through to state 29.
                state = 29;
                valueEnd = position - 1;
            }
            // the current char follows the end tag name: fall through
            case 29: {
                // Whitespace after the name keeps state 29 until a non-whitespace char, which ends
                // the element; '>' leads to state 8, any other char to state 18, which skips to
                // '>'.
                if ((charFlags[c] & 1) == 0) {
                    tokenEnd = position;
                    endElement(false);
                    state = c != '>' ? 18 : 8;
                }
                continue scan;
            }

            // A name char or '#' extends the entity; state 14 stays set across calls until the
            // entity ends.
            case 14: {
                // entity in text
                while (state == 14) {
                    // '#' is allowed so that numeric references like "&#169;" stay in one entity.
                    // Any char that is not a name char ends the entity, not only ';'.
                    if ((charFlags[c] & 4) == 0 && c != '#') {
                        // entityEnd is the index of the terminating char, left out of the name,
                        // and pending text before the '&' is reported first so the order is kept.
                        tokenEnd = position;
                        entityEnd = tokenEnd - 1;
                        emitPending(0);
                        final String entity = decodeEntity(c);
                        // Once the entity text is reported, the pending span starts after the
                        // terminator.
                        textEnd = position;
                        if (entity.length() > 0) {
                            if (handler != null) {
                                handler.characters(entity);
                            }
                            if (buildTree && currentNode != null) {
                                currentNode.text =
                                    TextUtil.concat(new StringBuilder(), currentNode.text, entity);
                            }
                            // The entity counts as reported up to tokenEnd.
                            this.flushPos  = tokenEnd;
                            this.textStart = textEnd;
                        }
                        state = 0;
                        // For "&copy b" the space ended the entity: textStart and position step
                        // back one so the space is read again in text state and starts the next
                        // span.
                        if (c != ';') {
                            // the char after the entity is read again as text
                            textStart--;
                            position--;
                            continue scan;
                        }
                        // After ';' the loop ends with state 0 and the next char is read normally.
                        continue;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            case 15: {
                // entity in an unquoted value
                while (state == 15) {
                    // The entity in an unquoted value ends at the first char that is neither a
                    // name char nor '#'.
                    if ((charFlags[c] & 4) == 0 && c != '#') {
                        tokenEnd = position;
                        entityEnd = tokenEnd - 1;
                        final String entity = decodeEntity(c);
                        // In unquoted values the literal part is added only when it is not empty.
                        // The next part starts at the char that ended the entity, or right after
                        // a ';'.
                        if (valueEnd > nameStart) {
                            entityBuffer.append(sliceBuffer(nameStart, valueEnd));
                        }
                        entityBuffer.append(entity);
                        nameStart = valueEnd = entityEnd;
                        state = 7;
                        if (c != ';') {
                            // The terminator is read again in state 7, so whitespace or '>' still
                            // ends the value. Example in tree mode: "<a t=x&amp;y>" collects "x"
                            // and "&", then state 7 reads "y" and getAttributeValue appends it,
                            // giving "x&y".
                            position--;
                            continue scan;
                        }
                        nameStart = position;
                        continue;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            // Same as state 15 for single quoted values, except the literal part is appended
            // without checking it is non-empty.
            case 16: {
                // entity in a single quoted value
                while (state == 16) {
                    if ((charFlags[c] & 4) == 0 && c != '#') {
                        tokenEnd = position;
                        entityEnd = tokenEnd - 1;
                        final String entity = decodeEntity(c);
                        entityBuffer.append(sliceBuffer(nameStart, valueEnd));
                        entityBuffer.append(entity);
                        nameStart = valueEnd = entityEnd;
                        // Back to the single quoted value; a terminator other than ';' is read
                        // again there, so a closing quote right after the name still ends the
                        // value.
                        state = 11;
                        if (c != ';') {
                            position--;
                            continue scan;
                        }
                        nameStart = position;
                        continue;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            // For "'a&lt;b'" in tree mode, "a" and "<" are collected here and the closing quote
            // appends "b", giving "a<b"; the double quoted case works the same way.
            case 17: {
                // entity in a double quoted value
                while (state == 17) {
                    if ((charFlags[c] & 4) == 0 && c != '#') {
                        tokenEnd = position;
                        entityEnd = tokenEnd - 1;
                        final String entity = decodeEntity(c);
                        entityBuffer.append(sliceBuffer(nameStart, valueEnd));
                        entityBuffer.append(entity);
                        nameStart = valueEnd = entityEnd;
                        state = 12;
                        if (c != ';') {
                            position--;
                            continue scan;
                        }
                        nameStart = position;
                        continue;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            // Extra content in an end tag: in namespace mode the first char read here throws 204;
            // otherwise chars are skipped up to '>'.
            case 18: {
                // rest of an end tag
                if (namespaceAware) {
                    throw new CryptoException(204, StringTable.decode(1282, 19, 73));
                }
                if (c == '>') {
                    // This path returns to text state rather than state 8, so whitespace after
                    // such a tag is text.
                    state = 0;
                }
                continue scan;
            }

            // "<!--" starts a comment whose text begins after the second '-'; "<!-" followed by
            // anything else is read as a declaration.
            case 19: {
                if (c == '-') {
                    nameStart = position;
                    state = 20;
                    continue scan;
                }
                state = 23;
                continue scan;
            }

            // Comment text runs until a '-', which state 30 checks for a second one.
            case 20: {
                // comment text
                while (state == 20) {
                    if (c == '-') {
                        state = 30;
                        continue scan;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            // The instruction ends only at a '>' with '?' right before it, so a '>' alone inside
            // it does not end it.
            case 21: {
                // processing instruction up to "?>"
                while (state == 21) {
                    if (c == '>' && buffer.charAt(position - 2) == '?') {
                        // valueEnd is the index of the '?', so "<?pi a='b'?>" gives content "pi
                        // a='b'".
                        tokenEnd = position;
                        valueEnd = tokenEnd - 2;
                        emitPending(0);
                        final String content = nameStart < valueEnd
                            ? sliceBuffer(nameStart, valueEnd)
                            : "";
                        // Text after the first space is matched with ATTRIBUTE_PATTERN; each match
                        // adds an Attribute whose name is group 1 and whose value is group 3.
                        final int index = content.indexOf(" ");
                        if (index > -1) {
                            final String ruleValue = content.substring(index + 1);
                            final Matcher m = ATTRIBUTE_PATTERN.matcher(ruleValue);
                            if (m.found) {
                                do {
                                    final String type = m.group(1);
                                    final String attExpr = m.group(3);
                                    type.equalsIgnoreCase(StringTable.decode(942, 8, 104));
                                    if (!retainAttributes) {
                                        attributes.add(new Attribute(type, "", "", attExpr));
                                    }
                                }
                                while (m.find());
                            }
                        }
                        if (handler != null) {
                            handler.processingInstruction(content);
                        }
                        // The collected attributes are cleared after the report unless
                        // retainAttributes is set.
                        if (!retainAttributes) {
                            attributes.clear();
                        }
                        this.flushPos = tokenEnd;
                        nameStart = position;
                        state = 8;
                        continue scan;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            // "<!-" goes on to state 19, "<!>" is skipped with nothing reported, "<![" starts a
            // marked section whose keyword begins after the '[', and anything else is a
            // declaration.
            case 22: {
                // after "<!"
                if (c == '-') {
                    state = 19;
                    continue scan;
                }
                if (c == '>') {
                    textStart = position;
                    state = 8;
                    continue scan;
                }
                if (c == '[') {
                    nameStart = position;
                    state = 25;
                    continue scan;
                }
                state = 23;
                continue scan;
            }

            case 23: {
                // declaration up to '>'
                while (state == 23) {
                    // Quotes and brackets switch to states 26, 27 and 28, in which a '>' does not
                    // end the declaration; the loop exits and the next char is read in the new
                    // state.
                    if (c == '"') {
                        state = 27;
                    }
                    else if (c == '\'') {
                        state = 26;
                    }
                    else if (c == '>') {
                        // The declaration runs from just after '!' to before '>', so "<!DOCTYPE
                        // html>" reports "DOCTYPE html".
                        tokenEnd = position;
                        valueEnd = tokenEnd - 1;
                        emitPending(0);
                        final String temp = getCurrentName();
                        if (handler != null) {
                            handler.declaration(temp);
                        }
                        this.flushPos = tokenEnd;
                        state = 8;
                    }
                    else if (c == '[') {
                        state = 28;
                    }
                    else {
                        if (position == limit) {
                            break scan;
                        }
                        c = buffer.charAt(position);
                        position++;
                    }
                }
                continue scan;
            }

            case 24: {
                // marked section content up to "]]>"
                while (state == 24) {
                    // Content ends at "]]>"; textEnd is the index of the first ']'.
                    if (c == '>' && buffer.charAt(position - 2) == ']'
                        && buffer.charAt(position - 3) == ']') {
                        tokenEnd = position;
                        textEnd = tokenEnd - 3;
                        emitText();
                        // Text state follows, with textStart set by emitText.
                        state = 0;
                        continue scan;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            case 25: {
                // marked section keyword
                while (state == 25) {
                    // The second '[' ends the keyword and starts the content. For "<![CDATA[x]]>"
                    // nameStart is 3, valueEnd 8 and textStart 9.
                    if (c == '[') {
                        state = 24;
                        textStart = position;
                        valueEnd = position - 1;
                        break;
                    }
                    // "]>" with no second '[' ends a section that has only a keyword, as in
                    // "<![x]>".
                    if (c == '>' && buffer.charAt(position - 2) == ']') {
                        tokenEnd = position;
                        valueEnd = tokenEnd - 2;
                        emitText();
                        state = 0;
                        continue scan;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            // Inside a single quoted part of a declaration, only the closing quote returns to
            // state 23.
            case 26: {
                while (state == 26) {
                    if (c == '\'') {
                        state = 23;
                        continue;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            // Inside a double quoted part, only the closing quote returns to state 23.
            case 27: {
                while (state == 27) {
                    if (c == '"') {
                        state = 23;
                        continue;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            // A bracketed part ends at the first ']', so brackets do not nest.
            case 28: {
                while (state == 28) {
                    if (c == ']') {
                        state = 23;
                        continue;
                    }
                    if (position == limit) {
                        break scan;
                    }
                    c = buffer.charAt(position);
                    position++;
                }
                continue scan;
            }

            // A single '-' inside a comment is text; "--" leads to state 31.
            case 30: {
                // a second '-' may end the comment
                state = c == '-' ? 31 : 20;
                continue scan;
            }

            case 31: {
                // With lenientComment a third '-' goes back to state 19, and "--" followed by
                // whitespace ends the comment without needing '>'. State 32 then skips the
                // whitespace.
                if (lenientComment) {
                    if (c == '-') {
                        state = 19;
                        continue scan;
                    }
                    if (Character.isWhitespace(c)) {
                        if (buffer.charAt(position - 3) == '-'
                            && buffer.charAt(position - 2) == '-') {
                            tokenEnd = position;
                            valueEnd = tokenEnd - 3;
                            emitComment();
                            state = 32;
                        }
                        continue scan;
                    }
                }
                // Without lenientComment, and for chars not handled above, anything but '>' after
                // "--" throws 204, even when lenientParse is on.
                if (c != '>') {
                    throw new CryptoException(204, StringTable.decode(1088, 53, 3));
                }
                tokenEnd = position;
                // valueEnd is the first '-' of "--", leaving it out of the comment text.
                valueEnd = tokenEnd - 3;
                emitComment();
                textStart = position;
                state = 8;
                continue scan;
            }

            case 32: {
                // after a lenient comment that ended at whitespace: a '>' closes it, and any other
                // char is read again as the text after it
                if (Character.isWhitespace(c)) {
                    continue scan;
                }
                if (c != '>') {
                    // A non-'>' char is stepped back so state 8 reads it again.
                    position--;
                }
                textStart = position;
                state = 8;
                continue scan;
            }

            // Any other state value consumes chars without reporting anything.
            default:
                continue scan;
            }
        }
        // Text read so far is reported at the end of each call unless autoFlush is off.
        if (this.autoFlush) {
            flush();
        }
    }

    /**
     * Reports the text read so far in text state, as a newline does: trailing whitespace stays
     * pending, so the result does not depend on where the input was split.
     */
    public void flush() {
        if (state == 0) {
            // Only text state is flushed; a partial tag or entity stays in the buffer for the next
            // call.
            tokenEnd = textEnd = position;
            emitPending(3);
        }
    }

    /**
     * Reports the end of an element and closes its node and namespace scope.
     * @param endTag true if the element was self-closing
     */
    public final void endElement(final boolean endTag) {
        // Text before the end tag is reported first.
        emitPending(0);
        final String name;
        // A self-closing element takes its name from the start tag; an end tag's name lies between
        // nameStart and valueEnd, set by state 13.
        if (endTag) {
            name = this.currentTagName;
        }
        else {
            name = this.sliceBuilder.slice(buffer, nameStart, valueEnd);
        }

        // Raw text ends only at an end tag whose name matches RAW_TEXT_TAG, ignoring case.
        if (inRawText && name.equalsIgnoreCase(RAW_TEXT_TAG)) {
            inRawText = false;
        }

        // Plain mode: the end is reported with an empty namespace URI and nothing else is tracked.
        if (!buildTree && !namespaceAware) {
            final String localName = keepQualifiedNames ? name : stripPrefix(name);
            if (handler != null) {
                handler.endElement("", localName, name, endTag);
            }
        }
        else {
            final QualifiedName tagInfo;
            // In namespace mode the name is matched against tagStack, which may throw 201 when no
            // element is open.
            if (namespaceAware) {
                tagInfo = openOrCloseElement(name, false);
            }
            else {
                tagInfo = new QualifiedName(keepQualifiedNames ? name : stripPrefix(name));
            }

            if (buildTree && currentNode != null) {
                // endPosition is just after the end tag. Content ends at the '<' of the end tag,
                // or at contentStart for a self-closing element, giving empty content.
                currentNode.endPosition = position;
                currentNode.contentEnd = endTag
                    ? currentNode.contentStart
                    : lastMarkupStart;

                // In relaxed mode, content that is entirely whitespace becomes the node's text.
                if (relaxedMode && currentNode.getChildText().length() == 0) {
                    int i = currentNode.contentStart;
                    if (currentNode.contentEnd > i) {
                        boolean allWhitespace = true;
                        for (; allWhitespace && i < currentNode.contentEnd; i++) {
                            if ((charFlags[buffer.charAt(i)] & 1) == 0) {
                                allWhitespace = false;
                            }
                        }
                        final String preserve =
                            StringUtil.slice(buffer, currentNode.contentStart, currentNode.contentEnd);
                        if (allWhitespace) {
                            currentNode.text = preserve;
                        }
                    }
                }
            }

            // The parent is read before the handler call, while currentNode is still the closing
            // node.
            final ElementNode parent = currentNode == null
                ? null
                : currentNode.parent;

            final String namespaceURI = tagInfo.namespaceURI;
            final String localName    = tagInfo.localName;
            if (handler != null) {
                handler.endElement(namespaceURI, localName, name, endTag);
            }

            // The root has no parent, so currentNode stays on it after the document ends and
            // getCurrentText still works.
            if (buildTree && parent != null) {
                currentNode = parent;
            }

            if (namespaceAware) {
                // The end tag must name the innermost open element: "<a><b></a>" compares "a" with
                // "b" and throws 201. The check runs after handler.endElement, so the handler has
                // already seen the end.
                if (this.openTags.isEmpty() || !name.equals(this.openTags.lastElement())) {
                    throw new CryptoException(201,
                                       TextUtil.concat(new StringBuilder(), ERROR_PREFIX, name));
                }
                this.openTags.removeElementAt(openTags.size() - 1);

                // Close the namespace declarations of this element.
                final List<Namespace> declared = this.namespaceStack.current;
                if (declared != null) {
                    // endPrefixMapping is sent for each prefix declared at this element's level,
                    // in declaration order.
                    for (int i = 0; i < declared.size(); i++) {
                        final String ns = declared.get(i).prefix;
                        if (handler != null) {
                            handler.endPrefixMapping(ns);
                        }
                    }
                }

                final NamespaceStack stack = this.namespaceStack;
                final int depth = stack.depth;
                // depth stays at 0 or above even if ends outnumber starts.
                if (depth > 0) {
                    stack.depth = depth - 1;
                }

                // The element's own level goes, with its declarations.
                int size = stack.scopes.size();
                if (size > 0) {
                    size--;
                    stack.scopes.remove(size);
                }

                // The enclosing level, or null at the top, becomes current, so later lookups no
                // longer see this element's declarations.
                stack.current = size > 0
                    ? stack.scopes.get(size - 1)
                    : null;
            }
        }
        // Text after the element starts at the current position, and the element counts as
        // reported up to tokenEnd.
        nameStart = position;
        this.flushPos = tokenEnd;
    }

    /**
     * Completes the current attribute: a namespace declaration is declared,
     * any other attribute is added to the attribute list.
     */
    public final void finishAttribute() {
        // In namespace mode, an attribute whose name starts with NAMESPACE_DECL_PREFIX declares a
        // namespace instead of being stored; the prefix is what follows the first colon, or empty
        // when there is no colon.
        if (namespaceAware && this.attributeName.startsWith(NAMESPACE_DECL_PREFIX)) {
            final int colonIndex = this.attributeName.indexOf(":");
            final String namespacePref;
            if (colonIndex > 0) {
                namespacePref = StringUtil.tail(this.attributeName, colonIndex + 1);
            }
            else {
                namespacePref = "";
            }

            // The namespace URI is the raw value text between nameStart and valueEnd.
            final String namespaceId = getCurrentName();

            final Namespace ns = new Namespace(namespaceId, namespacePref);
            if (recordNamespaces) {
                this.namespaces.add(ns);
            }
            // The declaration goes into the level opened when the start tag's name was read, so
            // endElement closes it with the element.
            this.namespaceStack.declare(ns);

            // Bind attributes of this element read before the declaration:
            for (int i = 0; i < this.attributes.size(); i++) {
                final Attribute attr = (Attribute)this.attributes.get(i);
                if (attr != null && namespacePref.equals(attr.prefix)) {
                    attr.namespaceURI = namespaceId;
                }
            }

            if (handler != null) {
                handler.startPrefixMapping(namespacePref, namespaceId);
            }
        }
        else if (retainAttributes) {
            getAttributeValue();
        }
        else {
            QualifiedName qname;
            try {
                // An undeclared prefix that is not allowed throws 203 in parseElementName; the
                // attribute is then kept under its raw name instead of failing.
                qname = parseElementName(this.attributeName);
            }
            catch (final CryptoException e) {
                qname = new QualifiedName(this.attributeName);
            }

            final String name = qname.localName;
            final String namespaceURI = qname.namespaceURI;
            final String prefix = qname.prefix;
            final String tagValue = getAttributeValue();

            this.attributes.add(
                    new Attribute(name, namespaceURI, prefix, tagValue)
                    );
        }

        // Clears per-attribute state so the next attribute starts fresh; entityBuffer is emptied
        // again when buffering next starts.
        this.attributeName = "";
        this.nameStart = position;
        this.entityBuffering = false;
    }

    /**
     * The attribute value.
     */
    public String getAttributeValue() {
        //if the attributeValue was split in several parts by entity references,
        //we must get the sum of all those parts..
        if (entityBuffering) {
            // The literal tail after the last entity is appended before the collected parts are
            // returned.
            if (nameStart < valueEnd) {
                entityBuffer.append(StringUtil.slice(buffer, nameStart, valueEnd));
            }
            return entityBuffer.toString();
        }
        //..otherwise we can simply return the complete value from the document:
        return valueEnd <= nameStart
            ? ""
            : StringUtil.slice(buffer, nameStart, valueEnd);
    }

    /**
     * Makes the node at the given path the current node; null, empty and "." are ignored.
     */
    public void navigateTo(String path) {
        // null, empty and "." leave the current node as it is.
        if (path != null && !path.equals("") && !path.equals(".")) {
            boolean navigated = true;
            // Navigation needs a built tree, else 210 is thrown.
            if (rootNode == null) {
                throw new CryptoException(210, StringTable.decode(855, 56, 71));
            }
            final ElementNode node = findNode(path);

            if (node != null) {
                currentNode = node;
                // The attribute and namespace lists become the node's own lists, so later reads
                // see that node.
                attributes = currentNode.attributes;
                namespaces = currentNode.namespaces;
                if (rememberNodes) {
                    currentNode.select();
                }
            }

            if (node == null) {
                navigated = false;
            }
            // A path with no match throws 207, and the current node does not change.
            if (!navigated) {
                throw new CryptoException(207, StringTable.decode(841, 14, 68));
            }
        }
    }

    /**
     * Turns building of the tree on or off; turning it on also enables
     * namespace handling.
     */
    public void setTreeMode(final boolean value) {
        // Turning tree mode on also turns on namespace handling and keepText, since node content
        // is later sliced from the buffer by offset; turning it off clears keepText but leaves
        // namespaceAware set.
        buildTree = value;
        if (value) {
            namespaceAware = true;
        }
        keepText = value;
    }
}
