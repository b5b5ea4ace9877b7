/*
 * A serializable type that declares no fields or behaviour of its own.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class THUMNAIL_DATA implements Serializable {
}
