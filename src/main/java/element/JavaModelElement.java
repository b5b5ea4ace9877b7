/*
 * Declares an empty interface that other types can implement so they share one common type.
 */
package element;

public interface JavaModelElement {
}
