/*
 * An empty abstract base type that declares no members or behaviour.
 */
package app.types;

public abstract class FlexibilityMapping {

}
