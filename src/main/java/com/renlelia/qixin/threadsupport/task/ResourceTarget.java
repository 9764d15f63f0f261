package com.renlelia.qixin.threadsupport.task;

/**
 * @Desc 资源目标
 */
public class ResourceTarget<RESOURCE> extends BaseTarget<RESOURCE> {

}
