package tls2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import customization.ButtonStyle;
import customization.UiConfig.UiElement;
import customization.UiStyle;

import java.io.PrintWriter;
import java.io.StringWriter;

/*
 * The decoder methods are stand-ins for the hidden-string decoder: they decode nothing. Each returns
 * a marker made of its own arguments only (#offset/length/key), the same for the same arguments,
 * never text. The other methods are the challenge screen's helpers.
 */
public final class BlockCipherOps {
    public static String decodeText(int offset, int length, int key) {
        return StringDecoder.decode(offset, length, key);
    }

    public static String decodeAt(int offset, int length, int key) {
        return StringDecoder.decode(offset, length, key);
    }

    public static String decodeString(String prefix, int offset, int length, int key) {
        return prefix + StringDecoder.decode(offset, length, key);
    }

    /**
     * Gives the full trace text, causes included, as printStackTrace writes it.
     */
    public static String stackTraceOf(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The intent that opens the next challenge screen. */
    public static Intent createIntent(Activity activity) {
        // Each call opens a new NativeChallengeActivity with no flags set.
        return new Intent(activity, NativeChallengeActivity.class);
    }

    /** The color that a color string names, or null when there is none. */
    public static Integer parseColor(String color) {
        // Color.parseColor throws on an unknown name or a bad format. That case gives null, as a
        // null color does.
        try {
            return color == null ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The color of the host theme's attribute with that name, or null when there is none. */
    public static Integer resolveColor(String themeAttr) {
        Context context = ChallengeHost.instance.context;
        if (themeAttr == null || context == null) {
            return null;
        }
        // getIdentifier returns 0 for an unknown attribute name, which gives null.
        int id = context.getResources().getIdentifier(themeAttr, "attr", context.getPackageName());
        TypedValue value = new TypedValue();
        return id != 0 && context.getTheme().resolveAttribute(id, value, true) ? value.data : null;
    }

    /** Colors the status bar with the primary color that the screen's intent may carry. */
    public static void setupWindow(Window window, Intent intent) {
        // Without this extra, the status bar keeps its color.
        String primaryColor = decodeAt(418, 12, 89);
        if (intent != null && intent.hasExtra(primaryColor)) {
            window.setStatusBarColor(intent.getIntExtra(primaryColor, 0));
        }
    }

    public static Typeface resolveTypeface(UiStyle style, UiElement element) {
        String font = style.getFont(element);
        // Typeface.create falls back to the default typeface for an unknown family.
        return font == null ? null : Typeface.create(font, Typeface.NORMAL);
    }

    public static int getGravity(UiStyle style, UiElement element) {
        return style.getGravity(element);
    }

    public static int getMargin(UiStyle style, UiElement element) {
        return style.getMargin(element);
    }

    public static void styleView(UiStyle style, TextView view, UiElement element) {
        styleView(view, resolveTypeface(style, element), style.getColor(element), getGravity(style, element),
                getMargin(style, element), style.getFontSize(), style.getPadding(element));
    }

    /** Applies what is set: a null or zero value leaves the view as it is. */
    public static void styleView(TextView view, Typeface typeface, String color, int gravity, int margin, int fontSize, int padding) {
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        Integer textColor = parseColor(color);
        if (textColor != null) {
            view.setTextColor(textColor);
        }
        if (gravity != 0) {
            view.setGravity(gravity);
        }
        // Margins apply only when the view already has margin layout params, so style it after it
        // is in a layout.
        if (margin > 0 && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(margin, margin, margin, margin);
        }
        if (fontSize > 0) {
            // The size is taken in sp.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        if (padding > 0) {
            view.setPadding(padding, padding, padding, padding);
        }
    }

    public static void applyEditTextStyle(UiStyle style, EditText editText) {
        // Edit texts take the INFO_TEXT element's look.
        styleView(style, editText, UiElement.INFO_TEXT);
    }

    public static void styleButton(ButtonStyle style, Button button) {
        if (style == null) {
            return;
        }
        // Only the text color and size apply. Typeface, gravity, margin and padding are passed as
        // unset.
        styleView(button, null, style.textColor, 0, 0, style.fontSize, 0);
        Integer background = parseColor(style.backgroundColor);
        if (background != null) {
            button.setBackgroundColor(background);
        }
    }

    public static boolean isHexChar(byte c) {
        // A byte of 0x80 or above becomes a char from U+FF80 up, which is never a hex digit.
        return Character.digit((char) c, 16) >= 0;
    }

    public static boolean isHex(String hex) {
        // Odd lengths fail: "a1F0" passes, "a1F" does not. A null string throws.
        return hex.length() % 2 == 0 && hex.chars().allMatch(c -> Character.digit(c, 16) >= 0);
    }

    /** Appends the bytes that hex text stands for. */
    public static void hexDecode(String hex, ByteBuffer out) {
        if (!isHex(hex)) {
            throw new CryptoException(127, "Not hex text: " + hex);
        }
        for (int i = 0; i < hex.length(); i += 2) {
            // Two characters make one byte: "7F" gives 127, and "FF" gives -1.
            out.append((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
    }

    /** Appends the first count bytes as hex text. */
    public static void hexEncode(byte[] bytes, int count, ByteBuffer out) {
        for (int i = 0; i < count; i++) {
            // Upper case, two characters per byte: 10 gives "0A". The & 0xFF turns negative bytes
            // into 80 to FF.
            out.append(String.format("%02X", bytes[i] & 0xFF));
        }
    }

    public static void fillRandom(ByteBuffer buffer, int count) {
        buffer.setBytes(RandomSource.randomBytes(count));
    }

    public static boolean fileExists(String path) {
        return new java.io.File(path).exists();
    }

    public static long fileLength(String path) {
        // File.length gives 0 for a missing file, the same as for an empty one.
        return new java.io.File(path).length();
    }

    /** Appends the given range of bytes. */
    public static void writeRange(byte[] data, int offset, int length, ByteBuffer output) {
        // copyOfRange pads with zeros past the array's end and throws for a start past the end.
        output.append(java.util.Arrays.copyOfRange(data, offset, offset + length));
    }

    /** Appends the text's UTF-8 bytes. */
    public static void encodeString(String text, ByteBuffer output) {
        output.append(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static void writeAll(String text, ByteBuffer output) {
        output.append(text);
    }
}
