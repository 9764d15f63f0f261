package com.renlelia.qixin.utils;

/**
 * 链接信息定义
 */
class LinkInfo {

    /** 链接地址 */
    String url;

    /** 起始下表 */
    int start;

    /** 结束下表 */
    int end;
}
