package customization;

import customization.UiConfig.UiElement;

import java.util.EnumMap;
import java.util.Map;

/**
 * How each text element of a challenge screen looks; unset values leave the theme's look.
 */
public class UiStyle {
    public final Map<UiElement, String> colors = new EnumMap<>(UiElement.class);
    public final Map<UiElement, String> fonts = new EnumMap<>(UiElement.class);
    public final Map<UiElement, Integer> gravities = new EnumMap<>(UiElement.class);
    public final Map<UiElement, Integer> margins = new EnumMap<>(UiElement.class);
    public final Map<UiElement, Integer> paddings = new EnumMap<>(UiElement.class);
    /**
     * Zero means no size is set. One size applies to all elements.
     */
    public int fontSize;

    /**
     * Null for an element with no entry.
     */
    public String getColor(UiElement element) {
        return colors.get(element);
    }

    public String getFont(UiElement element) {
        return fonts.get(element);
    }

    public int getGravity(UiElement element) {
        // An unset element gives 0, which styleView treats as "leave as is".
        return gravities.getOrDefault(element, 0);
    }

    public int getMargin(UiElement element) {
        return margins.getOrDefault(element, 0);
    }

    public int getPadding(UiElement element) {
        return paddings.getOrDefault(element, 0);
    }

    public int getFontSize() {
        return fontSize;
    }
}
