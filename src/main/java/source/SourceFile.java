/*
 * Declares an empty interface, the type that SourceElement returns for its containing file.
 */
package source;

public interface SourceFile {
}
