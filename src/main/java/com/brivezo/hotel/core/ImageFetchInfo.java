/*
 * Pairs a token and type with the updater to notify; ImageMaster keeps one of these for each
 * caller waiting on a url that is already downloading.
 */
package com.brivezo.hotel.core;

import com.brivezo.hotel.protocol.asynctask.IBrivezoOnImageUpdate;

public class ImageFetchInfo
{
    private String token;
    private String type;
    private IBrivezoOnImageUpdate updater;

    public ImageFetchInfo(String token, String type, IBrivezoOnImageUpdate updater) {
        this.token = token;
        this.type = type;
        this.updater = updater;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public IBrivezoOnImageUpdate getUpdater() {
        return updater;
    }
}
