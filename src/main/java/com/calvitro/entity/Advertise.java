/*
 * Holds one advertisement as a numeric id plus the URL of its image, set through the two-argument
 * constructor or the setters and read back through the getters.
 */
package com.calvitro.entity;

/**
 *  类Advertise.java的实现描述：广告
 */
public class Advertise {

    /**广告id*/
    private int aid;
    /**广告图片的URL*/
    private String url;
    
    public Advertise() {
    }

    public Advertise(int aid, String url) {
        this.aid = aid;
        this.url = url;
    }

    public int getAid() {
        return aid;
    }

    public String getUrl() {
        return url;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
