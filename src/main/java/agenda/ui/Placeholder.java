/*
 * Declares an empty public class with no fields or methods.
 */
package agenda.ui;

public class Placeholder {
}
