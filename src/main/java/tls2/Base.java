package tls2;

/**
 * Root of the library's value objects.
 */
public class Base {
}
