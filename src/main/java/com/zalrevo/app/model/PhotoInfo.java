package com.zalrevo.app.model;

import java.io.Serializable;

/**
 * Class name: PhotoInfo
 * Class description:
 * API response results: photo
 */
public class PhotoInfo implements Serializable {
    public int id; //	photo id
    public String url; //	photo url
    public String thumb;
    public String path;
    public int type; // photo type
    public int h; // photo height
    public int w; // photo width
    public int status;
}
