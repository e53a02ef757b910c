/*
 * Holds constant event identifier strings for analytics; as interface fields they are implicitly
 * public, static and final.
 */
package com.torbelio.android.cityguide.util;

public interface UmengEvent {
    /**
     * 评论
     */
    String COMMENT_CLICK_COMMENT = "CommentClickComment";
    /**
     * 评论点成功
     */
    String COMMENT_SUCCESS = "CommentSuccess";
    /**
     * The value is the identifier that gets reported, so changing it changes the event, while
     * renaming the constant alone does not.
     */
    String DETAIL_CLICK_BEEN2 = "DetailClickBeen2";
    String DETAIL_CLICK_COMMENT2 = "DetailClickComment2";
    /**
     * 收藏点击
     */
    String DETAIL_CLICK_SAVE = "DetailClickSave";
    /**
     * 下载成功(统计)
     */
    String DOWNLOAD_SUCCESS = "DownloadSuccess";
    /**
     * 下拉评论
     */
    String DROP_DOWN_CLICK_COMMENT = "DropdownClickComment";
    String DROP_DOWN_CLICK_DOWNLOAD = "DropdownClickDownload";
    /**
     * 去过
     */
    String LIST_CLICK_BEEN = "ListClickBeen";
    /**
     * 收藏列表
     */
    String LIST_CLICK_SAVE = "ListClickSave";
    String MORE_CLICK_DOWNLOAD = "MoreClickDownload";
    /**
     * poi
     */
    String POI_CLICK = "PoiClick";
    /**
     * 推荐部分
     */
    String REC_CLICK = "RecClick";
}
