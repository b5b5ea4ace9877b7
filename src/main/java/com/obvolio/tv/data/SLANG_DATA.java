/*
 * Serializable class with no fields or methods of its own.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class SLANG_DATA implements Serializable {
}
