package customization;

/**
 * How a challenge button looks; unset values leave the theme's look.
 */
public class ButtonStyle {
    public String backgroundColor;
    public String textColor;
    /**
     * Zero leaves the theme's size, and a null color leaves the theme's color.
     */
    public int fontSize;
}
