/*
 * Contract for any object that can report a string ID, with a nested Level enum of three ordered
 * values.
 */
package app.security.challenge;

public interface Identifiable {
    String getID();

    enum Level {LOW, MEDIUM, HIGH}
}
