/*
 * Declares a factory that maps a Java model element to its source-file view.
 */
package app.javamodel;

import element.JavaModelElement;

public interface JavaSourceFactory {

  public JavaSourceFile source(JavaModelElement realElement);
}
