package events;

/**
 * The configuration event a challenge's load error is reported with.
 */
public class UiConfig {
}
