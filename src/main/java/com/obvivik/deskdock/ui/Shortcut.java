/*
 * Immutable row data for the shortcut list on the status screen: string resource ids for a
 * description and up to three keys, plus a pro flag. The second and third keys use 0 as "none",
 * which hasKey2 and hasKey3 test. No such check exists for key1.
 */
package com.obvivik.deskdock.ui;

/**
 * One row of the shortcut list on the status screen: a description, up to three keys (string
 * resources, 0 for none) and whether it needs the pro version.
 */
public class Shortcut {
    private final int descriptionRes;
    private final int key1Res;
    private final int key2Res;
    private final int key3Res;
    private final boolean pro;

    public Shortcut(int descriptionRes, int key1Res, int key2Res, int key3Res, boolean pro) {
        this.descriptionRes = descriptionRes;
        this.key1Res = key1Res;
        this.key2Res = key2Res;
        this.key3Res = key3Res;
        this.pro = pro;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getKey1Res() {
        return key1Res;
    }

    /**
     * A generated resource id is never 0, so 0 can mark an absent key.
     */
    public boolean hasKey2() {
        return key2Res != 0;
    }

    public int getKey2Res() {
        return key2Res;
    }

    public boolean hasKey3() {
        return key3Res != 0;
    }

    public int getKey3Res() {
        return key3Res;
    }

    public boolean isPro() {
        return pro;
    }
}
