/*
 * Serializable record pairing a VOD key with an endData string.
 */
package com.obvolio.tv.data;

import java.io.Serializable;

public class OrderVOD implements Serializable{
    public int key = 0;
    public String endData = "";
}
