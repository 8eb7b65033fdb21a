package com.elnolio.commonapp.bean;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

public class CommunityBuildUnitBean extends LitePalSupport {

    /**
     * JSON "id" goes into roomid, apart from the rows LitePal stores.
     */
    @SerializedName("id")
    private String roomid;
    private String room_num;

    public String getRoomid() {
        return roomid;
    }

    public String getRoom_num() {
        return room_num;
    }
}
