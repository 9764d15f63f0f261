package com.renlelia.qixin.threadsupport.core;

/**
 * @Desc 提供资源的接口
 */
public interface  ResultProvider<RESULT> {

    /**
     * 提供一个结果
     * @return 返回结果
     */
    RESULT load();

}
