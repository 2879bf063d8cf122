/*
 * Carries a patch path, load cost and load code. Its toString text is the message
 * PatchLoadReporter hands to PatchManager.onLoadResult for a normal load result.
 */
package com.youzan.hotpatch.model;

public class LoadResult {
    public long cost;
    public String path;
    public int loadCode;

    public LoadResult(String path,long cost,int loadCode) {
        this.path = path;
        this.cost = cost;
        this.loadCode = loadCode;
    }

    @Override
    public String toString() {
        return "LoadResult{" +
                "cost=" + cost +
                ", path='" + path + '\'' +
                ", loadCode=" + loadCode +
                '}';
    }
}
