/*
 * Names three kinds: inflexible, or flexible at the upper or lower bound.
 */
package app.types;

public enum Flexibility {
	INFLEXIBLE,
	FLEXIBLE_UPPER_BOUND,
	FLEXIBLE_LOWER_BOUND;
}
