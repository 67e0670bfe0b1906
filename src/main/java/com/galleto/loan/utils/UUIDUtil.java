/*
 * Builds random UUID strings with the hyphens stripped, giving 32 hex characters.
 */
package com.galleto.loan.utils;

import java.util.UUID;

/** 产生uuid工具类
 *
 */
public class UUIDUtil {

    /**
     * 返回随机生成的uuid
     * @return 随机字符串
     */
    public static String nextUUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }


}
