/*
 * Declares a source element that exposes its Java model element and its containing source file.
 */
package app.javamodel;

import source.SourceElement;
import source.SourceFile;

import element.JavaModelElement;

public interface JavaSourceFile
    extends SourceElement {

  public JavaModelElement getJavaElement();

  @Override
  public SourceFile getContainingFile();
}
