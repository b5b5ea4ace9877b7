/*
 * Declares a type whose implementations report the source file they belong to.
 */
package source;

public interface SourceElement {
    SourceFile getContainingFile();
}
