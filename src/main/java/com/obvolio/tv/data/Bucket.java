/*
 * Groups gallery images under one name, starting empty.
 */
package com.obvolio.tv.data;

import java.util.ArrayList;

public class Bucket
{
    public ArrayList<GalleryData> imgDatas = new ArrayList<>();
    public String name = "";

    public Bucket()
    {

    }
}
