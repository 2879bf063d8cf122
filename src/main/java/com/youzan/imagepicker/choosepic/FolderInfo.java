package com.youzan.imagepicker.choosepic;

/**
 * One folder of local images: its name, how many it holds and the cover (its newest image).
 */
public class FolderInfo {

    private final String topImagePath;
    private final String folderName;
    private final int count;

    public FolderInfo(String topImagePath, String folderName, int count) {
        this.topImagePath = topImagePath;
        this.folderName = folderName;
        this.count = count;
    }

    public String getFolderName() {
        return folderName;
    }

    /** The name shown in the folder list. */
    public String getName() {
        return folderName;
    }

    public int getCount() {
        return count;
    }

    public String getTopImagePath() {
        return topImagePath;
    }
}
