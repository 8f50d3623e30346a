package customization;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's customization of the challenge screens.
 */
public class UiConfig {
    public enum UiElement {
        INFO_HEADER, INFO_TEXT, INFO_LABEL, SELECTION_LIST, WHITELIST, WHY_INFO, WHY_INFO_TEXT, EXPANDABLE_INFO,
        EXPANDABLE_INFO_TEXT
    }

    public enum ButtonType {
        SUBMIT, CONTINUE, RESEND
    }

    /**
     * Both styles start empty, so every element keeps the theme's look until one is set.
     */
    public UiStyle style = new UiStyle();
    public UiStyle textBoxStyle = new UiStyle();
    /**
     * Empty by default, so getButtonStyle gives null for any type without an entry.
     */
    public final Map<ButtonType, ButtonStyle> buttonStyles = new EnumMap<>(ButtonType.class);
    public String backgroundColor;
    /** 1 puts the section indicators on the left of their labels, 0 on the right, anything else hides them. */
    public int drawablePosition = 1;

    public UiStyle getStyle() {
        return style;
    }

    public UiStyle getTextBoxStyle() {
        return textBoxStyle;
    }

    public ButtonStyle getButtonStyle(ButtonType type) {
        return buttonStyles.get(type);
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getDrawablePosition() {
        return drawablePosition;
    }
}
