/*
 * Serializable list of missions, with a flag named isUse that is false by default.
 */
package com.obvolio.tv.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MISSION_DATAS implements Serializable {
    public ArrayList<MISSION_DATA> missions = new ArrayList<>();
    public boolean isUse = false;
}
