/*
 * Holds the fields of one listing. Each setter stores its argument unchanged and each getter
 * returns it, with no checks, trimming or defaults, so a field that was never set reads null. The
 * coordinates stay one string in mAlatlong, so any use of them as numbers needs its own split and
 * parse.
 */
package com.zenvavia.go7.Models;

/** One listing as index.php answers it. */
public class MainListModel {
    /**
     * All fourteen values are kept as String, so the id, the postal code and the coordinates keep
     * exactly the text they were given.
     */
    private String mAID, mATitle, mAAudio, mAVideo, mAImage, mAPreviewPage, mAPreviewAudio, mAStreet,
            mAprovince, mAtown, mApostal, mADescription, mAHImage, mAlatlong;

    public void setmAID(String mAID) {
        this.mAID = mAID;
    }

    public void setmATitle(String mATitle) {
        this.mATitle = mATitle;
    }

    public String getmATitle() {
        return mATitle;
    }

    public void setmAAudio(String mAAudio) {
        this.mAAudio = mAAudio;
    }

    public String getmAAudio() {
        return mAAudio;
    }

    public void setmAVideo(String mAVideo) {
        this.mAVideo = mAVideo;
    }

    public void setmAImage(String mAImage) {
        this.mAImage = mAImage;
    }

    public void setmAPreviewPage(String mAPreviewPage) {
        this.mAPreviewPage = mAPreviewPage;
    }

    public void setmAPreviewAudio(String mAPreviewAudio) {
        this.mAPreviewAudio = mAPreviewAudio;
    }

    public void setmAStreet(String mAStreet) {
        this.mAStreet = mAStreet;
    }

    public String getmAStreet() {
        return mAStreet;
    }

    public void setmAprovince(String mAprovince) {
        this.mAprovince = mAprovince;
    }

    public String getmAprovince() {
        return mAprovince;
    }

    public void setmAtown(String mAtown) {
        this.mAtown = mAtown;
    }

    public String getmAtown() {
        return mAtown;
    }

    public void setmApostal(String mApostal) {
        this.mApostal = mApostal;
    }

    public String getmApostal() {
        return mApostal;
    }

    public void setmADescription(String mADescription) {
        this.mADescription = mADescription;
    }

    public String getmADescription() {
        return mADescription;
    }

    public void setmAHImage(String mAHImage) {
        this.mAHImage = mAHImage;
    }

    public String getmAHImage() {
        return mAHImage;
    }

    public void setmAlatlong(String mAlatlong) {
        this.mAlatlong = mAlatlong;
    }

    public String getmAlatlong() {
        return mAlatlong;
    }
}
