/*
 * Holds one course item as read from the database. At construction it derives a two-int size from
 * its position text and string lists from its JSON audio and video arrays. The database
 * constructor stores the raw strings and calls parseLists. The Parcel constructor instead restores
 * every field, derived ones included, in exactly the order writeToParcel writes them, so the two
 * must change together.
 */
package com.bravano.vvportal.course.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CoursePptItem implements Parcelable {
    public int libraryId;

    public int itemId;

    public String itemName;
    public String itemIdentify;
    public String signIdf;
    public String positionStr;
    /**
     * Two ints parsed from positionStr. Null when that text is empty or malformed, and never
     * written to the database.
     */
    public int[] size;
    public String zipUrl;
    public final String thumbImg;
    public int subLibId;
    public final int paintStatus;
    public final int flowerStatus;
    public final String audioArrStr;
    /**
     * Built from audioArrStr by parseLists; it stays null when that string is empty or not a JSON
     * array, and videoList behaves the same way.
     */
    public List<String> audioList;
    public final String videoArrStr;
    public List<String> videoList;
    public final String ossPath;

    /**
     * ossPath is the eighth parameter, ahead of thumbImg, which differs from the table's column
     * order, so callers must follow this signature. Derived fields are computed only here; a later
     * change to the non-final positionStr does not update size.
     */
    public CoursePptItem(int libraryId, int itemId, String itemName, String itemIdentify, String signIdf,
                         String positionStr, String zipUrl, String ossPath, String thumbImg, int subLibId,
                         int paintStatus, int flowerStatus, String audioArrStr, String videoArrStr) {
        this.itemId = itemId;
        this.libraryId = libraryId;
        this.itemName = itemName;
        this.itemIdentify = itemIdentify;
        this.signIdf = signIdf;
        this.zipUrl = zipUrl;
        this.ossPath = ossPath;
        this.positionStr = positionStr;
        this.thumbImg = thumbImg;
        this.subLibId = subLibId;
        this.paintStatus = paintStatus;
        this.flowerStatus = flowerStatus;
        this.audioArrStr = audioArrStr;
        this.videoArrStr = videoArrStr;
        parseLists(positionStr, audioArrStr, videoArrStr);
    }

    /**
     * Reads fields in writeToParcel's order and does not call parseLists; size and the lists come
     * from the parcel as they were written.
     */
    protected CoursePptItem(Parcel in) {
        libraryId = in.readInt();
        itemId = in.readInt();
        itemName = in.readString();
        itemIdentify = in.readString();
        signIdf = in.readString();
        positionStr = in.readString();
        size = in.createIntArray();
        zipUrl = in.readString();
        thumbImg = in.readString();
        subLibId = in.readInt();
        paintStatus = in.readInt();
        flowerStatus = in.readInt();
        audioArrStr = in.readString();
        audioList = in.createStringArrayList();
        videoArrStr = in.readString();
        videoList = in.createStringArrayList();
        ossPath = in.readString();
    }

    // Splits the comma-separated position string into size and reads the audio and video JSON arrays.
    private void parseLists(String positionStr, String audioArrStr, String videoArrStr) {
        try {
            // For example, "640,480" gives size {640, 480} and any parts after the second are
            // ignored. Input such as "640" or "a,b" throws inside the try, is printed, and leaves
            // size null.
            if(!TextUtils.isEmpty(positionStr)) {
                String[] sizeSplit = positionStr.split(",");
                size = new int[] {
                        Integer.parseInt(sizeSplit[0]), Integer.parseInt(sizeSplit[1])
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(!TextUtils.isEmpty(audioArrStr)) {
                // A parse failure throws before audioList is assigned, so bad JSON leaves it null
                // rather than empty, while "[]" gives an empty list.
                JSONArray jsonArray = new JSONArray(audioArrStr);
                audioList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    audioList.add(jsonArray.optString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(!TextUtils.isEmpty(videoArrStr)) {
                JSONArray jsonArray = new JSONArray(videoArrStr);
                videoList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    videoList.add(jsonArray.optString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<CoursePptItem> CREATOR = new Creator<CoursePptItem>() {
        @Override
        public CoursePptItem createFromParcel(Parcel in) {
            return new CoursePptItem(in);
        }

        @Override
        public CoursePptItem[] newArray(int size) {
            return new CoursePptItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(libraryId);
        dest.writeInt(itemId);
        dest.writeString(itemName);
        dest.writeString(itemIdentify);
        dest.writeString(signIdf);
        dest.writeString(positionStr);
        // A null array or list is written as null and comes back as null through the matching
        // create call.
        dest.writeIntArray(size);
        dest.writeString(zipUrl);
        dest.writeString(thumbImg);
        dest.writeInt(subLibId);
        dest.writeInt(paintStatus);
        dest.writeInt(flowerStatus);
        dest.writeString(audioArrStr);
        dest.writeStringList(audioList);
        dest.writeString(videoArrStr);
        dest.writeStringList(videoList);
        dest.writeString(ossPath);
    }

    /**
     * Only the value 1 gives true; 0 and every other value give false.
     */
    public boolean isFlower() {
        return flowerStatus == 1;
    }

    /**
     * Plain concatenation of ossPath then thumbImg with no separator added; a null part shows up
     * as the text null.
     */
    public String getFullPath() {
        return ossPath + thumbImg;
    }
}
